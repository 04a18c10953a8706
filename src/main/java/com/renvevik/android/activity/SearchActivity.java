/*
 * Searches audio files by keyword and lists the results in pages that can be reloaded by pulling
 * down or extended by pulling up. A search starts from the search button or from the keyboard's
 * search or Enter action; it resets to page 0 and replaces the list, and later pages are appended.
 * Each response is decrypted, cached to a file named from the request and parsed into a
 * VoiceFileBase. Its files feed the shared list, and its mp3Base prefixes the path that a tapped
 * row opens in WebActivity.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;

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
 * 类描述：搜索
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private static final String TAG = "SearchActivity";

    /**
     * Intent extra read in initList to preset the keyword.
     */
    public static final String EXTRA_KEYWORD = "keyword";

    public static String EXTRA_FILE_ID = "file_id";

    public static String EXTRA_INTERFACE_TYPE = "interface_type";

    public static String EXTRA_VOICE_TITLE = "voice_title";

    /**
     * Zero-based page sent as "page"; a new search or a pull-down resets it, and a pull-up raises
     * it.
     */
    private int pageNo = 0;
    private int pageSize = 20;

    @ViewInject(R.id.search_et)
    private EditText searchInput;

    @ViewInject(R.id.search_listview)
    private PullToRefreshListView resultListView;

    private VoiceFileAdapter adapter;//搜索列表，适配器
    /**
     * Current search term: preset from the intent and replaced by the trimmed input on each
     * search, so pull gestures reuse the last term.
     */
    private String keyword;
    /**
     * Chooses row styling, since onSuccess turns the folder-icon mode on only when this is 2.
     */
    private int searchType;

    private List<VoiceFile> files;

    /**
     * Base URL for file paths, replaced by the value in each non-empty page.
     */
    private String mp3Base;

    // 是否显示文件夹图标（显示时不加序号）
    private boolean showFolderIcon = false;

    private SharedPreferences prefs;

    private int lastPosition;

    @Event(R.id.searchBtn)
    private void onSearchClick(View v) {
        doSearch();
    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        finish();
    }

    private void doSearch() {
        // Trimmed input; an empty or whitespace-only term sends no request and leaves the list as
        // it is.
        keyword = searchInput.getText().toString().trim();
        Log.d(TAG, "search:keyword =" + keyword);
        if (!TextUtils.isEmpty(keyword)) {
            pageNo = 0;
            loadVoiceFiles(true);
        }

    }

    private void initList() {
        searchType = 3;
        Intent intent = getIntent();
        // 接收传递的keyword
        keyword = intent.getStringExtra(EXTRA_KEYWORD);
        showFolderIcon = false;
        files = new ArrayList<VoiceFile>();
        // The adapter holds the same files list that onSuccess clears and fills.
        adapter = new VoiceFileAdapter(files);
        resultListView.setAdapter(adapter);

        resultListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 显示系统当前日期时间
                        String label = DateUtils.formatDateTime(
                                SearchActivity.this, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // 显示最后更新的时间
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // Pull-down reloads page 0 of the current keyword, and refresh=true clears
                        // the list before adding it.
                        pageNo = 0;

                        loadVoiceFiles(true);
                        Log.d(TAG, "onPullDownToRefresh: 下拉");
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.d(TAG, "onPullUpToRefresh: 上拉");
                        // Pull-up asks for the next page and appends it to the list.
                        pageNo += 1;
                        loadVoiceFiles(false);

                    }
                });

    }

    /**
     * View references for one row, stored as the row's tag so recycled rows skip findViewById.
     */
    class VoiceItemHolder {
        private TextView textView;

        private ImageView iconView;

        private View itemLayout;
    }

    class VoiceFileAdapter extends BaseAdapter {
        List<VoiceFile> files;

        /**
         * Position drawn in the highlight colour; -1 means no row is highlighted.
         */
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
            return position;
        }

        /**
         * Only stores the position; the highlight appears once getView runs again for that row.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VoiceItemHolder holder;
            if (convertView == null) {
                holder = new VoiceItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.lv_item, null);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.textView = (TextView) convertView.findViewById(R.id.lv_item_tv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.lv_item_img);
                convertView.setTag(holder);

            } else {
                holder = (VoiceItemHolder) convertView.getTag();
            }
            // One-based number shown before the name, so position 0 shows as "1 name".
            int index = position + 1;
            final VoiceFile voiceFile = files.get(position);
            // Without folder icons, rows are numbered and the icon hidden; with them, the name
            // stands alone beside the icon.
            if (!showFolderIcon) {
                holder.iconView.setVisibility(View.GONE);
                holder.textView.setText(index + " " + voiceFile.getFILE_NAME());
            } else {

                holder.textView.setText(voiceFile.getFILE_NAME());
                holder.iconView.setVisibility(View.VISIBLE);
            }

            // The selector is reset on every bind so a recycled row does not keep the highlight of
            // another position.
            holder.itemLayout.setBackgroundResource(R.drawable.menu_item_selector);
            if (selectedPosition == position) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(
                        R.color.list_story_click));
            }

            // A new listener is attached on every bind so it captures this row's voiceFile rather
            // than a recycled row's.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                    // Opens the file path against the mp3Base last set by a response, with
                    // "minsize" set to true.
                    intent.putExtra("extra_url", mp3Base + voiceFile.getFILE_PATH());
                    intent.putExtra("minsize", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    private void loadVoiceFiles(final boolean refresh) {
        // The request carries only keyword, page and rows, with no timestamp or signature.
        final RequestParams params = new RequestParams("http://www.appserver.example/appvoicebook/v2/compositionSearch");
        params.addBodyParameter("keyword", keyword);
        params.addBodyParameter("page", pageNo + "");
        params.addBodyParameter("rows", pageSize + "");

        Log.d(TAG, "loadBook: url=" + params.toString());

        // The cache file is named by the MD5 of the request description.
        final String key = MD5.md5(params.toString());
        final String baseDir = FileUtil.getCacheDir("json").getAbsolutePath();

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Decrypted before anything else; caching and parsing both use the plain JSON.
                    result = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + result);
                    // 缓存解密后的数据
                    FileCache.save(baseDir, key, result);

                    VoiceFileBase base = new Gson().fromJson(result, new TypeToken<VoiceFileBase>() {
                    }.getType());
                    if (base.getErrorCode() == 0) {
                        List<VoiceFile> data = base.getFiles();

                        // An empty page clears the list only on a refresh, so a new search with no
                        // hits shows an empty list while an empty pull-up page keeps the earlier
                        // rows.
                        if (data.size() == 0) {
                            if (refresh) {
                                SearchActivity.this.files.clear();
                                adapter.notifyDataSetChanged();
                            }
                            resultListView.onRefreshComplete();
                        } else {
                            // A non-empty page replaces the list on a refresh and is appended
                            // otherwise.
                            if (refresh) {
                                SearchActivity.this.files.clear();
                            }
                            SearchActivity.this.files.addAll(data);

                            mp3Base = base.getMp3Base();

                            if (files != null && files.size() != 0) {
                                // The whole list's first file decides the mode for all rows: icons
                                // switch on only when its directory flag is 2 and searchType is 2.
                                if (files.get(0).getFILE_ISEIRECTORY() == 2 && searchType != 4) {
                                    if (searchType == 2) {
                                        showFolderIcon = true;
                                    }
                                }

                                adapter.notifyDataSetChanged();
                                resultListView.onRefreshComplete();
                            }
                        }
                    } else {
                        // A non-zero error code shows the server's error text and leaves the list
                        // unchanged.
                        showToast(base.getErrorInfo());
                    }

                } catch (Exception e) {
                    // Any decrypt, cache or parse failure shows the generic empty_error message.
                    e.printStackTrace();
                    showToast(getString(R.string.empty_error));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // The page a failed pull-up asked for is asked again by the next one.
                if (!refresh && pageNo > 0) {
                    pageNo--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                resultListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No request is sent here; even with a keyword from the intent, the first search waits for
        // the button or the keyboard action.
        initList();
        setupLoadingLabels();
        // Puts a search action key on the keyboard, which onEditorAction handles.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(this);

    }

    private void setupLoadingLabels() {
        // 设置下拉时显示的和下拉释放后的标签
        ILoadingLayout startLabels = resultListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        // 设置上拉时显示的和上拉释放后的标签
        ILoadingLayout endLabels = resultListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    @Override
    public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            doSearch();
            handled = true;
        }
        return handled;

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
