/*
 * Plays a single video in a floating window over a preview image and also holds code for a paged,
 * pull-to-refresh list of voice files. onCreate sizes the player to the screen, loads the
 * thumbnail and starts playback at once; the player's finish callback closes the activity.
 * initList reads the file id and endpoint index from the intent, binds the adapter and wires both
 * pull gestures to loadFiles. loadFiles fetches a page, decrypts and caches the JSON, then merges
 * the files into the list the adapter shares. selectItem marks one row as current through
 * currentIndex, which getView reads.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.renvevik.android.R;
import com.renvevik.android.entry.VoiceFile;
import com.renvevik.android.entry.VoiceFileBase;
import com.renvevik.android.fragment.BookDianXPageDrawFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.EmptyLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FloatActivity extends Activity {

    private static final String TAG = "FloatActivity";
    public static final String VIDEO_NAME = "video_name";
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_HTML_URL = "video_html_url";

    private String bookTitle;
    /**
     * Sent as the "fileid" body parameter of every list request.
     */
    private int fileId;
    /**
     * Backs VoiceFileAdapter directly, because the adapter keeps this same list reference rather
     * than a copy.
     */
    private List<VoiceFile> voiceFiles;
    /**
     * Prefix for each file's HTML path; taken from the first response that carries a non-empty
     * value and then kept.
     */
    private String mp3Base;

    private VoiceFileAdapter adapter;
    private PullToRefreshListView listView;
    private EmptyLayout emptyLayout;


    /**
     * Zero-based page number sent with each request; pull-down resets it to 0 and pull-up advances
     * it.
     */
    private int page = 0;
    /**
     * Index into ApiEndpoints.LIST_ENDPOINTS that picks the request path.
     */
    private int categoryIndex;
    /**
     * Position of the selected row; -1 means nothing is selected yet, which lets the first page
     * auto-select row 0.
     */
    private int currentIndex = -1;


    /**
     * Rows asked for per request, sent as "rows".
     */
    private int pageSize = 6000;
    private TextView titleText;
    private VoiceFile currentFile;
    private String htmlUrl;
    private String playUrl;


    private JCVideoPlayerStandard videoPlayer;
    /**
     * Retries with the current page and refresh false, so a successful retry appends to the list
     * rather than replacing it.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadFiles(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_float);
        Intent intent = getIntent();
        TextView backgroundView = (TextView) findViewById(R.id.layout_bg);

        // The bitmap is a static shared with the fragment; it is used only if present, and
        // onDestroy recycles and clears it.
        if (BookDianXPageDrawFragment.previewBitmap != null)
            backgroundView.setBackgroundDrawable(new BitmapDrawable(BookDianXPageDrawFragment.previewBitmap));

        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.videocontroller);

        // Sizes the player to 90% of screen width; for a 1080-pixel width this gives (int) 972.0 =
        // 972.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (MainActivity.screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Overrides the WRAP_CONTENT height from the constructor with 40% of screen height, e.g.
        // 1920 gives 768.
        params.height = (int) (MainActivity.screenHeight * 0.4);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoPlayer.setLayoutParams(params);

        // When the player reports it has finished, the whole activity closes with it.
        videoPlayer.setOnfinishListener(new JCVideoPlayerStandard.OnfinishListener() {
            @Override
            public void finish() {
                FloatActivity.this.finish();
            }
        });
        String url = intent.getStringExtra("extra_url");

        videoPlayer.setShowClose(true);
        videoPlayer.setUp(url, 0, "");
        // The video URL itself is also handed to Picasso as the thumbnail source.
        Picasso.with(this).load(url).into(videoPlayer.thumbImageView);
        // Simulating a tap on the start button begins playback without user input.
        videoPlayer.startButton.performClick();

        // A static field, so landscape applies to fullscreen switches of every player in the
        // process from here on.
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    }

    private void initPullLabels() {
        // The (true, false) proxy addresses only the header shown on pull-down; the (false, true)
        // proxy below addresses only the footer.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开加载");


        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("松开加载");


    }

    private void initList() {
        Intent intent = getIntent();


        fileId = intent.getIntExtra(ListActivity.EXTRA_FILE_ID, 0);
        categoryIndex = intent.getIntExtra(ListActivity.EXTRA_INTERFACE_TYPE, 0);

        String title = intent.getStringExtra(ListActivity.EXTRA_VOICE_TITLE);
        if (title != null)
            titleText.setText(title);
        voiceFiles = new ArrayList<>();


        adapter = new VoiceFileAdapter(voiceFiles);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(FloatActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Resetting the page before loading with refresh true makes the first page replace
                // the list instead of appending to it.
                page = 0;
                loadFiles(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Incremented before the request so the next page is fetched and appended.
                page++;
                loadFiles(false);

            }
        });
        loadFiles(false);

    }

    private void loadFiles(boolean refresh) {


        // The loading state is shown before the request and replaced only by showError in onError.
        emptyLayout.showLoading();
        // categoryIndex indexes ApiEndpoints.LIST_ENDPOINTS directly; an extra outside the array range
        // throws here, and the default of 0 picks the first path.
        RequestParams params = new RequestParams("http://www.publisher.example/" + ApiEndpoints.LIST_ENDPOINTS[categoryIndex]);
        // All three values go in as strings built by concatenation.
        params.addBodyParameter("fileid", "" + fileId);
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + pageSize);

        Log.d(TAG, "loadBook: url=" + params.toString());

        // Hashing the full request string gives each endpoint, file id, page and row count
        // combination its own cache file name.
        final String key = MD5.md5(params.toString());

        final String dirName = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                try {
                    // The body is decrypted before caching, so the cache holds the plain JSON that
                    // is then parsed.
                    result = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + result);
                    FileCache.save(dirName, key, result);
                    Gson gson = new Gson();
                    VoiceFileBase response = gson.fromJson(result, new TypeToken<VoiceFileBase>() {
                    }.getType());
                    if (response.getErrorCode() == 0) {
                        List<VoiceFile> list = response.getFiles();
                        // An empty page only stops the refresh indicator and returns, leaving the
                        // list, page number and selection untouched.
                        if (list.size() == 0) {
                            listView.onRefreshComplete();
                            return;
                        }
                        // Clearing happens only after a non-empty page has arrived, so a pull-down
                        // that returns nothing keeps the old rows.
                        if (refresh) {
                            voiceFiles.clear();
                        }
                        voiceFiles.addAll(list);
                        if (TextUtils.isEmpty(mp3Base)) {
                            mp3Base = response.getMp3Base();
                        }
                        if (voiceFiles != null && voiceFiles.size() != 0) {
                            // Auto-selection happens once: on the first page and only while
                            // currentIndex is still -1.
                            if (page == 0 && currentIndex < 0) {
                                selectItem(0, false);
                            }

                            // Called after the merge so the adapter, which shares voiceFiles,
                            // redraws the new rows.
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                        }
                    }
                } catch (Exception e) {
                    // Any decrypt, parse or null failure is printed and swallowed; the list and
                    // loading state stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the error state; retryListener reloads the current page.
                emptyLayout.showError();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }


    private void selectItem(int position, boolean isLoading) {
        // Returns early only when all three hold: the position is past the list end, no load is
        // flagged, and the row is already current.
        if (position >= voiceFiles.size() && !isLoading && currentIndex == position) {
            return;
        }
        currentFile = voiceFiles.get(position);


        // Joins the base from the first response with the file's relative HTML path.
        htmlUrl = mp3Base + currentFile.getHTML_PATH();

        // Set before notifyDataSetChanged so getView sees the new current row and swaps the icons.
        currentIndex = position;


        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Zero resource ids suppress the transition animation when the activity leaves the
        // foreground.
        overridePendingTransition(0,0);
        Log.d("JCVideoPlayer", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("JCVideoPlayer", "onStop: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled and nulled here so later screens do not reuse a bitmap whose pixels were freed.
        if (BookDianXPageDrawFragment.previewBitmap != null) {
            BookDianXPageDrawFragment.previewBitmap.recycle();
            BookDianXPageDrawFragment.previewBitmap = null;
        }
        Log.d(TAG, "onDestroy: ");
        // Frees the player resources held by the video library.
        JCVideoPlayer.releaseAllVideos();


    }


    /**
     * Renders voiceFiles rows, marking the row at currentIndex with a different icon.
     */
    class VoiceFileAdapter extends BaseAdapter {

        List<VoiceFile> files;

        public VoiceFileAdapter(List<VoiceFile> voiceFiles) {
            files = voiceFiles;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so an id changes when rows are inserted before it.
            return i;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // Inflates once per new row and caches its child views in a ViewHolder tag; recycled
            // rows reuse them without findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.video_list_item, null);
                viewHolder.nameView = (TextView) view.findViewById(R.id.menu_name);
                viewHolder.tagView = (ImageView) view.findViewById(R.id.video_tag);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            VoiceFile file = files.get(position);

            viewHolder.nameView.setText(file.getFILE_NAME());

            // Both branches set an icon, so a recycled row never keeps the previous row's mark.
            if (currentIndex == position) {

                Log.d(TAG, "getView: mCurrentIndex == position");
                viewHolder.tagView.setBackgroundResource(R.mipmap.icon_zhengzaidu_nor);
            } else {
                viewHolder.tagView.setBackgroundResource(R.mipmap.icon_weidu_nor);
            }
            // Rebound on every call because a recycled view may now show a different position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem(position, false);
                }
            });
            return view;


        }
    }


    /**
     * Holds a row's name and icon views so getView can reach them through the view tag.
     */
    class ViewHolder {
        private TextView nameView;
        private ImageView tagView;
    }


}
