/*
 * Shows, page by page, the users recommended by the current user in a pull-to-refresh list.
 * Pulling down reloads page 0 and replaces the rows, while pulling up asks for the next page and
 * appends it. Each request is signed with an MD5 over channel, time, page number and page size and
 * sent with the session cookie. The decrypted reply is written to a file cache before it is
 * parsed. Error code 10 refreshes the token: on success it reloads, and on failure it opens login
 * with request code 220, whose non-logout result reloads again.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.renvevik.android.entry.Recommend;
import com.renvevik.android.entry.RecommendUser;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows the users recommended by the current user
 */
@ContentView(R.layout.activity_score_detail)
public class RecommendDetailActivity extends BaseActivity implements TokenHelper.TokenListener {
    private static final String TAG = "RecommendDetailActivity";
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.title_guess)
    private TextView guessTitle;
    private EmptyLayout emptyLayout;

    /**
     * Zero-based page index sent to the server; pull-down resets it and pull-up increments it.
     */
    private int pageNo = 0;
    /**
     * Fixed page size, which is also part of the signed string.
     */
    private int pageSize = 50;
    /**
     * Read only in getView; while it is false each row hides its avatar and shows the recommended
     * user's name.
     */
    private boolean hideNames = false;
    private List<RecommendUser> users;
    private RecommendUserAdapter userAdapter;
    /**
     * The retry button on the error view reloads the current pageNo in append mode.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadRecommendUsers(false);
        }
    };
    private TokenHelper tokenManager;
    private int pendingCount;
    private boolean loading = false;

    @Event(value = R.id.btn_left)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Must run after emptyLayout is created, because the first load at its end calls
     * emptyLayout.showLoading.
     */
    private void initList() {
        users = new ArrayList<>();
        userAdapter = new RecommendUserAdapter(users);
        listView.setAdapter(userAdapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //更新时间
                String label = DateUtils.formatDateTime(RecommendDetailActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Resetting to page 0 with refresh true lets the reply replace the rows rather
                // than append to them.
                pageNo = 0;
                loadRecommendUsers(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Incremented before the request; the empty-page branch undoes this if the page is
                // past the end.
                pageNo++;
                loadRecommendUsers(false);
            }
        });

        // First load: page 0 in append mode into the still-empty list.
        loadRecommendUsers(false);
    }

    /**
     * @param refresh true表示刷新数据，直接替换当前列表
     */
    private void loadRecommendUsers(final boolean refresh) {
        emptyLayout.showLoading();

        // Signed string example for the first page: "<channel>|<cTime>|0|50".
        String cTime = System.currentTimeMillis() + "";
        //拼接加密的参数
        String signs = getResources().getString(R.string.suny_channel)
                + "|" + cTime + "|" + pageNo + "|" + pageSize;
        String sign = MD5.md5(signs);
        RequestParams params = new RequestParams("https://www.service.example/applicationuser/v2/loadUserRecommendUsers");

        //拼接参数
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("pageNo", "" + pageNo);
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("sign", sign);

        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        Log.d(TAG, "loadBook: url=" + params.toString());

        //缓存
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onResponse(s);
            }

            public void onResponse(String jsonResp) {
                try {
                    jsonResp = BookUtils.decryptJson(jsonResp);
                    Log.d(TAG, "onSuccess: +" + jsonResp);
                    //写入缓存
                    FileCache.save(cacheDir, cacheKey, jsonResp);

                    Gson gson = new Gson();
                    Recommend recommend = gson.fromJson(jsonResp, new TypeToken<Recommend>() {
                    }.getType());
                    switch (recommend.getErrorCode()) {
                        case 0:
                            // 解析Json数据
                            List<RecommendUser> pageUsers = recommend.getUsers();
                            // For example, a pull-up moves pageNo from 2 to 3; an empty reply sets
                            // it back to 2, so the next pull-up asks for page 3 again. The empty
                            // view is shown even if earlier pages are already listed.
                            if (pageUsers.size() == 0) {
                                // A pull-up past the end asks that page again next time.
                                if (!refresh && pageNo > 0) {
                                    pageNo--;
                                }
                                emptyLayout.showEmpty();
                                listView.onRefreshComplete();
                                return;
                            }

                            // The clear happens only after a non-empty page arrives, so an empty
                            // or failed refresh keeps the old rows.
                            if (refresh) {
                                users.clear();
                            }
                            users.addAll(pageUsers);
                            userAdapter.notifyDataSetChanged();
                            listView.onRefreshComplete();

                            break;
                        case 10:
                            // When the refresh succeeds, onTokenCallback reloads the same pageNo
                            // in append mode.
                            tokenManager.refreshToken(0, RecommendDetailActivity.this);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Shows the error view, whose button runs retryListener.
                emptyLayout.showError();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty layout wraps the list view and has to exist before initList triggers the first
        // load.
        emptyLayout = new EmptyLayout(this, listView);
        emptyLayout.setErrorButtonClickListener(retryListener);
        guessTitle.setText(getResources().getString(R.string.shared_person));
        // The layout is ScoreDetailActivity's: this screen shows its own back button and title.
        findViewById(R.id.go_back).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
        tokenManager = TokenHelper.getInstance();
        // Routes this helper's refresh results to onTokenCallback and onTokenFailed below.
        tokenManager.setOnTokenListener(this);
        initList();
        setupLabels();
    }

    /**
     * (true, false) picks the pull-down header labels and (false, true) the pull-up footer labels.
     */
    private void setupLabels() {
        // 设置下拉刷新文本
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示

        // 设置上拉刷新文本
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");//刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");//刷新时
        endLabels.setReleaseLabel("松开加载");//上拉达到一定距离时，显示的提示
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data returns here, so coming back from login without an intent does not
        // reload.
        if (data == null) return;
        switch (requestCode) {
            case 220://登录页面返回
                // Any result other than RESULT_LOGOUT counts as a completed login and reloads the
                // current page.
                if (resultCode != LoginActivity.RESULT_LOGOUT) {
                    loadRecommendUsers(false);
                }
                break;
        }
    }

    //===============================登录回调=============================================

    @Override
    public void onTokenCallback(int requestCode) {
        loadRecommendUsers(false);
    }

    @Override
    public void onTokenFailed(int requestCode) {
        // The login result arrives in onActivityResult under request code 220.
        startActivityForResult(new Intent(RecommendDetailActivity.this, LoginActivity.class), 220);
    }

    @Override
    public void onTokenCleared() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event(value = R.id.lv_recommend_user, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    class UserItemViewHolder {
        private ImageView avatarImage;
        private TextView nameText;
        private View itemView;
    }

    /**
     * Holds the same list instance as the activity's users field, so clearing or adding there and
     * then calling notifyDataSetChanged updates this adapter.
     */
    class RecommendUserAdapter extends BaseAdapter {
        List<RecommendUser> users;
        private int selectedPosition = -1;

        public RecommendUserAdapter(List<RecommendUser> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UserItemViewHolder holder;
            if (convertView == null) {
                holder = new UserItemViewHolder();
                // The holder caches the row's views in the view's tag, so recycled rows skip the
                // findViewById lookups.
                convertView = getLayoutInflater().inflate(R.layout.lv_item, null);
                holder.itemView = convertView.findViewById(R.id.item_layout);
                holder.nameText = (TextView) convertView.findViewById(R.id.lv_item_tv);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.lv_item_img);
                convertView.setTag(holder);
            } else {
                holder = (UserItemViewHolder) convertView.getTag();
            }
            RecommendUser item = users.get(position);
            // This is the only place a row is bound; with hideNames false, which is its only value
            // here, the avatar is hidden and TO_NAME is shown.
            if (!hideNames) {
                holder.avatarImage.setVisibility(View.GONE);
                holder.nameText.setText(item.getTO_NAME());
            }

            return convertView;
        }
    }


}
