/*
 * Shows a share page with a back button, a button that opens RecommendDetailActivity, and a share
 * button that opens the ShareUtils dialog with a fixed title, the app download URL and a fixed
 * image.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvevik.android.R;
import com.renvevik.android.utils.ShareUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_share)
public class SharedActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(R.id.back_btn)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.btn_recommend)
    private void onRecommendClick(View v) {
        Intent intent = new Intent(SharedActivity.this,RecommendDetailActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btn_share)
    private void onShareClick(View v) {
        // The download link comes from ShareUtils.buildDownloadUrl using the application context,
        // not this activity.
        ShareUtils.showShareDialog(SharedActivity.this, "手机、平板秒变学习机！",
                ShareUtils.buildDownloadUrl(x.app()), "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
    }


}
