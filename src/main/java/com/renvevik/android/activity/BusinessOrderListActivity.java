/*
 * Shows a seller's paged order list, fetched with a signed HTTP request, and lets the user confirm
 * an order from its row. setupListView wires pull-down (back to page 0, replace the list) and
 * pull-up (next page, append) to loadOrders. loadOrders decrypts the reply, parses it with Gson,
 * and then either fills the shared orders list that OrderAdapter reads or asks the inherited token
 * helper for a new token. A row's confirm button stores the order and that row's status views in
 * activity fields before calling confirmOrder, whose callback updates those views. After a token
 * refresh or a login, TOKEN_EXPIRED_CODE repeats the list load and TOKEN_RETRY_CODE repeats the
 * confirmation of selectedOrder.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_business_order)
public class BusinessOrderListActivity extends BaseActivity implements TokenHelper.TokenListener {

    private static final String TAG = "BusinessOrder";
    private OrderAdapter adapter;
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView orderListView;
    @ViewInject(R.id.title_tv)
    private TextView titleView;

    /**
     * OrderAdapter is given this same list instance, so loadOrders changes it in place and then
     * calls notifyDataSetChanged; assigning a new list here would leave the adapter on the old
     * one.
     */
    private List<Order> orders;
    /**
     * Zero-based page index sent as pageNo; pull-down resets it to 0 and each pull-up adds one
     * before loading.
     */
    private int pageNo = 0;
    /**
     * Number of orders asked for per page; it is also part of the signed text in loadOrders.
     */
    private int pageSize = 50;
    /**
     * Request codes passed to refreshToken and, through onTokenFailed, to gotoLogin;
     * onTokenCallback and onActivityResult use them to choose between repeating the list load (10)
     * and the confirmation (11).
     */
    private static final int TOKEN_EXPIRED_CODE = 10;
    private static final int TOKEN_RETRY_CODE = 11;
    private EmptyLayout emptyLayout;
    /**
     * Set only by a row's confirm click; the retry paths confirm it again after a token refresh or
     * login.
     */
    private Order selectedOrder;
    /**
     * Views of the row whose confirm button was clicked last; confirmOrder's success branch
     * switches them so that row shows the confirmed state at once.
     */
    private View confirmLayout;
    private TextView confirmedView;
    private TextView unconfirmedView;

    @Event(R.id.leftmenu)
    private void onBackClicked(View view) {
        this.finish();
    }

    private void setupListView() {
        orders = new ArrayList<>();
        adapter = new OrderAdapter(orders);
        orderListView.setAdapter(adapter);
        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(BusinessOrderListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset before the load so both the request and its signature ask for the first
                // page.
                pageNo = 0;
                loadOrders(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Advanced before the request, so pageNo already names the page being appended.
                pageNo++;
                loadOrders(false);
            }
        });

        // The first load appends to the still empty list, which has the same effect as a refresh.
        loadOrders(false);
    }

    private void loadOrders(final boolean refresh) {
        emptyLayout.showLoading();
        // The same millisecond timestamp goes into the signed text and the cTime parameter, so the
        // server can rebuild the string it checks.
        String cTime = System.currentTimeMillis() + "";
        // The signed text is channel|cTime|pageNo|pageSize in that order; for the third page it
        // reads "<channel>|<millis>|2|50", and its MD5 is sent as sign.
        String text = getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + pageNo + "|" + pageSize;
        String sign = MD5.md5(text);

        RequestParams params = new RequestParams("https://www.bookshop.example/applicationorder/v2/salerorderlist");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("pageNo", pageNo + "");
        params.addBodyParameter("pageSize", pageSize + "");
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // The body is decrypted before parsing; a failure here or in Gson lands in the
                    // catch, which only prints the stack trace and leaves the list as it was.
                    String decrypt = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + decrypt);
                    Type type = new TypeToken<OrderBase>() {
                    }.getType();
                    OrderBase orderBase = new Gson().fromJson(decrypt, type);

                    // Only codes 0, 10 and 1 are handled; any other code leaves the list
                    // unchanged, and onFinished still ends the pull.
                    if (orderBase.getErrorCode() == 0) {
                        List<Order> orderList = orderBase.getOrders();
                        if (orderList.size() == 0) {
                            // A refresh that finds no orders drops the ones shown.
                            if (refresh) {
                                orders.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // showEmpty runs for any empty page, including a pull-up, where the
                            // orders already loaded are kept.
                            emptyLayout.showEmpty();
                            orderListView.onRefreshComplete();
                        } else {
                            // A refresh replaces the list with the new page; a pull-up appends the
                            // page after the orders already shown.
                            if (refresh) {
                                orders.clear();
                            }
                            orders.addAll(orderList);
                            adapter.notifyDataSetChanged();
                            orderListView.onRefreshComplete();
                        }
                    } else if (orderBase.getErrorCode() == 10) {
                        // Code 10 asks the token helper for a new token; onTokenCallback then
                        // reloads with pageNo unchanged.
                        mHelper.refreshToken(TOKEN_EXPIRED_CODE, BusinessOrderListActivity.this);
                    } else if (orderBase.getErrorCode() == 1) {
                        showToast(orderBase.getErrorInfo());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or HTTP failure shows the error view, whose retry button calls
                // loadOrders(false) for the same page.
                emptyLayout.showError();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                orderListView.onRefreshComplete();
            }
        });
    }

    /**
     * Confirms one order with a signed request and does nothing for a null order, which is the
     * case when a retry path runs before any row was clicked.
     */
    private void confirmOrder(Order order) {
        if (order!=null) {
            String cTime = System.currentTimeMillis() + "";
            // The signed text is "<ORDER_ID>|<cTime>", and the same two values go out as orderid
            // and cTime.
            String text = order.getORDER_ID() + "|" + cTime;
            String sign = MD5.md5(text);

            RequestParams params = new RequestParams("https://www.bookshop.example/applicationorder/v2/salerconfirmorder");
            params.addBodyParameter("cTime", cTime);
            params.addBodyParameter("orderid", order.getORDER_ID() + "");
            params.addBodyParameter("sign", sign);
            params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
            params.addHeader("Content-Type", "application/json;charset=UTF-8");
            Log.d(TAG, "loadData: url=" + params.toString());

            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        String decrypt = BookUtils.decryptJson(result);
                        Log.d(TAG, "onSuccess: +" + decrypt);
                        Type type = new TypeToken<Exchange>() {
                        }.getType();
                        Exchange exchange = new Gson().fromJson(decrypt, type);
                        // Codes other than 0, 8, 1, 2 and 10 fall through the switch with no
                        // message.
                        switch (exchange.getErrorCode()) {
                            case 0:
                                // 确认成功: the order is handed over (3), so a row drawn again shows it so.
                                order.setORDER_STATUS(3);
                                // Hides the stored row's confirm area and shows its confirmed
                                // label without waiting for the list to redraw.
                                confirmLayout.setVisibility(View.GONE);
                                confirmedView.setVisibility(View.VISIBLE);
                                unconfirmedView.setVisibility(View.GONE);
                                sendBroadcast(new Intent("score_change"));// 发送Action 为“score_change”的广播
                                showToast(exchange.getErrorInfo());
                                break;
                            case 8:
                                // 订单重复
                                showToast(getResources().getString(R.string.exhcange_repeat));
                                break;
                            case 1:
                                showToast(exchange.getErrorInfo());
                                break;
                            case 2:
                                showToast(exchange.getErrorInfo());
                                break;
                            case 10:
                                // token失效,并重试
                                mHelper.refreshToken(TOKEN_RETRY_CODE, BusinessOrderListActivity.this);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request only shows the generic error message; selectedOrder is
                    // kept, so a later retry can still use it.
                    showToast(getResources().getString(R.string.error_message));
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Holds one order row's views, filled by xUtils injection from the R.id annotations on its
     * fields.
     */
    class OrderViewHolder {

        @ViewInject(R.id.order_no)
        private TextView orderNoView;
        @ViewInject(R.id.order_name)
        private TextView orderNameView;
        @ViewInject(R.id.order_price)
        private TextView orderPriceView;
        @ViewInject(R.id.order_state)
        private TextView orderStateView;
        @ViewInject(R.id.order_time)
        private TextView orderTimeView;
        @ViewInject(R.id.confirm)
        private TextView confirmButton;
        @ViewInject(R.id.user_not_confirm)
        private TextView notConfirmView;
        @ViewInject(R.id.order_confirm_layout)
        private View confirmLayout;

        public OrderViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Reads the activity's orders list directly; getItemId is just the position.
     */
    class OrderAdapter extends BaseAdapter {

        List<Order> orders;

        public OrderAdapter(List<Order> orders) {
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

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so the
            // visibilities set below start from the layout's own values, not from another order's
            // row.
            View view = getLayoutInflater().inflate(R.layout.order_item, null);
            OrderViewHolder viewHolder = new OrderViewHolder(view);
            view.setTag(viewHolder);

            final Order order = orders.get(position);
            viewHolder.orderNoView.setText(getResources().getString(R.string.order_no) + order.getORDER_TRADE_NO());
            // The price text is "价格: ￥" plus ORDER_PRODUCT_BILL plus "积分"; with a bill of 120 it
            // reads "价格: ￥120积分", 10 characters long.
            SpannableString spannableString = new SpannableString("价格: ￥" + order.getORDER_PRODUCT_BILL() + "积分");
            // The span runs from index 3, the space after the colon, to the end, so only "价格:"
            // keeps the default color; 0xFFFF1E1E is an opaque ARGB red.
            spannableString.setSpan(new ForegroundColorSpan(0xFFFF1E1E), 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.orderNameView.setText(order.getPRODUCT_NAME());
            viewHolder.orderPriceView.setText(spannableString);
            // Status 1 shows the not-confirmed label, 3 the state label and 4 the confirm area;
            // any other status leaves all three as the layout sets them.
            if (order.getORDER_STATUS() == 1) {
                viewHolder.notConfirmView.setVisibility(View.VISIBLE);
            } else if (order.getORDER_STATUS() == 3) {
                viewHolder.orderStateView.setVisibility(View.VISIBLE);
            }else if (order.getORDER_STATUS() == 4) {
                viewHolder.confirmLayout.setVisibility(View.VISIBLE);
            }
            viewHolder.orderTimeView.setText(getResources().getString(R.string.order_time) + order.getORDER_CREATE_TIME());
            // Copied into final locals so the click listener can hand this row's views to the
            // activity fields.
            final View confirmLayoutView = viewHolder.confirmLayout;
            final TextView confirmedTextView = viewHolder.orderStateView;
            final TextView unconfirmedTextView = viewHolder.notConfirmView;
            viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are written before confirmOrder runs because its asynchronous
                    // callback and the token retry paths read them later, not the listener's
                    // locals.
                    selectedOrder = order;
                    confirmLayout = confirmLayoutView;
                    confirmedView = confirmedTextView;
                    unconfirmedView = unconfirmedTextView;
                    confirmOrder(selectedOrder);
                }
            });

            return view;
        }
    }

    // 重试
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Retries with the current pageNo and refresh false, so the result is appended to the
            // orders already listed.
            loadOrders(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // emptyLayout has to exist before setupListView, because the first loadOrders calls
        // showLoading on it.
        emptyLayout = new EmptyLayout(this, orderListView);
        emptyLayout.setErrorButtonClickListener(retryListener);
        // Registers this activity so that refreshToken results come back to onTokenCallback or
        // onTokenFailed.
        mHelper.setOnTokenListener(this);
        setupListView();
        setupLoadingLabels();
    }

    private void setupLoadingLabels() {
        // getLoadingLayoutProxy(true, false) gives the header labels used for pull-down, and
        // (false, true) gives the footer labels used for pull-up.
        ILoadingLayout startLabels = orderListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = orderListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result counts only when it carries data and the login screen did not report a logout;
        // the request that met the expired token is then repeated, chosen by its code as in
        // onTokenCallback.
        if (data != null && resultCode != LoginActivity.RESULT_LOGOUT) {
            if (requestCode == TOKEN_EXPIRED_CODE) {
                loadOrders(pageNo == 0);
            } else {
                confirmOrder(selectedOrder);
            }
        }
    }

    @Override
    public void onTokenCleared() {
    }

    @Override
    public void onTokenCallback(int requestCode) {
        if (requestCode == TOKEN_EXPIRED_CODE){
            // The first page replaces the orders shown, as the pull-down that asked for it would.
            loadOrders(pageNo == 0);
        }else{
            // Any code other than TOKEN_EXPIRED_CODE repeats the confirmation of the order clicked
            // last.
            confirmOrder(selectedOrder);
        }
    }

    @Override
    public void onTokenFailed(int requestCode) {
        // Passes the request code on to gotoLogin; onActivityResult later branches on the same two
        // codes.
        gotoLogin(this, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
