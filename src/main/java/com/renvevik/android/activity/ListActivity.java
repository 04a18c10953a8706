/*
 * Shows one level of a server-side tree of voice files as a paged, pull-to-refresh list, and
 * drives a PlayView that steps through the loaded entries. Pulling down reloads page 0 and
 * replaces the list, and pulling up asks for the next page and appends to it. Both go through
 * loadData, whose success callback fills the one shared files list that the adapter also reads.
 * That callback also stores mp3BaseUrl, which later prefixes play, share and web URLs. Tapping a
 * row opens PlayActivity, WebActivity or another ListActivity one level deeper, depending on the
 * entry's directory flag and interfaceType.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.renvevik.android.R;
import com.renvevik.android.entry.VoiceFile;
import com.renvevik.android.entry.VoiceFileBase;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.widget.EmptyLayout;
import com.renvevik.android.widget.PlayView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_list)
public class ListActivity extends BaseActivity implements PlayView.OnPlayListener {

    private static final String TAG = "ListActivity";
    /**
     * Intent extra keys read in initList and written when opening a nested ListActivity or
     * PlayActivity.
     */
    public static String EXTRA_FILE_ID = "file_id";
    public static String EXTRA_INTERFACE_TYPE = "interface_type";
    public static String EXTRA_VOICE_TITLE = "voice_title";
    @ViewInject(R.id.title_list)
    private TextView titleView;
    @ViewInject(R.id.share)
    private TextView shareView;
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView voiceListView;
    /**
     * Created in onCreate around voiceListView; loadData switches it to loading, and a failed
     * request switches it to the error view.
     */
    private EmptyLayout emptyLayout;
    private ListActivity.VoiceFileAdapter adapter;
    /**
     * The adapter holds this same instance, so changing it and then calling notifyDataSetChanged
     * is how the rows update; reassigning it after initList would leave the adapter on the old
     * list.
     */
    private List<VoiceFile> files;
    /**
     * Taken from the latest successful non-empty page; prefix for FILE_PATH and HTML_PATH.
     */
    private String mp3BaseUrl;
    private int fileId;
    private int interfaceType;
    /**
     * Zero-based page index sent to the server, with rows as the page size.
     */
    private int page = 0;
    private int rows = 20;

    /**
     * Retry from the error view reloads the current page without clearing what is already listed.
     */
    private View.OnClickListener errorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };
    @ViewInject(R.id.playview)
    private PlayView playView;
    /**
     * Index in files of the entry last played; it starts at 0, so share and next work from the
     * first row before anything is played.
     */
    private int currentIndex;
    private boolean isLoaded = false;
    private SharedPreferences preferences;

    @Event(R.id.back)
    private void onBackClick(View view) {
        finish();
    }

    private void initList() {
        Intent intent = getIntent();
        // Both extras default to 0 when absent, so the first entries of BOOK_CATEGORIES and
        // LIST_ENDPOINTS are used.
        fileId = intent.getIntExtra(EXTRA_FILE_ID, 0);
        interfaceType = intent.getIntExtra(EXTRA_INTERFACE_TYPE, 0);
        String voiceTitle = intent.getStringExtra(EXTRA_VOICE_TITLE);
        // With no title extra, the title is looked up by interfaceType, which must therefore be a
        // valid index into BOOK_CATEGORIES.
        if(TextUtils.isEmpty(voiceTitle)){
            titleView.setText(ApiEndpoints.BOOK_CATEGORIES[interfaceType]);
        }else {
            titleView.setText(voiceTitle);
        }

        files = new ArrayList<VoiceFile>();

        adapter = new ListActivity.VoiceFileAdapter(files);
        voiceListView.setAdapter(adapter);
        voiceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // 更新下拉刷新的状态文字
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to the first page; refresh=true makes the success handler clear the list
                // before adding the new rows.
                page = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Appends the next page; after pages 0 and 1 at 20 rows each the list holds 40
                // entries and page 2 is requested.
                page += 1;
                loadData(false);
            }
        });
        // First load asks for page 0 and does not clear anything.
        loadData(false);
    }

    @Event(R.id.share)
    private void onShareClick(View view) {
        // Shares the entry at currentIndex, that is the last one played, or the first row if none
        // has been played.
        VoiceFile voiceFile = files.get(currentIndex);
        if (voiceFile != null) {
            StringBuilder urlBuilder = new StringBuilder();
            // The share link is mp3BaseUrl plus HTML_PATH with query parameters appended; the '?'
            // in the download URL becomes '&' so its parameters join this query instead of opening
            // a second one.
            urlBuilder.append(
                    mp3BaseUrl + voiceFile.getHTML_PATH()).append("?");
            urlBuilder.append("appnotinstall=").append("no");
            urlBuilder.append("&").append("panelText=").append("更多精彩内容请点击下载APP").append("&");
            urlBuilder.append("downloadUrl=").append(ShareUtils.buildDownloadUrl(this).replace("?", "&"));
            String url = "";
            try {
                // Decoded as UTF-8; if the charset lookup fails, url stays empty and the dialog
                // still opens.
                url = URLDecoder.decode(urlBuilder.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ShareUtils.showShareDialog(this, voiceFile.getFILE_NAME(), url, "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
        }
    }

    private void loadData(final boolean refresh) {
        emptyLayout.showLoading();

        // The endpoint path is chosen by interfaceType, so it must also be a valid index into
        // LIST_ENDPOINTS.
        String url = "http://www.books-host.example/" + ApiEndpoints.LIST_ENDPOINTS[interfaceType];

        RequestParams params = new RequestParams(url);

        params.addBodyParameter("fileid", fileId + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("rows", rows + "");

        Log.d(TAG, "loadBook: url=" + params.toString());
        // One cache file per fileid/page/rows combination, named by the MD5 of the parameter
        // string.
        final String cacheKey= MD5.md5(params.toString());
        final String cacheDir=FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseResponse(result);
            }

            public void parseResponse(String response) {
                try {
                    // The body is decrypted before it is cached and parsed; any exception from
                    // decryption, saving or parsing is printed and leaves the list unchanged.
                    String json = BookUtils.decryptJson(response);
                    Log.d(TAG, "onSuccess: +" + json);
                    FileCache.save(cacheDir,cacheKey,json);
                    Gson gson = new Gson();
                    VoiceFileBase voiceFileBase = gson.fromJson(json, new TypeToken<VoiceFileBase>() {
                    }.getType());
                    // Only errorCode 0 touches the list; other codes just reach the playView
                    // hiding below.
                    if (voiceFileBase.getErrorCode() == 0) {

                        List<VoiceFile> pageFiles = voiceFileBase.getFiles();
                        // An empty page, for example from pulling up past the end, stops the
                        // spinner and returns before anything changes, including playView.
                        if (pageFiles.size() == 0) {
                            voiceListView.onRefreshComplete();
                            return;
                        }
                        // Clearing only on refresh is what lets pull-up append.
                        if (refresh) {
                            files.clear();
                        }

                        files.addAll(pageFiles);
                        mp3BaseUrl = voiceFileBase.getMp3Base();
                        if (files == null || files.size() == 0) {
                            return;
                        }
                        // The first entry's directory flag sets the share button: flag 2 shows it
                        // for type 4 and hides it for type 2, and any other case leaves it as it
                        // was.
                        if (files.get(0).getFILE_ISEIRECTORY() == 2) {
                            if (interfaceType == 4) {
                                shareView.setVisibility(View.VISIBLE);
                            } else if (interfaceType == 2) {
                                shareView.setVisibility(View.GONE);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        voiceListView.onRefreshComplete();
                    }
                    // Playback controls are hidden after each reload that gets this far.
                    playView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the error view, whose button calls loadData(false) through
                // errorClickListener.
                emptyLayout.showError();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                voiceListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initList, because loadData calls showLoading right away.
        emptyLayout = new EmptyLayout(this, voiceListView);
        emptyLayout.setErrorButtonClickListener(errorClickListener);
        initList();
        initLoadingLabels();
        // Previous and next presses from PlayView come back to onPrevious and onNext.
        playView.setOnPlayListener(this);
    }

    private void initLoadingLabels() {
        ILoadingLayout startLabels = voiceListView
                .getLoadingLayoutProxy(true, false);// 得到开始刷新的label的对象
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = voiceListView.getLoadingLayoutProxy(false,
                true);// 得到结束刷新的label的对象
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示

    }

    @Override
    public void onPrevious() {
        // Wraps around to the end; with 5 entries, previous from index 0 goes to 4.
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = files.size() - 1;
        }
        playItem(currentIndex);
    }

    @Override
    public void onNext() {
        // Wraps around to the start; with 5 entries, next from index 4 reaches 5 and resets to 0.
        currentIndex++;
        if (currentIndex == files.size()) {
            currentIndex = 0;
        }
        playItem(currentIndex);

    }

    /**
     * Stops the current sound before starting the entry at mp3BaseUrl plus FILE_PATH, then
     * highlights its row; the field is assigned at the end because the parameter shadows it.
     */
    private void playItem(int currentIndex) {
        playView.stopPlay();
        VoiceFile voiceFile = files.get(currentIndex);
        playView.playVoice(mp3BaseUrl + voiceFile.getFILE_PATH(), voiceFile.getFILE_NAME());
        adapter.setSelectedPosition(currentIndex);
        adapter.notifyDataSetChanged();
        this.currentIndex = currentIndex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // flag_play is static, so this resets it for every PlayView before stopping this one.
        PlayView.flag_play = false;
        playView.stopPlay();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.voice_listview)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry comes from the adapter view by position, not from files by index.
        VoiceFile file = (VoiceFile) parent.getItemAtPosition(position);
        int voiceFileIsDir = file.getFILE_ISEIRECTORY();
        // Flag 2 with type 2 opens PlayActivity for this list's own fileId and title, and flag 2
        // with type 4 opens the entry's URL in WebActivity; type 3 never takes either branch.
        if (voiceFileIsDir == 2 && interfaceType != 3) {
            if (interfaceType == 2) {
                Intent intent = new Intent(this, PlayActivity.class);
                intent.putExtra(EXTRA_FILE_ID, fileId);
                intent.putExtra(EXTRA_INTERFACE_TYPE, interfaceType);
                intent.putExtra(EXTRA_VOICE_TITLE, titleView.getText().toString());
                startActivity(intent);
                return;
            } else if (interfaceType == 4) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("extra_url", mp3BaseUrl + file.getFILE_PATH());
                intent.putExtra("minsize", true);
                startActivity(intent);
                return;
            }
        }
        // Directories and unhandled file types open a nested list
        Intent intent = new Intent(this, ListActivity.class);
        // The nested list is keyed by the tapped entry's ID and named after it, and keeps the same
        // interfaceType.
        intent.putExtra(EXTRA_FILE_ID, file.getID());
        intent.putExtra(EXTRA_VOICE_TITLE, file.getFILE_NAME());
        intent.putExtra(EXTRA_INTERFACE_TYPE, interfaceType);
        startActivity(intent);
    }

    /**
     * Reads the activity's files through a shared reference; a selectedPosition of -1 means no row
     * is highlighted.
     */
    class VoiceFileAdapter extends BaseAdapter {

        List<VoiceFile> files;
        private int selectedPosition = -1;

        public VoiceFileAdapter(List<VoiceFile> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, so ids shift when the list is refreshed.
            return position;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Rows are recycled, so each one inflates and looks up its children once, then reuses
            // them through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lv_item, null);

                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.titleText = (TextView) convertView.findViewById(R.id.lv_item_tv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.lv_item_img);
                holder.mp3Text = (TextView) convertView.findViewById(R.id.lv_item_mp3);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.lv_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VoiceFile file = files.get(position);
            holder.titleText.setText(file.getFILE_NAME());
            // Every visual property is set on each call, so a recycled row keeps nothing from the
            // entry it showed before.
            holder.mp3Text.setVisibility(View.GONE);
            // Flag 2 entries hide the arrow; all others show it.
            if (file.getFILE_ISEIRECTORY() == 2) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            // The icon is hidden by default and shown with the video thumbnail only for type 2.
            holder.iconView.setVisibility(View.GONE);
            if (interfaceType == 2) {
                holder.iconView.setImageResource(R.mipmap.video_thum);
                holder.iconView.setVisibility(View.VISIBLE);
            }
            // Resetting to the selector first means a recycled row that was highlighted loses that
            // color unless it is the selected position.
            holder.itemLayout.setBackgroundResource(R.drawable.menu_item_selector);
            if (selectedPosition == position) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.list_story_click));
            }
            return convertView;
        }
    }

    /**
     * Holds the child views of one row, stored on the row with setTag.
     */
    class ViewHolder {
        private TextView titleText;
        private ImageView iconView;
        private TextView mp3Text;
        private View itemLayout;
        private ImageView arrowView;

    }
}
