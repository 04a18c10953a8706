/*
 * Shows a paged list of products priced in points, which the user can pull down to reload and pull
 * up to extend. Each page comes from a signed GET request. The decrypted JSON is saved to a file
 * cache, parsed into a ProductBase and appended to the products list, which the adapter reads
 * directly. An error code of 10 starts a token refresh under request code 220, and a refreshed
 * token or a return from login with that code reloads the current page. Tapping a row opens the
 * detail screen for that product's id.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.entry.BookInfo;
import com.renvevik.android.entry.Product;
import com.renvevik.android.entry.ProductBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：积分商城
 */
@ContentView(R.layout.activity_score_store)
public class ScoreStoreActivity extends BaseActivity implements TokenHelper.TokenListener {
    private static final String TAG = "ScoreStoreActivity";

    @ViewInject(R.id.listview)
    PullToRefreshListView listView;

    private boolean isLoading = false;
    /**
     * Zero-based page index sent to the server; pull-down resets it to 0 and pull-up adds 1, and
     * retries and token callbacks reuse whatever value it holds.
     */
    private int pageNo = 0;
    /**
     * Sent both as a body parameter and inside the signature, and both read this one field, so the
     * two always agree.
     */
    private int pageSize = 30;

    private EmptyLayout emptyLayout;

    /**
     * The list shown on screen; the adapter holds this same list object, so changes made here
     * appear after notifyDataSetChanged.
     */
    private List<Product> products;
    private Map<BookInfo, Boolean> bookChecked;
    private List<Product> cachedProducts;

    /**
     * Prefix for cover image paths, taken from the first response that carries one and then kept
     * for all later pages.
     */
    private String imageBase;

    private ProductAdapter adapter;
    private ImageOptions imageOptions;

    /**
     * The error view's retry reloads the current pageNo without clearing, so its results are
     * appended to whatever is already listed.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadProducts(false);
        }
    };

    @Event(R.id.back_btn)
    private void onBackClick(View v) {
        finish();
    }

    /**
     * Reached after mHelper finishes the token refresh started by an error code 10 response, and
     * repeats the load for the same page.
     */
    @Override
    public void onTokenCallback(int requestCode) {
        loadProducts(false);
    }

    /**
     * When the token cannot be refreshed, login is opened with the same request code, 220, that
     * onActivityResult checks.
     */
    @Override
    public void onTokenFailed(int requestCode) {
        gotoLogin(this, requestCode);
    }

    @Override
    public void onTokenCleared() {

    }

    /**
     * 格式化金额
     */
    private String formatPrice(double fee) {
        String feeStr = String.valueOf(fee);
        if (feeStr.endsWith(".0")) {
            feeStr = feeStr.replace(".0", "");
        }
        return feeStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns that carry no Intent are ignored, even for request code 220.
        if (data == null) return;

        // 220 is the code passed to the token refresh; any result other than a logout reloads the
        // current page.
        if (requestCode == 220 && resultCode != LoginActivity.RESULT_LOGOUT) {
            loadProducts(false);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper.setOnTokenListener(this);
        // Must exist before initList, because initList's first load calls showLoading on it
        // straight away and would hit a null field otherwise.
        emptyLayout = new EmptyLayout(this, listView);
        emptyLayout.setErrorButtonClickListener(retryListener);

        initList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initList() {
        products = new ArrayList<Product>();
        bookChecked = new HashMap<>();
        cachedProducts = new ArrayList<>();
        pageNo = 0;
        adapter = new ProductAdapter(products);

        // Covers are stretched to fill the view and fall back to the disabled-cover image when
        // loading fails.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.book_disable_cover)
                .build();

        listView.setAdapter(adapter);
        // BOTH enables the pull-down and pull-up gestures that the listener below handles.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(itemClickListener);
        listView.setVisibility(View.VISIBLE);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ScoreStoreActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to page 0 with refresh=true, so the success path clears the old rows before
                // adding the first page.
                pageNo = 0;
                loadProducts(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Pull-up asks for the next page and appends it to the list.
                pageNo += 1;

                loadProducts(false);
            }
        });
        setupLoadingLabels();
        // First load of page 0 without clearing, which acts like a refresh because the list starts
        // empty.
        loadProducts(false);
    }

    private void loadProducts(final boolean refresh) {
        emptyLayout.showLoading();
        // One timestamp string feeds both the cTime parameter and the signature, so the server can
        // recompute the same sign.
        final String cTime = System.currentTimeMillis() + "";
        // Signature is the MD5 of "channel|cTime|pageNo|pageSize"; for page 2 of 30 it hashes
        // channel, the time, 2 and 30, matching the parameters below.
        final String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + pageNo + "|" + pageSize);

        final RequestParams params = new RequestParams("https://www.appserver.example/applicationproduct/v2/loadAllProduct");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("pageNo", String.valueOf(pageNo));
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        params.addBodyParameter("sign", sign);
        // Session id from AppContext travels as the JSESSIONID cookie.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        // The cache file name is the MD5 of the request description, which includes the timestamp
        // and the page.
        final String key = MD5.md5(params.toString());
        final String baseDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body is decrypted first; caching, parsing and the error-code check all
                    // work on the plain JSON.
                    result = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + result);
                    // 缓存解密后的数据
                    FileCache.save(baseDir, key, result);

                    ProductBase productBase = new Gson().fromJson(result, new TypeToken<ProductBase>() {
                    }.getType());
                    Log.d(TAG, "onSuccess: base=" + productBase);

                    if (TextUtils.isEmpty(imageBase)) {
                        // Set here before any product is added, so the base is in place by the
                        // time rows render.
                        imageBase = productBase.getImgBase();
                        Log.d(TAG, "onSuccess: TextUtils.isEmpty(mImageBase)");
                    }

                    // Code 0 carries products and code 10 asks for a new token; any other code
                    // leaves the list unchanged.
                    if (productBase.getErrorCode() == 0) {
                        List<Product> data = productBase.getProducts();
                        // Clearing only on refresh makes a pull-down replace the list while every
                        // other load appends.
                        if (refresh) {
                            products.clear();
                        }

                        Log.d(TAG, "onSuccess: list.addAll(data);");
                        products.addAll(data);

                        adapter.notifyDataSetChanged();
                        // Ends the pull animation in either direction.
                        listView.onRefreshComplete();
                        // The empty view shows only when nothing at all is listed after this page.
                        if (products.isEmpty()) {
                            emptyLayout.showEmpty();
                        }

                    } else if (productBase.getErrorCode() == 10) {
                        //重新获取token
                        mHelper.refreshToken(220, ScoreStoreActivity.this);
                    }

                } catch (Exception e) {
                    // Any failure in decrypting, caching or parsing is only printed, and the list
                    // stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure switches to the error view, whose button runs retryListener.
                emptyLayout.showError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The boolean pair picks the end: (true, false) is the pull-down header and (false, true) the
     * pull-up footer.
     */
    private void setupLoadingLabels() {
        // 设置下拉时显示的和下拉释放后的标签
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        // 设置上拉时显示的和下拉释放后的标签
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    private class ProductAdapter extends BaseAdapter {

        /**
         * Holds the reference it is given, not a copy, so it sees every change made to the
         * activity's products list.
         */
        private List<Product> products;

        private ProductAdapter(List<Product> list) {
            this.products = list;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Product product = products.get(position);
            ProductViewHolder holder;
            // Rows are recycled: a row is inflated and its holder stored as the tag only when
            // convertView is null; otherwise the holder is read back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.find_list_item, null);
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }

            holder.nameView.setText(product.getPRODUCT_NAME());

            // The red span from index 3 covers the space after the colon, the ￥ sign and the
            // price, leaving "原价:" in the default colour.
            SpannableString ss = new SpannableString("原价: ￥" + formatPrice(product.getPRODUCT_PRICE()));
            // 变色素材。从索引3开始，到字符串末尾结束
            ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF1E1E);
            ss.setSpan(redSpan, 3, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.gradeView.setText(ss);

            // Point price, where the span from index 3 covers the space, the number and the 积分
            // suffix.
            SpannableString ss2 = new SpannableString("现价: " + product.getPRODUCT_BILL() + "积分");
            // 变色素材。从索引3开始，到字符串末尾结束
            ForegroundColorSpan redSpan2 = new ForegroundColorSpan(0xFFFF1E1E);
            ss2.setSpan(redSpan2, 3, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.subjectView.setText(ss2);

            holder.produceView.setText("截止日期: " + product.getPRODUCT_EXPIRE_DATE());

            // The cover URL is imageBase plus the product's relative image path.
            x.image().bind(holder.coverView, imageBase + product.getPRODUCT_IMAGE(), imageOptions,
                    null);

            return convertView;
        }
    }

    /**
     * Its fields are filled by xUtils view injection from the row passed to the constructor.
     */
    class ProductViewHolder {
        public ProductViewHolder(View view) {
            x.view().inject(this, view);
        }

        @ViewInject(R.id.name)
        TextView nameView;

        @ViewInject(R.id.grade)
        TextView gradeView;

        @ViewInject(R.id.subject)
        TextView subjectView;

        @ViewInject(R.id.produce)
        TextView produceView;

        @ViewInject(R.id.cover)
        ImageView coverView;
    }

    /**
     * 商品点击事件监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The product is read back through the AdapterView, and its id goes to
            // ProductDetailActivity under the key "productid".
            Product product = (Product) parent.getItemAtPosition(position);
            Intent intent = new Intent(ScoreStoreActivity.this, ProductDetailActivity.class);
            intent.putExtra("productid", product.getPRODUCT_ID());
            startActivity(intent);
        }
    };
}
