package com.renvevik.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvevik.android.ActivityStack;

import org.xutils.x;

/**
 * Parent of the app's screens: binds the annotated layout and views, and keeps the screen on the
 * activity stack.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityStack.getInstance().push(this);
        mContext = this;
    }
}
