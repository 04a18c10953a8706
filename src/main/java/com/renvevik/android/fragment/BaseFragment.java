/*
 * Base for the app's fragments: binds annotated views and listeners with xUtils. Binding happens
 * in onCreateView when a subclass keeps the default, or in onViewCreated on the finished view when
 * a subclass inflates its own layout and skips super.onCreateView.
 */
package com.renvevik.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

public class BaseFragment extends Fragment {
    /**
     * Set only by the default onCreateView; it stays false when a subclass overrides that method
     * without calling super.
     */
    private boolean injected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        Log.e("BaseFragment", "onCreateView");
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("BaseFragment", "onViewCreated");
        if (!injected) {
            x.view().inject(this, this.getView());
        }
    }
    /**
     * 有父Fragment时交由父Fragment启动
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            parentFragment.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
