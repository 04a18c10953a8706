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
        // The WebView is the first child of the webview container, so it is read from there rather
        // than looked up by its own id.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webview)).getChildAt(0);
    }

    @Test
    public void loadsThePageAndShowsItsTitle() {
        WebActivity activity = open("www.bookstore.example/article/1.htm");
        WebView view = webView(activity);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://www.bookstore.example/article/1.htm", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(view, "一个非常非常非常非常非常非常长的文章标题");
        // The 20-character title is shown as its first 16 characters followed by three dots.
        assertEquals("一个非常非常非常非常非常非常长的...", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());
    }

    @Test
    public void retriesOnceThenShowsTheErrorView() {
        WebActivity activity = open("http://www.bookstore.example/article/9.htm");
        WebView view = webView(activity);
        // The first error for the page, code -2, is retried and the error view stays hidden; only
        // the second error for the same URL shows it.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "http://www.bookstore.example/article/9.htm");
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "http://www.bookstore.example/article/9.htm");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void everyLinkLoadsAndOnlyThePagesOwnHttpErrorCounts() {
        WebActivity activity = open("http://www.bookstore.example/article/1.htm");
        WebView view = webView(activity);
        // Each followed link is loaded into the same view, so the last loaded URL tracks the link
        // every time.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.bookstore.example/article/2.htm");
        assertEquals("http://www.bookstore.example/article/2.htm", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.bookstore.example/article/3.htm");
        assertEquals("http://www.bookstore.example/article/3.htm", shadowOf(view).getLastLoadedUrl());

        android.webkit.WebResourceResponse missing = new android.webkit.WebResourceResponse("image/png", "UTF-8", 404, "Not Found", null, null);
        // Two 404s for an image that is not the main frame leave the error view hidden and do not
        // reload the page.
        for (int i = 0; i < 2; i++) {
            shadowOf(view).getWebViewClient().onReceivedHttpError(view, request("http://img.bookstore.example/a.png", false), missing);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals("http://www.bookstore.example/article/3.htm", shadowOf(view).getLastLoadedUrl());
        for (int i = 0; i < 2; i++) {
            // The same two 404s for the page itself, flagged as main frame, must show the error
            // view.
            shadowOf(view).getWebViewClient().onReceivedHttpError(view, request("http://www.bookstore.example/article/3.htm", true), missing);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
    }

    /**
     * Builds a WebResourceRequest with the chosen URL and main-frame flag; the other methods
     * answer fixed values: no redirect, a user gesture, GET and no headers.
     */
    private static android.webkit.WebResourceRequest request(String url, boolean mainFrame) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() {
                return android.net.Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }

    @Test
    public void sharesThePage() {
        WebActivity activity = open("http://www.bookstore.example/article/1.htm");
        Wait.click(activity.findViewById(R.id.share));
        // Picks the first share target, and only the success toast is checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Wait.idle();
        assertTrue(ShadowToast.showedToast("分享成功"));
    }
}
