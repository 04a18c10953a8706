/*
 * Shows one shop product loaded by its id and lets the user redeem it in two server steps.
 * onCreate reads the id and calls refresh, which loads the detail only when a network is
 * available; a successful reply fills the views and is kept in productDetail. The exchange button
 * sends an order for the product's PRODUCT_BILL amount, whose reply is kept in exchangeResult and
 * shown in a confirm dialog, and confirming sends that order id back. Each of the three requests
 * signs its fields with MD5 and decrypts the reply before parsing it. On error code 10 each asks
 * the token helper to refresh, and the request is rerun by its action code afterwards.
 */
package com.renvevik.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.entry.Exchange;
import com.renvevik.android.entry.ProductDetail;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.NetworkUtil;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_product_detail)
public class ProductDetailActivity extends BaseActivity implements TokenHelper.TokenListener {
    private static final String TAG = "ProductDetailActivity";
    public static final String EXTRA_PRODUCT_ID = "productid";
    /**
     * Built once in onCreate and reused by showDetail when binding the cover image.
     */
    private ImageOptions imageOptions;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.grade)
    TextView grade;
    @ViewInject(R.id.subject)
    TextView subject;
    @ViewInject(R.id.produce) //截至时间
    TextView produce;
    @ViewInject(R.id.descrip) //商品详情
    TextView descrip;
    @ViewInject(R.id.getway)
    TextView getway;
    @ViewInject(R.id.address) //商品说明
    TextView address;
    @ViewInject(R.id.link)
    TextView link;
    @ViewInject(R.id.exchange)
    TextView exchangeView;
    @ViewInject(R.id.less_gold)
    TextView lessGoldView;
    /**
     * Hidden by refresh when no network is available; the retry button inside it calls refresh
     * again.
     */
    @ViewInject(R.id.cover)
    ImageView cover;
    @ViewInject(R.id.error_layout)
    View errorLayout;
    @ViewInject(R.id.scroll)
    View scroll;
    @ViewInject(R.id.bottom_layout)
    View bottomLayout;
    /**
     * Falls back to 0 when the launching intent carries no EXTRA_PRODUCT_ID.
     */
    private int productId;
    /**
     * Set only when a detail reply has error code 0; the link and exchange handlers check it for
     * null before use.
     */
    private ProductDetail productDetail;
    /**
     * Set only by a successful order reply; the confirm dialog and confirmExchange read its
     * ORDER_ID and message.
     */
    private Exchange exchangeResult;

    /**
     * Action codes passed to the token helper and, through gotoLogin, used as request codes, so
     * retryAction can tell which request to rerun.
     */
    private static final int ACTION_LOAD_DETAIL = 5;
    private static final int ACTION_EXCHANGE = 6;
    private static final int ACTION_CONFIRM_EXCHANGE = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before refresh so a token refresh from the first detail load reports back to
        // this activity.
        mHelper.setOnTokenListener(this);
        productId = getIntent().getIntExtra(EXTRA_PRODUCT_ID, 0);
        // A failed load shows the disabled-book drawable, and the loaded image is stretched with
        // FIT_XY to fill the view.
        imageOptions = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX).setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.book_disable_cover).build();
        refresh();
    }

    /**
     * 检查网络并加载商品详情
     */
    private void refresh() {
        // Both branches toggle all three views, so exactly one of the error layout or the content
        // and bottom bar is visible.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            errorLayout.setVisibility(View.GONE);
            scroll.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            loadDetail();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Event(R.id.tv_close_detail_activity)
    private void onCloseClick(View view) {
        finish();
    }

    @Event(R.id.link)
    private void onLinkClick(View view) {
        // Nothing to open before a detail has loaded.
        String url = productDetail == null ? null : productDetail.getPRODUCT_EXTRA_URL();
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(this, WebActivity.class);
            // WebActivity receives the URL under the "extra_url" key.
            i.putExtra("extra_url", url);
            startActivity(i);
        }
    }

    @Event(R.id.retry_btn)
    private void onRetryClick(View view) {
        refresh();
    }

    private void loadDetail() {
        String cTime = System.currentTimeMillis() + "";
        // The signed string joins the same cTime, productid and channel values sent in the body,
        // so any change to one of these body values needs the same change here.
        String tx = cTime + "|" + productId + "|" + getResources().getString(R.string.suny_channel);
        String md5 = MD5.md5(tx);
        RequestParams params = new RequestParams("https://www.learning-shop.example/applicationproduct/v2/loadProductDetail");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("productid", productId + "");
        params.addBodyParameter("sign", md5);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        // Computed outside the callback so the anonymous class can capture it; FileCache saves the
        // decrypted JSON under this key in the "json" cache directory.
        final String cacheKey = MD5.md5(params.toString());
        final String cachePath = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    // Saved before parsing, so even a reply with a non-zero error code is written
                    // to the cache.
                    FileCache.save(cachePath, cacheKey, json);
                    Gson gson = new Gson();
                    ProductDetail productDetail = gson.fromJson(json, new TypeToken<ProductDetail>() {
                    }.getType());
                    // Codes 1 and 2 show the server's own message; any code not listed falls
                    // through and nothing changes. A null parse result makes getErrorCode throw,
                    // which the catch below swallows.
                    switch (productDetail.getErrorCode()) {
                        case 0:
                            // The local variable shadows the field, so the outer instance is named
                            // explicitly.
                            ProductDetailActivity.this.productDetail = productDetail;
                            showDetail(productDetail);
                            break;
                        case 1:
                            showToast(productDetail.getErrorInfo());
                            break;
                        case 2:
                            showToast(productDetail.getErrorInfo());
                            break;
                        case 10:
                            // The helper later calls onTokenCallback or onTokenFailed with
                            // ACTION_LOAD_DETAIL, which leads back to loadDetail.
                            mHelper.refreshToken(ACTION_LOAD_DETAIL, ProductDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Any transport failure gives the same generic message; the page keeps whatever it
                // last showed.
                showToast(getResources().getString(R.string.error_message));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Needs productDetail to be set: onExchangeClick checks this, and a token retry only follows
     * an earlier call.
     */
    private void submitExchange() {
        String cTime = System.currentTimeMillis() + "";
        // Fields are joined here as channel, time, product id and bill, matching the body values
        // added below.
        String tx = getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + productDetail.getPRODUCT_ID() + "|" + productDetail.getPRODUCT_BILL();
        String md5 = MD5.md5(tx);
        RequestParams params = new RequestParams("https://www.learning-shop.example/applicationorder/v2/userorder");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("productid", productDetail.getPRODUCT_ID() + "");
        params.addBodyParameter("coins", productDetail.getPRODUCT_BILL() + "");
        params.addBodyParameter("sign", md5);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    Gson gson = new Gson();
                    Exchange exchange = gson.fromJson(json, new TypeToken<Exchange>() {
                    }.getType());
                    switch (exchange.getErrorCode()) {
                        case 0:
                            // Stored before the dialog opens because the dialog message and
                            // confirmExchange both read it.
                            exchangeResult = exchange;
                            showConfirmDialog();
                            break;
                        case 1:
                            showToast(exchange.getErrorInfo());
                            break;
                        case 8:
                            // Code 8 shows a fixed string from resources rather than the server's
                            // text.
                            showToast(getResources().getString(R.string.exhcange_repeat));
                            break;
                        case 10:
                            mHelper.refreshToken(ACTION_EXCHANGE, ProductDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                showToast(getResources().getString(R.string.error_message));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Depends on exchangeResult from a successful submitExchange; the confirm dialog is only shown
     * after one.
     */
    private void confirmExchange() {
        String cTime = System.currentTimeMillis() + "";
        String tx = exchangeResult.getORDER_ID() + "|" + cTime + "|"
                + getResources().getString(R.string.suny_channel);
        String md5 = MD5.md5(tx);
        RequestParams params = new RequestParams("https://www.learning-shop.example/applicationorder/v2/userconfirmorder");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("orderid", exchangeResult.getORDER_ID() + "");
        params.addBodyParameter("sign", md5);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    Gson gson = new Gson();
                    Exchange exchange = gson.fromJson(json, new TypeToken<Exchange>() {
                    }.getType());
                    switch (exchange.getErrorCode()) {
                        case 0:
                            // Receivers registered for the "score_change" action are notified once
                            // the order is confirmed.
                            sendBroadcast(new Intent("score_change"));
                            showToast(getResources().getString(R.string.exhcange_success));
                            break;
                        case 1:
                            showToast(exchange.getErrorInfo());
                            break;
                        case 2:
                            showToast(exchange.getErrorInfo());
                            break;
                        case 8:
                            showToast(getResources().getString(R.string.exhcange_repeat));
                            break;
                        case 10:
                            mHelper.refreshToken(ACTION_CONFIRM_EXCHANGE, ProductDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                showToast(getResources().getString(R.string.error_message));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showDetail(ProductDetail detail) {
        title.setText(detail.getPRODUCT_NAME());
        name.setText(detail.getPRODUCT_NAME());
        String price = formatPrice(detail.getPRODUCT_PRICE());
        String strPrice = "原价: ￥" + price;
        SpannableString ssPrice = new SpannableString(strPrice);
        // Colours from index 3 to the end in opaque red; for a price of "12" the text "原价: ￥12"
        // has length 7, so characters 3 to 6 (space, currency sign and digits) are red.
        ssPrice.setSpan(new ForegroundColorSpan(0xFFFF1E1E), 3, ssPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        grade.setText(ssPrice);
        String strBill = "现价: " + detail.getPRODUCT_BILL() + "积分";
        SpannableString ssBill = new SpannableString(strBill);
        // Same offset 3 as the price line, so the space, the bill number and the 积分 suffix are
        // coloured.
        ssBill.setSpan(new ForegroundColorSpan(0xFFFF1E1E), 3, ssBill.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subject.setText(ssBill);
        produce.setText("截止日期: " + detail.getPRODUCT_EXPIRE_DATE());
        // When the user cannot exchange, lessGoldView replaces the exchange button; both are
        // toggled so only one shows.
        if (!detail.isUSER_CAN_EXCHANGE()) {
            lessGoldView.setVisibility(View.VISIBLE);
            exchangeView.setVisibility(View.GONE);
        } else {
            exchangeView.setVisibility(View.VISIBLE);
            lessGoldView.setVisibility(View.GONE);
        }
        descrip.setText(detail.getPRODUCT_DETAIL());
        // The link text is only replaced when a URL exists; clicks on it go through onLinkClick.
        if (!TextUtils.isEmpty(detail.getPRODUCT_EXTRA_URL())) {
            SpannableString ssLink = new SpannableString(detail.getPRODUCT_EXTRA_URL());
            ssLink.setSpan(new URLSpan(detail.getPRODUCT_EXTRA_URL()), 0, detail.getPRODUCT_EXTRA_URL().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            link.setText(ssLink);
        }
        String strAddress = "店铺地址:  " + detail.getPRODUCT_BILL() + "积分";
        SpannableString ssAddress = new SpannableString(strAddress);
        ssAddress.setSpan(new ForegroundColorSpan(0xFF333333), 5, ssAddress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The address view shows PRODUCT_EXPLAIN.
        address.setText(detail.getPRODUCT_EXPLAIN());
        // Loads asynchronously into the cover view using the shared options from onCreate.
        x.image().bind(cover, detail.getPRODUCT_IMAGE(), imageOptions, null);
    }

    /**
     * Drops a trailing ".0" from the double's text: 12.0 gives "12", while 12.5 stays "12.5".
     */
    private String formatPrice(double value) {
        String strPrice = String.valueOf(value);
        if (strPrice.endsWith(".0")) {
            strPrice = strPrice.replace(".0", "");
        }
        return strPrice;
    }

    @Event(R.id.iv_detail_dismiss)
    private void onDismissClick(View view) {
        finish();
    }

    @Event(R.id.tv_exchange_goods)
    private void onExchangeClick(View view) {
        // Does nothing before a detail has loaded or when the server says the user cannot
        // exchange, so submitExchange never sees a null productDetail.
        if (productDetail != null && productDetail.isUSER_CAN_EXCHANGE()) {
            submitExchange();
        }
    }

    @Override
    public void onTokenCallback(int requestCode) {
        retryAction(requestCode);
    }

    @Override
    public void onTokenFailed(int requestCode) {
        // The same request code is handed to gotoLogin, so a login result can rerun the
        // interrupted request.
        gotoLogin(this, requestCode);
    }

    @Override
    public void onTokenCleared() {

    }

    /**
     * Codes other than the three actions fall through and do nothing.
     */
    private void retryAction(int action) {
        switch (action) {
            case ACTION_LOAD_DETAIL:
                loadDetail();
                break;
            case ACTION_EXCHANGE:
                submitExchange();
                break;
            case ACTION_CONFIRM_EXCHANGE:
                confirmExchange();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries only when the result carries data and is not a logout; otherwise the interrupted
        // request is dropped.
        if (data != null && resultCode != LoginActivity.RESULT_LOGOUT) {
            retryAction(requestCode);
        }
    }

    /**
     * 确认兑换对话框
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // confirmExchange only starts an asynchronous request, so the dialog closes right away and
        // the outcome appears later as a toast.
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmExchange();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The message is the errorInfo text from the successful order reply.
        builder.setMessage(exchangeResult.getErrorInfo());
        // Not cancelable, so back presses and outside touches cannot close it; only the two
        // buttons can.
        builder.setCancelable(false);
        builder.show();
    }
}
