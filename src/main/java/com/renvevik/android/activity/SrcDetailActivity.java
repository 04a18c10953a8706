/*
 * Loads a book's list of audio items from a server endpoint chosen by the source type in the
 * launching intent, shows them in a pull-to-refresh list, and plays them through PlayView. Control
 * flows from onCreate to loadIfOnline to setupList to loadData; the response callback fills the
 * shared contents list that the adapter, playback and sharing all read. playItem, the row clicks
 * and the PlayView previous/next callbacks move playingIndex, which decides which row shows the
 * playing icon. Paging with pull-down and pull-up is enabled only for source type 3.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.entry.SrcContent;
import com.renvevik.android.entry.SrcList;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.NetworkUtil;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.widget.PlayView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_src_detail)
public class SrcDetailActivity extends BaseActivity implements PlayView.OnPlayListener {
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_SRC_TITLE = "src_title";
    public static final String EXTRA_SHOW_IMG = "show_img";
    private static final String TAG = "SrcDetailActivity";

    /**
     * Caches a row's name and playing-icon views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView nameView;
        private ImageView iconView;
    }

    @ViewInject(R.id.playview)
    private PlayView playView;

    @ViewInject(R.id.infoview)
    private View infoView;

    @ViewInject(R.id.title_tv)
    TextView titleView;

    @ViewInject(R.id.name)
    TextView nameView;

    @ViewInject(R.id.cover)
    ImageView coverView;

    @ViewInject(R.id.voice_listview)
    PullToRefreshListView listView;

    @ViewInject(R.id.error_layout)
    View errorLayout;

    @ViewInject(R.id.content_layout)
    View contentLayout;

    /**
     * Shows the disabled-book cover both while the cover loads and when it fails.
     */
    private ImageOptions imageOptions;
    private List<SrcContent> contents;
    private SrcContent currentContent;
    private String bookImage;
    private String bookName;
    private ContentAdapter contentAdapter;
    /**
     * Prefix joined to each item's FILE_PATH to form the play URL; set from the first successful
     * response only.
     */
    private String mediaBase;
    /**
     * Read from the intent in setupList and used by loadData as an index into
     * ApiEndpoints.DETAIL_ENDPOINTS.
     */
    private int sourceType;
    //上下拉刷新
    private int page = 0;
    private int pageSize = 20;

    /**
     * -1 means nothing has played yet, so no row shows the icon.
     */
    private int playingIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.book_disable_cover)
                .setFailureDrawableId(R.mipmap.book_disable_cover)
                .build();
        // PlayView reports previous and next presses back to onPrevious and onNext.
        playView.setOnPlayListener(this);

        //传递过来的标题
        String title = getIntent().getStringExtra(EXTRA_SRC_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        loadIfOnline();
    }

    /**
     * 检查网络连接，如果可用则加载数据
     */
    private void loadIfOnline() {
        // With no network, the error layout replaces the content; the retry button calls this
        // method again.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            setupList();
        } else {
            //错误页
            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * setup列表数据
     */
    private void setupList() {
        // A fresh list and adapter are built on each call, so a retry starts from an empty list.
        Intent intent = getIntent();
        contents = new ArrayList<SrcContent>();
        contentAdapter = new ContentAdapter(contents);
        listView.setAdapter(contentAdapter);
        //获取每本书来源
        sourceType = intent.getIntExtra(ModuleBFragment.bookTypeExtra, 0);
        // When the show_img extra is true, the book info header is hidden.
        boolean showImage = intent.getBooleanExtra(EXTRA_SHOW_IMG, false);
        if (showImage) {
            infoView.setVisibility(View.GONE);
        }

        // Only source type 3 pages its results. Pull-down reloads page 0 and replaces the list;
        // pull-up loads the next page and appends it.
        if (sourceType == 3) {
            setupLoadingLabels();
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(SrcDetailActivity.this, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    page = 0;
                    loadData(true);
                    Log.d(TAG, "onPullDownToRefresh: 下拉");
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    Log.d(TAG, "onPullUpToRefresh: 上拉");
                    page++;
                    loadData(false);
                }
            });
        } else {
            // Other source types load everything in one request, so pulling is turned off.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // The first load asks for page 0 without clearing, which is enough since the list is new.
        loadData(false);
    }

    @Event(R.id.back_btn)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.btn_retrive)
    private void onRetryClick(View v) {
        loadIfOnline();
    }

    @Event(R.id.share_btn)
    private void onShareClick(View v) {
        // Nothing is shared before any items have loaded. If nothing has played yet, the first
        // item's name is used as the title.
        if (contents == null || contents.isEmpty()) {
            return;
        }
        if (currentContent == null) {
            currentContent = contents.get(0);
        }
        String title = currentContent.getFILE_NAME();
        if (!TextUtils.isEmpty(title)) {
            ShareUtils.showShareDialog(this, title, ShareUtils.buildDownloadUrl(x.app()), bookImage);
        }
    }

    private void loadData(final boolean refresh) {
        // A missing book id becomes 0. For type 3 on page 2, the body carries fileid, page=2 and
        // rows=20; other types send only bookid.
        int bookId = getIntent().getIntExtra(EXTRA_BOOK_ID, 0);
        String baseUrl = "http://www.study-books.example/" + ApiEndpoints.DETAIL_ENDPOINTS[sourceType];
        RequestParams params = new RequestParams(baseUrl);
        if (sourceType == 3) {
            params.addBodyParameter("fileid", "" + bookId);
            params.addBodyParameter("page", ""+page);
            params.addBodyParameter("rows", ""+pageSize);

        } else {
            params.addBodyParameter("bookid", "" + bookId);
        }
        Log.d(TAG, "loadData: url=" + params.toString());
        // The cache key is the MD5 of the full params string, so each page gets its own cache
        // entry.
        final String key = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                try {
                    // The decrypted JSON is cached before parsing, so the file is written even
                    // when parsing later fails.
                    String json = BookUtils.decryptJson(result);
                    FileCache.save(cacheDir, key, json);
                    Log.d(TAG, "onSuccess: +" + json);
                    //替换为SrcList的Mp3AndHtmlBase和Mp3List
                    String jsonformat = json.replace("mp3Base", "mp3AndHtmlBase").replace("files", "mp3List");

                    Gson gson = new Gson();
                    SrcList srcList = gson.fromJson(jsonformat, new TypeToken<SrcList>() {
                    }.getType());
                    // errorCode 0 means success; any other code shows the server's errorInfo as a
                    // toast.
                    if (srcList != null && srcList.getErrorCode() == 0) {
                        bookImage = srcList.getBOOK_IMAGE();
                        bookName = srcList.getBOOK_NAME();
                        bindHeader();
                        // Later pages do not overwrite the media base taken from the first
                        // response.
                        if (TextUtils.isEmpty(mediaBase)) {
                            mediaBase = srcList.getMp3AndHtmlBase();
                        }
                        List<SrcContent> newContent = srcList.getMp3List();
                        // A pull-down clears the old items first; pull-ups and the first load only
                        // append.
                        if (refresh) {
                            contents.clear();
                        }
                        contents.addAll(newContent);
                        contentAdapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    } else {
                        Toast.makeText(SrcDetailActivity.this, srcList.getErrorInfo(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SrcDetailActivity.this, R.string.error_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * The proxy flags select the header (pull-down) and then the footer (pull-up) so each gets its
     * own labels.
     */
    private void setupLoadingLabels() {
        // 设置下拉加载文本
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开加载");

        // 设置上拉刷新文本
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("松开加载");
    }

    @Override
    public void onPrevious() {
        // At index 0 nothing happens, so there is no wrap back from the first item. From -1, the
        // index becomes -2 and wraps to the last item, so with 5 items it goes to 4.
        if (contents == null || contents.size() == 0 || playingIndex == 0) {
            return;
        }
        playingIndex--;
        if (playingIndex < 0) {
            playingIndex = contents.size() - 1;
        }

        playItem(playingIndex, false);
    }

    @Override
    public void onNext() {
        if (contents == null || contents.size() == 0) {
            return;
        }
        // An index past the end, which can happen after a refresh shortens the list, stops here.
        // From the last item, with 5 items, index 4 becomes 5 and wraps to 0, and from -1 play
        // starts at 0.
        if (playingIndex >= contents.size()) {
            return;
        }
        playingIndex++;
        if (playingIndex == contents.size()) {
            playingIndex = 0;//重新循环列表
        }
        // false forces a restart even when the index has not changed, as with a one-item list.
        playItem(playingIndex, false);
    }

    /**
     * Wraps the activity's own contents list, so notifyDataSetChanged after changing that list is
     * enough to refresh the rows.
     */
    class ContentAdapter extends BaseAdapter {
        List<SrcContent> items;

        public ContentAdapter(List<SrcContent> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.src_list_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.menu_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.playing_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SrcContent content = items.get(position);
            holder.nameView.setText(content.getFILE_NAME());
            // Only the row at playingIndex shows the icon; recycled rows must hide it again
            // explicitly.
            if (playingIndex != position) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
            }
            final View icon = holder.iconView;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true makes a tap on the row already playing do nothing; playItem's
                    // notifyDataSetChanged then moves the icon to this row.
                    playItem(position, true);
                    icon.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }
    }

    private void playItem(int position, boolean keepIfPlaying) {
        // Row taps pass true and are ignored when the row is already playing; previous and next
        // pass false and always restart.
        if (playingIndex == position && keepIfPlaying) {
            return;
        }
        // Out-of-range positions are ignored. Otherwise the player is stopped and reset before the
        // new URL, the media base plus FILE_PATH, is played.
        if (position < contents.size()) {
            playView.stopPlay();
            playView.init();
            currentContent = contents.get(position);
            playView.playVoice(mediaBase + currentContent.getFILE_PATH(), currentContent.getFILE_NAME());
            playingIndex = position;
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header from the latest response's book name and cover URL.
     */
    private void bindHeader() {
        nameView.setText(bookName);
        x.image().bind(coverView, bookImage, imageOptions, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static flag_play before stopping, so no playback state outlives this
        // screen.
        PlayView.flag_play = false;
        playView.stopPlay();
    }
}
