/*
 * Shows a media player above a paged, pull-to-refresh list of files fetched from a server, and
 * plays whichever file is chosen. loadVideoList requests one page, decrypts and caches the JSON,
 * and merges the files into voiceFiles. voiceFiles is the same list the adapter draws from. The
 * first successful page autoplays item 0, and tapping a row plays that row through playVideo.
 * playVideo also sets htmlUrl and shareTitle, which onShareClick reads. currentIndex records the
 * playing row so the adapter can mark it, and mp3Base, taken from the first response that supplies
 * it, prefixes every file's paths.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.widget.EmptyLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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
 * onCreate uses the injected views right after super.onCreate, so videoPlayer, videoTitle and
 * videoListView must already be bound by then.
 */
@ContentView(R.layout.activity_play)
public class PlayActivity extends BaseActivity {

    private static final String TAG = "PlayActivity";

    public static final String VIDEO_URL_EXTRA = "video_url";
    public static final String VIDEO_HTML_URL_EXTRA = "video_html_url";
    public static final String VIDEO_NAME_EXTRA = "video_name";

    @ViewInject(R.id.videocontroller)
    private JCVideoPlayerStandard videoPlayer;

    @ViewInject(R.id.video_title)
    private TextView videoTitle;

    @ViewInject(R.id.video_listview)
    private PullToRefreshListView videoListView;

    /**
     * htmlUrl and shareTitle are null until playVideo first runs. mp3Base stays empty until a
     * successful, non-empty page is parsed.
     */
    private VoiceFile currentFile;
    private String videoUrl;
    private List<VoiceFile> voiceFiles;
    private String mp3Base;
    private String htmlUrl;
    private String shareTitle;

    /**
     * page is zero-based and is sent as "page". pageSize is sent as "rows". bookIndex indexes
     * ApiEndpoints.LIST_ENDPOINTS, so it must lie within that array.
     */
    private int fileId, bookIndex, page = 0, pageSize = 20;
    private EmptyLayout emptyLayout;
    private VideoListAdapter adapter;
    /**
     * -1 means nothing has played yet. The first successful load depends on this value to trigger
     * autoplay.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity starts in the shorter portrait layout.
        setPlayerLayout(true);

        // When the player reports that it has finished, the whole activity closes.
        videoPlayer.setOnfinishListener(new JCVideoPlayerStandard.OnfinishListener() {
            @Override
            public void finish() {
                PlayActivity.this.finish();
            }
        });
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // emptyLayout must exist before initData runs, because loadVideoList calls
        // emptyLayout.showLoading immediately.
        emptyLayout = new EmptyLayout(this, videoListView);
        emptyLayout.setErrorButtonClickListener(errorClickListener);
        videoPlayer.rigthClose.setVisibility(View.GONE);
        initData();
        initRefreshLabels();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only portrait and landscape change the layout. Any other orientation value leaves the
		// player as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPlayerLayout(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setPlayerLayout(false);
		}
	}
    
	private void setPlayerLayout(boolean toSmall) {
		// In landscape the player fills the height. In portrait it takes 40% of the screen height,
		// e.g. 1920 px gives 768 px.
		int playerHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
		if (toSmall) {
			playerHeight = (int) (MainActivity.screenHeight * 0.4);
		}

		// The width always matches the parent, and only the height depends on orientation.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);

		videoPlayer.setLayoutParams(layoutParams);
	}

    private void initRefreshLabels() {
        // The proxy with (true, false) covers only the pull-down header. The later proxy with
        // (false, true) covers only the pull-up footer.
        ILoadingLayout startLabels = videoListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = videoListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    @Event(R.id.share)
    private void onShareClick(View view) {
        // The share text is htmlUrl followed by query parameters. The download URL's own '?'
        // becomes '&', so its parameters join the outer query. For example, "d?x=1" becomes
        // "...&downloadUrl=d&x=1".
        StringBuilder paramsBuffer =  new StringBuilder();
        paramsBuffer.append(htmlUrl).append("?").append("appnotinstall=").append("no");
        paramsBuffer.append("&").append("panelText=").append("更多精彩内容请点击下载APP").append("&");
        paramsBuffer.append("downloadUrl=").append(ShareUtils.buildDownloadUrl(this).replace("?", "&"));
        // If decoding throws, the share content stays empty.
        String content = "";
        try {
            content = URLDecoder.decode(paramsBuffer.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ShareUtils.showShareDialog(this, shareTitle, content, "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra defaults to 0.
        fileId = intent.getIntExtra(ListActivity.EXTRA_FILE_ID, 0);
        bookIndex = intent.getIntExtra(ListActivity.EXTRA_INTERFACE_TYPE, 0);

        String voiceTitle = intent.getStringExtra(ListActivity.EXTRA_VOICE_TITLE);
        if (voiceTitle != null) {
            videoTitle.setText(voiceTitle);
        }
        voiceFiles = new ArrayList<>();
        adapter = new VideoListAdapter(voiceFiles);
        videoListView.setAdapter(adapter);
        // OnRefreshListener2 gives pulling down and pulling up separate callbacks.
        videoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(PlayActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down restarts at page 0 with isRefresh true, so the results replace the
                // list instead of being appended.
                page = 0;
                loadVideoList(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // A pull-up asks for the next page, and the results are appended.
                page++;
                loadVideoList(false);
            }
        });
        // The first load is page 0 with isRefresh false. The list is still empty, so appending has
        // the same effect as replacing.
        loadVideoList(false);
    }

    // 加载文件列表
    private void loadVideoList(final boolean isRefresh) {
        emptyLayout.showLoading();
        RequestParams params = new RequestParams("http://www.bookserver.example/" + ApiEndpoints.LIST_ENDPOINTS[bookIndex]);
        params.addBodyParameter("fileid", "" + fileId);
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + pageSize);
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache key is the MD5 of the request's string form, the same string logged above.
        // Each request's decrypted JSON is saved in the "json" cache directory under its own key.
        final String md5Key = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseResponse(result);
            }

            // Decryption or parsing exceptions are caught and printed here. onFinished still runs
            // afterwards and ends the refresh animation.
            public void parseResponse(String result) {
                try {
                    String decryptJson = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + decryptJson);
                    FileCache.save(cacheDir, md5Key, decryptJson);
                    Gson gson = new Gson();
                    VoiceFileBase fileBase = gson.fromJson(decryptJson, new TypeToken<VoiceFileBase>() {
                    }.getType());
                    // Only errorCode 0 counts as success. Any other code shows the error layout
                    // and leaves the list unchanged.
                    if (fileBase.getErrorCode() == 0) {
                        List<VoiceFile> tempList = fileBase.getFiles();
                        // An empty page only stops the refresh and changes nothing. A pull-up past
                        // the last page therefore adds no rows.
                        if (tempList.size() == 0) {
                            videoListView.onRefreshComplete();
                            return;
                        }
                        if (isRefresh) {
                            voiceFiles.clear();
                        }
                        voiceFiles.addAll(tempList);
                        // mp3Base is set once, and later pages never replace it.
                        if (TextUtils.isEmpty(mp3Base)) {
                            mp3Base = fileBase.getMp3Base();
                        }
                    } else {
                        emptyLayout.showError();
                        return;
                    }
                    if (voiceFiles == null || voiceFiles.size() == 0) {
                        return;
                    }

                    // Autoplay happens only for page 0 while nothing has played. After a pull-down
                    // refresh currentIndex is already set, so playback is not restarted.
                    if (page == 0 && currentIndex < 0) {
                        playVideo(0, false);
                    }
                    adapter.notifyDataSetChanged();
                    videoListView.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                emptyLayout.showError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                videoListView.onRefreshComplete();
            }
        });
    }

    /**
     * An index at or past the list size is ignored. Calling again with the playing index and force
     * false does nothing: for example, tapping the playing row 2 sets index 2 equal to
     * currentIndex 2, so the method returns early.
     */
    private void playVideo(int index, boolean force) {
        if (index >= voiceFiles.size() || (!force && currentIndex == index)) {
            return;
        }
        currentFile = voiceFiles.get(index);
        // mp3Base and the file's paths are joined without a separator. Given base "B" and path
        // "P", the result is "BP", so any slash must already be in one of them.
        htmlUrl = mp3Base + currentFile.getHTML_PATH();
        shareTitle = currentFile.getFILE_NAME();
        String url = mp3Base + currentFile.getFILE_PATH();
        videoPlayer.setUp(url, 0, "");
        // The thumbnail is requested from the same URL as the media itself.
        Picasso.with(this).load(url).into(videoPlayer.thumbImageView);
        // A simulated tap on the player's start button begins playback with no user action.
        videoPlayer.startButton.performClick();
        currentIndex = index;
        // Refreshing the adapter moves the playing marker to the new row.
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter holds the same list instance as voiceFiles. Any change to voiceFiles appears
     * after notifyDataSetChanged.
     */
    class VideoListAdapter extends BaseAdapter {
        List<VoiceFile> videos;

        public VideoListAdapter(List<VoiceFile> videos) {
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row view is inflated only when there is none to recycle. A recycled view
            // brings its holder back through its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.video_list_item, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.menu_name);
                viewHolder.tagView = (ImageView) convertView.findViewById(R.id.video_tag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VoiceFile video = videos.get(position);
            viewHolder.titleView.setText(video.getFILE_NAME());
            // Both branches set the background, because a recycled view would otherwise keep the
            // previous row's icon.
            if (currentIndex == position) {
                Log.d(TAG, "getView: mCurrentIndex == position");
                viewHolder.tagView.setBackgroundResource(R.mipmap.icon_zhengzaidu_nor);
            } else {
                viewHolder.tagView.setBackgroundResource(R.mipmap.icon_weidu_nor);
            }
            // The click listener is replaced on every bind, so a recycled view plays the position
            // it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(position, false);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        private TextView titleView;
        private ImageView tagView;
    }

    private View.OnClickListener errorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retry repeats the current page in append mode.
            loadVideoList(false);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground.
        videoPlayer.onStatePause();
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
        Log.d(TAG, "onDestroy: ");
        // All players are released when the activity is destroyed.
        JCVideoPlayer.releaseAllVideos();
    }
}
