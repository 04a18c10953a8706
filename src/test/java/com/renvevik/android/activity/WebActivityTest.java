package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static WebActivity open(String url) {
        Intent intent = new Intent().putExtra("extra_url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebView webView(WebActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webview)).getChildAt(0);
    }

    @Test
    public void loadsThePageAndShowsItsTitle() {
        WebActivity activity = open("www.bookstore.example/article/1.htm");
        WebView view = webView(activity);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://www.bookstore.example/article/1.htm", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(view, "一个非常非常非常非常非常非常长的文章标题");
        assertEquals("一个非常非常非常非常非常非常长的...", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());
    }

    @Test
    public void retriesOnceThenShowsTheErrorView() {
        WebActivity activity = open("http://www.bookstore.example/article/9.htm");
        WebView view = webView(activity);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "http://www.bookstore.example/article/9.htm");
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "http://www.bookstore.example/article/9.htm");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void sharesThePage() {
        WebActivity activity = open("http://www.bookstore.example/article/1.htm");
        Wait.click(activity.findViewById(R.id.share));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Wait.idle();
        assertTrue(ShadowToast.showedToast("分享成功"));
    }
}
