/*
 * Shows a paged list of articles fetched from a server, with pull-down to reload from the first
 * page and pull-up to append the next page. onViewCreated wires the empty/error view and the list,
 * and setupListView starts the first load. loadArticles sends the request; a reply is decrypted,
 * cached on disk and parsed, while a network error falls back to that cached copy. parseArticles
 * adds to the same list object the adapter holds, so a notifyDataSetChanged call shows the new
 * rows. pageNo is state shared by every load and is stepped back when an append brings nothing.
 */
package com.renvevik.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.renvevik.android.R;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.entry.Article;
import com.renvevik.android.entry.ArticleBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.EmptyLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * listView has no assignment in this code; its value comes from the ViewInject annotation on it.
 */
@ContentView(R.layout.fragment_module_zixun)
public class ModuleZiXun extends BaseFragment {
    private static final String TAG = "ModuleZiXun";
    private static final String ARTICLE_URL = "http://www.bookstore.example/article/";
    @ViewInject(R.id.article_listview)
    private PullToRefreshListView   listView;
    private ArticleAdapter          adapter;
    private List<Article>           articles;
    private EmptyLayout     emptyLayout;
    private ImageOptions    imageOptions;
    private String          imageBaseUrl;

    /**
     * Zero-based page index sent with each request: reset to 0 on pull-down, raised on pull-up,
     * and lowered again after an empty or failed append, never below 0.
     */
    private int pageNo = 0;
    /**
     * Sent as the rows parameter, so each page asks for up to 20 articles.
     */
    private int pageSize = 20;

    private String title;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupListView, because the first load in there calls
        // emptyLayout.showLoading.
        emptyLayout = new EmptyLayout(getActivity(), listView);
        emptyLayout.setErrorButtonClickListener(retryClickListener);

        setupListView();
        setupLoadingLabels();
    }

    private void setupLoadingLabels() {
        // The flags (true, false) select only the header, and (false, true) below select only the
        // footer, so pull-down and pull-up get their own labels.
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    private void setupListView() {
        articles = new ArrayList<Article>();
        adapter = new ArticleAdapter(articles);
        listView.setAdapter(adapter);
        // Rows scale each picture with FIT_XY to fill its ImageView.
        imageOptions = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Shows when this pull-down happened, formatted as an abbreviated date and time.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNo = 0;
                // refresh is true here, so parseArticles clears the list before adding page 0 and
                // the old rows are replaced.
                loadArticles(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // pageNo advances before the request is sent, so the request asks for the next
                // page; a failed or empty load steps it back, so the next pull asks again.
                pageNo ++;
                loadArticles(false);
            }
        });
        // The first load appends page 0 to an empty list, which has the same effect as replacing
        // it.
        loadArticles(false);
    }

    private void loadArticles(final boolean refresh){
        emptyLayout.showLoading();
        RequestParams params = new RequestParams(ARTICLE_URL + "loadArticleList");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("pageNo", pageNo + "");
        params.addBodyParameter("rows", pageSize + "");
        params.addHeader("Content-Type",
                "application/json;charset=UTF-8");
        // The cache file name is the MD5 of the request's string form, so a later failure of the
        // same request reads the file saved when it last succeeded.
        final String key = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadBook: url=" + params.toString());
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // fall back to the cached response of the same request
                String json = FileCache.read(cacheDir + File.separator + key);
                if (TextUtils.isEmpty(json)) {
                    emptyLayout.showEmpty();
                    listView.onRefreshComplete();
                    // Only an append steps back; for example, a failed pull-up from page 1 to 2
                    // returns pageNo to 1.
                    if (!refresh && pageNo > 0) {
                        pageNo--;
                    }
                } else {
                    // The cached copy is handled exactly as a fresh reply, with the same refresh
                    // flag.
                    parseArticles(json, refresh);
                }
            }

            // Cancellation takes no action of its own.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                listView.onRefreshComplete();
            }

            public void handleResponse(String result) {
                // A failure in decrypt, write or parse shows the error view.
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    // The decrypted JSON is cached, so the error path can hand the file straight
                    // to parseArticles without decrypting it.
                    FileCache.save(cacheDir, key, json);
                    parseArticles(json, refresh);
                } catch (Exception e) {
                    e.printStackTrace();
                    emptyLayout.showError();
                }

            }
        };
        // The request is sent asynchronously, and its outcome arrives in the callback above.
        x.http().get(
                params,
                callback
        );
    }

    private void parseArticles(String result, boolean isRefresh){
        Gson gson = new Gson();
        ArticleBase articleBase = gson.fromJson(result, new TypeToken<ArticleBase>() {}.getType());
        // A non-zero error code shows the error view and leaves the list as it was.
        if(articleBase.getErrorCode() == 0){
            // The image base URL is taken from the first successful reply only; later values are
            // ignored.
            if(TextUtils.isEmpty(imageBaseUrl)){
                imageBaseUrl = articleBase.getImgBase();
            }
            //视图的更新放在Model之后。
            List<Article> articleList = articleBase.getArticleList();
            // An empty page means there is nothing more to show; for example, a pull-up from page
            // 0 to 1 that returns no rows sets pageNo back to 0.
            if(articleList.size() == 0){
                emptyLayout.showEmpty();
                listView.onRefreshComplete();
                if (!isRefresh && pageNo > 0) {
                    pageNo--;
                }
            } else {
                if(isRefresh){
                    articles.clear();
                }
                // The adapter holds this same list, so notifyDataSetChanged is enough to redraw
                // it.
                articles.addAll(articleList);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        } else {
            emptyLayout.showError();
        }
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry reloads the current pageNo and appends to the rows already shown.
            loadArticles(false);
        }
    };


    /**
     * Binds each Article to a row layout and opens the article's page on tap.
     */
    class ArticleAdapter extends BaseAdapter {
        private List<Article> articles;

        public ArticleAdapter(List<Article> articles) {
            this.articles = articles;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int i) {
            return articles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ArticleViewHolder holder;
            // A row is inflated only when no recycled view is passed in; its child views are
            // stored in a holder kept in the view's tag, so later binds skip findViewById.
            if(convertView == null){
                 holder = new ArticleViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.article_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.content = (TextView) convertView.findViewById(R.id.article_content);
                holder.title = (TextView) convertView.findViewById(R.id.article_title);
                holder.viewCount = (TextView) convertView.findViewById(R.id.viewcount_textview);
                holder.updateTime = (TextView)convertView.findViewById(R.id.update_time);
                convertView.setTag(holder);
            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }
            final Article article = articles.get(i);
            if(TextUtils.isEmpty(article.getPicture())){
                // A recycled row may have had its image hidden, so the visible branch below sets
                // VISIBLE again.
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                // The full image URL is the base from the first reply plus the article's picture
                // path.
                x.image().bind(holder.image, imageBaseUrl + article.getPicture(), imageOptions, null);
            }
            holder.content.setText(article.getSummary());
            holder.title.setText(article.getTitle());
            // The count is turned into a String because setText(int) would treat the number as a
            // resource id.
            holder.viewCount.setText(article.getViewCount() + "");
            holder.updateTime.setText(article.getCreateTime());
            // The listener is set again on each bind, so a recycled row opens the article it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // The page URL is the article base plus the id and ".htm"; for id 42 it ends
                    // in "article/42.htm".
                    intent.putExtra("extra_url", ARTICLE_URL + article.getArticleId() + ".htm");
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's child views, filled once when the row is inflated.
     */
    class ArticleViewHolder {
        private ImageView image;
        private TextView content;
        private TextView title;
        private TextView viewCount;
        private TextView updateTime;
    }
}
