/*
 * Splash screen that fetches advertisements, shows them in a rotating banner and then opens
 * MainActivity. onCreate starts the request and queues a 5-second fallback. The request callbacks
 * decrypt, cache and parse the reply, or parse the cached copy on error, and each outcome queues
 * handler message 0. The first delivery of that message calls navigateToMain, which starts the
 * main screen, finishes this one and removes the other queued messages; the skip button and
 * onDestroy remove them too.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.adgallery.ui.BannerHolder;
import com.renvevik.android.adgallery.ui.ConvenientBanner;
import com.renvevik.android.adgallery.ui.HolderCreator;
import com.renvevik.android.entry.AdBase;
import com.renvevik.android.entry.AdContent;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_welcom)
public class WelComeActivity extends BaseActivity {
    private static final String TAG = "WelComeActivity";
    private static final long SPLASH_DELAY_MS = 2000;
    /**
     * Shared static base for ad images, replaced by the imageBase of a reply that parses with
     * error code 0.
     */
    public static String imageBaseUrl = "http://static.appvendor.example/advertisement/";
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner banner;

    @ViewInject(R.id.skip)
    private Button skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAdvertisements();
        // Fallback so that the screen moves on after 5 seconds even with no answer; whichever
        // message 0 arrives first wins.
        handler.sendEmptyMessageDelayed(0, 5_000);
    }

    private void loadAdvertisements() {
        String prefix = "http://www.appvendor.example/appupdate/v2/advertisement";
        final RequestParams params = new RequestParams(prefix);
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("type", "1");
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache file is named by the MD5 of the request description, so a failed request reads
        // the reply saved by an earlier successful one with the same parameters.
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rlt) {
                handleSuccess(rlt);
            }

            public void handleSuccess(final String finalRlt) {
                try {
                    // The body is decrypted before it is cached, so the cache holds plain JSON
                    // that onError can parse without decrypting.
                    String rlt = BookUtils.decryptJson(finalRlt);
                    Log.d(TAG, "onSuccess: +" + rlt);
                    //save cache
                    FileCache.save(cacheDir, cacheKey, rlt);
                    parseAdResponse(rlt);
                } catch (Exception e) {
                    // Any failure in decrypting, saving or parsing still moves on after 2 seconds.
                    handler.sendEmptyMessageDelayed(0, SPLASH_DELAY_MS);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: ex=" + ex.getMessage());
                // Falls back to the last saved reply; if that does not give a reply with error
                // code 0, parseAdResponse queues the 2-second navigation.
                String rlt = FileCache.read(cacheDir + File.separator + cacheKey);
                parseAdResponse(rlt);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                handler.sendEmptyMessageDelayed(0, SPLASH_DELAY_MS);
                Log.d(TAG, "onCancelled: cex=" + cex.getMessage());
            }

            @Override
            public void onFinished() {
                // Each outcome above has queued the way on, after its ads if it has them.
                Log.d(TAG, "onFinished: ");
            }
        });
    }

    private void parseAdResponse(String rlt) {
        AdBase adBase = null;
        try {
            adBase = new Gson().fromJson(rlt, new TypeToken<AdBase>() {
            }.getType());
        } catch (Exception e) {
            handler.sendEmptyMessageDelayed(0, SPLASH_DELAY_MS);
        }
        // Only errorCode 0 counts as success. Any other code, or a reply Gson could not read,
        // moves on after 2 seconds with no banner.
        if (adBase != null && adBase.getErrorCode() == 0) {
            imageBaseUrl = adBase.getImageBase();
            List<AdContent> ads = adBase.getAds();
            // An empty ad list hides the skip button and moves on after 2 seconds.
            if (!ads.isEmpty()) {
                showBanner(ads);
                skipButton.setVisibility(View.VISIBLE);
            } else {
                skipButton.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(0, SPLASH_DELAY_MS);
            }
        } else {
            handler.sendEmptyMessageDelayed(0, SPLASH_DELAY_MS);
        }
    }

    @Event(R.id.skip)
    private void onSkipClicked(View v) {
        // Clearing the pending message first keeps the handler from starting MainActivity a second
        // time.
        handler.removeMessages(0);
        navigateToMain();
    }


    private void showBanner(List<AdContent> images) {
        banner.setPages(new HolderCreator() {
            @Override
            public BannerHolder newHolder() {
                return new BannerHolder();
            }
        }, images)
                .setPageTransformer(ConvenientBanner.PageTransformer.DefaultTransformer);
        // The banner stays 2000 ms per ad minus 800: one ad gives 1200 ms and three give 5200 ms.
        // The 5-second fallback from onCreate uses the same message code and may arrive first.
        handler.sendEmptyMessageDelayed(0, SPLASH_DELAY_MS * images.size() - 800);
    }

    /**
     * Every message is sent with code 0, so removeMessages(0) clears all pending navigation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An ad reply that arrives after the splash was left (back) leads nowhere.
            if (!isFinishing()) {
                navigateToMain();
            }
        }
    };

    private void navigateToMain() {
        startActivity(new Intent(WelComeActivity.this, MainActivity.class));
        finish();
        // Drops any other queued message 0 so that MainActivity is started only once.
        handler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            // Page turning uses SPLASH_DELAY_MS, the same per-ad time that showBanner uses for its
            // navigation delay.
            banner.startTurning(SPLASH_DELAY_MS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash screen (back) cancels the way on to the main screen.
        handler.removeMessages(0);
    }

}
