/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loaded one page at a time from a
 * signed HTTP request, and lets the user confirm an order from its row. A pull-down resets the
 * page to 0 and replaces the list, while a pull-up asks for the next page and appends it. An error
 * code of 10 from the server starts a token refresh through the shared helper, and the result
 * comes back via onTokenCallback, or via onActivityResult after a login screen, which then repeats
 * the list load or the confirmation. The confirm request relies on the row's order and views
 * having been copied into activity fields first, so that a retry after the token refresh can still
 * update that row.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvevik.android.entry.Exchange;
import com.renvevik.android.entry.Order;
import com.renvevik.android.entry.OrderBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is injected by the annotation, so the view fields below are already set when onCreate
 * runs.
 */
@ContentView(R.layout.activity_order_list)
public class OrderListActivity extends BaseActivity implements TokenHelper.TokenListener{
    private static final String TAG = "OrderListActivity";
    /**
     * Request codes passed to the token helper and the login screen; the callbacks use them to
     * pick which call to repeat.
     */
    private static final int TOKEN_REQUEST_REFRESH = 0X08;//刷新列表
    private static final int TOKEN_REQUEST_EXCHANGE = 0X09;//兑换
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.title_tv)
    private TextView titleView;
    /**
     * The same list object is shared with the adapter, so it is changed in place and never
     * replaced.
     */
    private List<Order> orders;
    private OrderAdapter adapter;
    private ImageOptions imageOptions;
    /**
     * Zero-based page index sent to the server; it is also read after a token refresh to decide
     * whether the retried load replaces or appends.
     */
    private int pageNo = 0;
    private int pageSize = 20;
    private EmptyLayout emptyLayout;
    /**
     * Taken from the first successful response and then kept, so every row prefixes its image path
     * with the same base.
     */
    private String imageBaseUrl;
    /**
     * The order whose confirm button was tapped last; a confirmation retried after a token refresh
     * is sent again for it.
     */
    private Order selectedOrder;
    /**
     * Views of the row whose confirm button was tapped, captured at tap time so that the confirm
     * response can update that row.
     */
    private View orderConfirmLayout;
    private TextView orderStateView,userNotConfirmView;

    @Event(R.id.back)
    private void onBackClick(View view){
        OrderListActivity.this.finish();
    }

    /**
     * Creates the list and the adapter, sets the cover image options, wires the pull handlers, and
     * starts the first load with page 0 in append mode.
     */
    private void initListView(){
        orders = new ArrayList<Order>();
        adapter = new OrderAdapter(orders);
        listView.setAdapter(adapter);
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.book_disable_cover)
                .build();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                String label = DateUtils.formatDateTime(OrderListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Going back to the first page makes the refreshed result replace the rows shown,
                // not follow them.
                pageNo = 0;
                loadOrders(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Only the index is advanced here; onError moves it back if the load fails.
                pageNo++;
                loadOrders(false);
            }
        });
        // The list is still empty at this point, so appending page 0 has the same effect as a
        // refresh.
        loadOrders(false);
    }

    private void loadOrders(final boolean isRefresh){
        // The loading view is shown for every load, pulls included; the response handlers switch
        // it to empty or error, or complete the refresh.
        emptyLayout.showLoading();
        String cTime = ""+ System.currentTimeMillis();
        // The signature is the MD5 of the channel id, the request time, the page and the page size
        // joined by "|"; for example, page 2 with size 20 signs "<channel>|<millis>|2|20". The
        // same time string goes in cTime, so the two always match.
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|"+pageNo+"|"+pageSize);
        RequestParams params = new RequestParams("https://www.shop.example/applicationorder/v2/userorderlist");
        params.addBodyParameter("channelid",getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("pageNo", ""+pageNo);
        params.addBodyParameter("pageSize", ""+pageSize);
        params.addBodyParameter("sign",sign);
        // The session cookie is read at send time, so a retry made after a token refresh carries
        // the current session id.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url="+params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +"+json);
                    Gson gson = new Gson();
                    OrderBase orderBase = gson.fromJson(json,new TypeToken<OrderBase>(){}.getType());
                    // Only code 0 changes the list; code 10 starts a token refresh and code 1
                    // shows the server's message, while any other code is ignored.
                    if(orderBase.getErrorCode()==0){
                        // A base that is already set is kept, so later pages cannot change the
                        // image URLs of rows already drawn.
                        if(TextUtils.isEmpty(imageBaseUrl)) {
                            imageBaseUrl = orderBase.getImageBase();
                        }
                        List<Order> orderList = orderBase.getOrders();
                        if(orderList.size()==0){
                            // A refresh that finds no orders drops the ones shown.
                            if(isRefresh){
                                orders.clear();
                                adapter.notifyDataSetChanged();
                            }
                            emptyLayout.showEmpty();
                            listView.onRefreshComplete();
                        }else{
                            // On a refresh the old rows are cleared before the new page is added,
                            // so a page-0 reload does not show duplicates.
                            if(isRefresh){
                                orders.clear();
                            }
                            orders.addAll(orderList);
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                        }
                    }else if(orderBase.getErrorCode() == 10){
                        mHelper.refreshToken(TOKEN_REQUEST_REFRESH,OrderListActivity.this);
                    }else if(orderBase.getErrorCode()==1){
                        showToast(orderBase.getErrorInfo());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                emptyLayout.showError();
                // The page a failed pull-up asked for is asked again by the next one.
                if(!isRefresh && pageNo > 0){
                    pageNo--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * A null order sends nothing, for example when a token callback comes before any confirm
     * button was tapped.
     */
    private void confirmOrder(Order order){
        if(order!=null) {
            String cTime = "" + System.currentTimeMillis();
            // The signature order here differs from the list request: order id, then time, then
            // channel, joined by "|".
            String sign = MD5.md5(order.getORDER_ID() + "|" + cTime + "|" + getResources().getString(R.string.suny_channel));
            RequestParams params = new RequestParams("https://www.shop.example/applicationorder/v2/userconfirmorder");
            params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
            params.addBodyParameter("cTime", cTime);
            params.addBodyParameter("orderid", "" + order.getORDER_ID());
            params.addBodyParameter("sign", sign);
            params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
            params.addHeader("Content-Type", "application/json;charset=UTF-8");
            Log.d(TAG, "loadData: url=" + params.toString());

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        String json = BookUtils.decryptJson(result);
                        Log.d(TAG, "onSuccess: +" + json);
                        Gson gson = new Gson();
                        Exchange exchange = gson.fromJson(json, new TypeToken<Exchange>() {
                        }.getType());
                        // The response code picks the outcome: 0 updates the tapped row and tells
                        // the rest of the app through a "score_change" broadcast; 1 and 2 show the
                        // server's message; 8 shows the repeat-exchange text; 10 refreshes the
                        // token; any other code does nothing.
                        switch (exchange.getErrorCode()){
                            case 0:
                                // The order is now confirmed (4), so a row drawn again shows it so.
                                order.setORDER_STATUS(4);
                                // These are the views captured when the button was tapped, so only
                                // that row changes, without a redraw of the whole list.
                                orderConfirmLayout.setVisibility(View.GONE);
                                userNotConfirmView.setVisibility(View.VISIBLE);
                                userNotConfirmView.setText(getResources().getString(R.string.order_no_get));
                                sendBroadcast(new Intent("score_change"));
                                showToast(getResources().getString(R.string.exhcange_success));
                                break;
                            case 2:
                            case 1:
                                showToast(exchange.getErrorInfo());
                                break;
                            case 8://重复兑换
                                showToast(getResources().getString(R.string.exhcange_repeat));
                                break;
                            // The retry through onTokenCallback calls confirmOrder with
                            // selectedOrder, which the tap set before this request was sent.
                            case 10:
                                mHelper.refreshToken(TOKEN_REQUEST_EXCHANGE,OrderListActivity.this);
                                break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast(getResources().getString(R.string.error_message));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EmptyLayout needs the injected list view, so it is created after super.onCreate and
        // before initListView, whose first load calls showLoading on it.
        emptyLayout = new EmptyLayout(this,listView);
        emptyLayout.setErrorButtonClickListener(errorRetryListener);
        // The listener has to be registered before the first load, because that load can already
        // hit an expired token.
        mHelper.setOnTokenListener(this);
        initListView();
        initLoadingLabels();
    }

    //初始化下拉和上拉加载布局的标签
    private void initLoadingLabels() {
        // The proxy for the top end only (true, false) sets the pull-down texts, and the one below
        // for the bottom end only (false, true) sets the pull-up texts.
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen comes back here under the request code that gotoLogin got; a null
        // result or a logout result starts no retry.
        if(data!=null && resultCode != LoginActivity.RESULT_LOGOUT) {
            if (requestCode == TOKEN_REQUEST_REFRESH) {
                // The first page replaces the orders shown, as the pull-down that asked for it would.
                loadOrders(pageNo == 0);
            } else {
                confirmOrder(selectedOrder);
            }
        }
    }

    //token刷新
    @Override
    public void onTokenCallback(int requestCode) {
        // With pageNo 0 the retried load replaces the rows, and with pageNo 3 it appends page 3
        // again, matching the pull that asked first.
        if(requestCode == TOKEN_REQUEST_REFRESH){
            loadOrders(pageNo == 0);
        }else {
            confirmOrder(selectedOrder);
        }
    }

    @Override
    public void onTokenFailed(int requestCode) {
        // When the token cannot be refreshed, the login screen is opened, and the request code
        // comes back through onActivityResult.
        gotoLogin(this,requestCode);
    }

    @Override
    public void onTokenCleared() {

    }

    /**
     * Retrying from the error view keeps the current pageNo and appends, so a failed first load
     * asks for page 0 again.
     */
    private View.OnClickListener errorRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadOrders(false);
        }
    };

    /**
     * Reads the activity's order list that it was given, so it has to be notified after every
     * change to that list.
     */
    class OrderAdapter extends BaseAdapter{
        List<Order> orders;
        public OrderAdapter(List<Order> orders){
            this.orders = orders;
        }
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view and holder are made on each call, and convertView is ignored, so no
            // old state carries over from one order to another.
            View view = getLayoutInflater().inflate(R.layout.order_item,null);
            OrderViewHolder holder = new OrderViewHolder(view);
            view.setTag(holder);
            final Order order = orders.get(position);
            holder.orderNo.setText(getResources().getString(R.string.order_no)+order.getORDER_TRADE_NO());
            // The span starts at index 3, the space after the colon, so the colour covers "￥", the
            // price and "积分"; for a price of 50 it runs from index 3 to the end of "价格: ￥50积分".
            SpannableString priceText = new SpannableString("价格: ￥"+order.getORDER_PRODUCT_BILL()+"积分");
            priceText.setSpan(new ForegroundColorSpan(0xFFFF1E1E),3,priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.orderName.setText(order.getPRODUCT_NAME());
            holder.orderPrice.setText(priceText);
            // Only statuses 1, 3 and 4 show extra views; statuses 0 and 2 leave the row's layout
            // defaults. Only status 1 shows the confirm layout, so that layout is the only way to
            // reach the confirm button.
            switch (order.getORDER_STATUS()){
                case 0:
                    break;
                case 1:
                    holder.userNotConfirm.setVisibility(View.VISIBLE);
                    holder.userNotConfirm.setText(getResources().getString(R.string.not_confirm));
                    holder.orderConfirmLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    break;
                case 3:
                    holder.orderState.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.userNotConfirm.setVisibility(View.VISIBLE);
                    holder.userNotConfirm.setText(getResources().getString(R.string.order_no_get));
                    break;
            }
            // The cover URL is the stored base plus the order's image path; a failed load shows
            // the disabled cover set in initListView.
            x.image().bind(holder.cover,imageBaseUrl+order.getP_IMAGE(),imageOptions,null);
            holder.orderTime.setText(getResources().getString(R.string.order_time)+order.getORDER_CREATE_TIME());
            holder.shopAddress.setText(order.getSHOP_ADDRESS());
            // Copied to final locals so that the click listener can hand these exact views to the
            // activity fields.
            final View orderConfirmLayout = holder.orderConfirmLayout;
            final TextView orderState = holder.orderState;
            final TextView userNotConfirm = holder.userNotConfirm;
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order and the views are stored before the request is sent, because the
                    // response handler and a token-refresh retry both read these fields, not the
                    // listener's locals.
                    selectedOrder = order;
                    OrderListActivity.this.orderConfirmLayout = orderConfirmLayout;
                    OrderListActivity.this.orderStateView = orderState;
                    OrderListActivity.this.userNotConfirmView = userNotConfirm;
                    confirmOrder(selectedOrder);
                }
            });
            return view;
        }
    }

    /**
     * The annotated fields are filled from the row view by the constructor below; the adapter
     * reads them but also stores the holder as the view's tag.
     */
    class OrderViewHolder{
        @ViewInject(R.id.cover)
        private ImageView cover;
        @ViewInject(R.id.order_no)
        private TextView orderNo;
        @ViewInject(R.id.order_name)
        private TextView orderName;
        @ViewInject(R.id.shop_address)
        private TextView shopAddress;
        @ViewInject(R.id.order_price)
        private TextView orderPrice;
        @ViewInject(R.id.order_state)
        private TextView orderState;
        @ViewInject(R.id.order_time)
        private TextView orderTime;
        @ViewInject(R.id.confirm)
        private TextView confirmButton;
        @ViewInject(R.id.user_not_confirm)
        private TextView userNotConfirm;
        @ViewInject(R.id.order_confirm_layout)
        private View orderConfirmLayout;

        /**
         * Injection looks up each annotated id in the given view, so the view has to be inflated
         * from the order item layout first.
         */
        public OrderViewHolder(View view) {
            x.view().inject(this,view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
