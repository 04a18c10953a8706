/*
 * Shows one web page, passed in the "extra_url" intent extra, inside a WebView with a title bar, a
 * progress bar, a share button and an error panel. onCreate reads the extras and calls initViews,
 * which wires the views, the settings and both clients, before the page loads. The chrome client
 * drives the progress bar and the title. The view client routes links and, after one failed retry,
 * swaps the page for the error panel. The back key, the back button and the error panel's buttons
 * all work from the WebView history and the original url field.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.renvevik.android.R;
import com.renvevik.android.utils.ShareUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebActivity extends BaseActivity implements OnClickListener {
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * When this extra is true, the share button is hidden.
     */
    public static final String EXTRA_NOT_SHARE = "not_share";
    private static final String TAG = "WebActivity";
    public static final String EXTRA_MINSIZE = "minsize";
    private WebView webView;
    private TextView spareView, shareView,
            backButton, messageView, errorButton, titleView;
    private View errorLayout;
    private ImageView errorImage;
    private ProgressBar progressBar;
    private String url;
    private String title;
    /**
     * Holds the URL that was current at the previous back-key press. It starts empty, so the first
     * press never matches it.
     */
    private String lastUrl = "";
    /**
     * Each flag allows one automatic reload of the original url, for its own kind of error, per
     * activity instance. Neither flag is ever reset, so a later error of the same kind goes
     * straight to the error panel.
     */
    private boolean errorRetried, httpErrorRetried;
    private boolean minSize = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        final Intent intent = getIntent();
        url = intent.getStringExtra("extra_url");
        minSize = intent.getBooleanExtra(EXTRA_MINSIZE, false);
        boolean notShare = intent.getBooleanExtra(EXTRA_NOT_SHARE, false);
        initViews();
        if (notShare) {
            shareView.setVisibility(View.GONE);
        }
        title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        Log.d(TAG, "onCreate: url=" + url);
        webView.loadUrl(url);
    }

    public void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.webview_title);
        shareView = (TextView) findViewById(R.id.share);

        WebSettings settings = webView.getSettings();
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        errorLayout = findViewById(R.id.error_layout);
        errorButton = (TextView) findViewById(R.id.buttonError);
        messageView = (TextView) findViewById(R.id.textViewMessage);
        errorImage = (ImageView) findViewById(R.id.error_img);

        backButton = (TextView) findViewById(R.id.buttonBack);
        errorButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // The minimum font size of 25 is set only when the minsize extra is given; otherwise the
        // WebView default stays.
        if (minSize) settings.setMinimumFontSize(25);
        settings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(0xffffffff);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    WebChromeClient chromeClient = new WebChromeClient() {

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden, and nothing here shows it again, so later loads only
            // update a hidden bar.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            // A title passed in the extras wins over the page's own title. Either one is cut to 16
            // characters plus "...", so a 20-character title shows its first 16 characters
            // followed by the ellipsis.
            if (!TextUtils.isEmpty(WebActivity.this.title)) {
                title = WebActivity.this.title;
            }
            if (title.length() > 16)
                titleView.setText(title.substring(0, 16) + "...");
            else
                titleView.setText(title);
            super.onReceivedTitle(view, title);
        }

    };
    WebViewClient viewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url);
            // Mail, map and phone links open in their apps; every other link loads here, with
            // this client still hearing its errors.
            if (url.startsWith("mailto:") || url.startsWith("geo:")
                    || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Returning true after loading the link marks it as handled here. Hiding the panel
            // clears any error screen left from an earlier failure.
            webView.loadUrl(url);
            errorLayout.setVisibility(View.GONE);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "onReceivedError: description=" + description);
            Log.d(TAG, "onReceivedError: failingUrl=" + failingUrl);
            // Here url is the field, the page first opened, not failingUrl. The first network
            // error of the activity reloads that page once; any later one shows the generic error
            // panel.
            if (errorRetried) {
                showError();
            } else {
                errorRetried = true;
                webView.loadUrl(url);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.d(TAG, "onReceivedHttpError: request=" + request.getUrl());
            Log.d(TAG, "onReceivedHttpError: errorResponse=" + errorResponse.getEncoding());
            // A picture or script of the page that fails leaves the page as it is.
            if (!request.isForMainFrame()) {
                return;
            }
            // Same one-shot retry as onReceivedError but with its own flag, so one HTTP failure
            // and one network failure can each trigger a reload.
            if (httpErrorRetried) {
                showError();
            } else {
                httpErrorRetried = true;
                webView.loadUrl(url);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A press that finds the WebView still on the URL recorded by the previous press
                // finishes the activity, which ends loops where going back returns to the same
                // page. Example: on page B after A, the first press stores B and goes back; if
                // that lands on B again, the next press matches B and finishes.
                if (webView.canGoBack()) {
                    if (lastUrl.equals(webView.getUrl())) {
                        finish();
                    } else {
                        lastUrl = webView.getUrl();
                    }
                    Log.d(TAG, "onKeyDown: " + webView.getUrl());
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void showNoNetworkError() {
        // The no-network image and message are shown only when YWChannel reports no network;
        // otherwise the views are left as they are.
        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            showErrorLayout();
            errorImage.setImageResource(R.mipmap.internet_no);
            messageView.setText(R.string.nonetwork_message);
        }
    }

    /**
     * Shows the generic error image and message, used once the retry for a kind of error has been
     * spent.
     */
    private void showError() {
        showErrorLayout();
        errorImage.setImageResource(R.mipmap.ic_error);
        messageView.setText(R.string.error_message);
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.share:
                shareCurrentPage();
                break;
            // Retries the original url, then, if there is no network, puts the panel straight back
            // with the no-network message.
            case R.id.buttonError:
                webView.loadUrl(url);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                showNoNetworkError();
                break;
            case R.id.buttonBack:
                finish();
                break;
        }
    }

    private void shareCurrentPage() {
        StringBuilder extras = new StringBuilder();
        // The share link is the page url with appnotinstall, a fixed panel text and downloadUrl
        // appended. The download URL's own "?" becomes "&", so its parameters join this query, and
        // the whole string is then URL-decoded.
        extras.append(url).append("?")
                .append("appnotinstall=").append("no");
        extras.append("&").append("panelText=").append("更多精彩内容请点击下载APP").append("&");
        extras.append("downloadUrl=").append(ShareUtils.buildDownloadUrl(this).replace("?", "&"));
        String shareUrl = "";
        try {
            // If decoding fails, shareUrl stays empty and the dialog still opens with it.
            shareUrl = URLDecoder.decode(extras.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The title as shown, possibly truncated with "...", becomes the share title.
        ShareUtils.showShareDialog(this, titleView.getText().toString(), shareUrl, "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is destroyed.
        webView.destroy();
    }
}
