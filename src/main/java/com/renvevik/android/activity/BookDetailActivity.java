/*
 * Shows the details of one book and drives its download, unpacking and opening. The book id and
 * content type come from the launching intent and choose which detail endpoint is called and which
 * entity Gson parses into. Each decrypted response is cached under an MD5 key, and that cache is
 * read back only when a request fails. The download button posts to a main-thread handler, which
 * looks up this book's entry in the shared DownloadManager by URL. That entry decides whether to
 * open a reader, start a download or just show progress. A finished download is unzipped beside
 * the archive by UnzipTask, which then switches the button to "open".
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.download.DownloadCallback;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.entry.BookDetail;
import com.renvevik.android.entry.BookMenu;
import com.renvevik.android.entry.HuibenDetail;
import com.renvevik.android.entry.TextBookDetail;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.reader.Read;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.FileUtils2;
import com.renvevik.android.utils.NetworkUtil;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.utils.StorageUtils;
import com.renvevik.android.utils.ZipUtils;
import com.renvevik.android.widget.MenuListView;

import java.io.File;
import java.io.IOException;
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

@ContentView(R.layout.activity_book_detail)
public class BookDetailActivity extends BaseActivity {
    private static final String logTag = "BookDetailActivity";
    /**
     * Extra key under which sendDownloadBroadcast puts this book's download URL.
     */
    public static final String bookDownloadUrlKey = "book_downloal_url";
    public static final String bookKey = "book";
    /**
     * Intent extra that loadDetail reads as the book id to request; it defaults to 0 when absent.
     */
    public static final String bookIdKey = "book_id";
    @ViewInject(R.id.name)
    TextView nameView;
    @ViewInject(R.id.grade)
    TextView gradeView;
    @ViewInject(R.id.subject)
    TextView subjectView;
    @ViewInject(R.id.produce)
    TextView produceView;
    @ViewInject(R.id.descript)
    TextView descriptionView;
    @ViewInject(R.id.cover)
    ImageView coverView;
    @ViewInject(R.id.descrip_layout)
    View descriptionLayout;
    @ViewInject(R.id.menu_listview)
    MenuListView menuListView;
    @ViewInject(R.id.scrollview)
    ScrollView scrollView;
    @ViewInject(R.id.down_confirm)
    Button downConfirmButton;
    @ViewInject(R.id.menu_layout)
    View menuLayout;
    @ViewInject(R.id.error_layout)
    View errorLayout;
    /**
     * Process-wide manager whose list refreshDownloadInfo scans for an entry whose URL matches
     * this book.
     */
    private DownloadManager downloadManager;
    private ImageOptions imageOptions;
    private BookDetail bookDetail;
    /**
     * Entry from the manager's list whose URL equals downloadUrl; it stays null until such an
     * entry exists, and a null here makes the handler start a fresh download.
     */
    private DownloadInfo downloadInfo;
    private boolean isLoading;
    private String downloadUrl;
    private String coverUrl;
    private String bookName;
    private int bookId;
    /**
     * Set to 1 only when a content-type-0 detail parses with error code 0.
     */
    private int parsedFlag;
    /**
     * Read from the intent with default 0; the values 0, 1 and 5 each pick an endpoint, a parser
     * and, for 5, the Read screen instead of BookActivity.
     */
    private int contentType;
    /**
     * Created on the main thread, so handleMessage can touch views; the message content is ignored
     * and every message runs the same check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Re-scans the manager first, so a download started earlier for the same URL is found
            // and not started a second time.
            refreshDownloadInfo();
            if (downloadInfo != null) {
                if (downloadInfo.getState() == DownloadState.FINISHED) {
                    Intent intent = new Intent();
                    if (contentType == 5) {
                        intent.setClass(BookDetailActivity.this, Read.class);
                        intent.putExtra("title", downloadInfo.getBookName());
                        // Type 5 opens the book file inside the unpacked directory, which sits at
                        // the archive path plus "_suny100".
                        intent.putExtra("path", FileUtils2.getBookFilePath(downloadInfo.getFileSavePath()
                                + "_suny100"));
                    } else {
                        intent.putExtra(BookActivity.EXTRA_BOOK_PATH, downloadInfo.getFileSavePath());
                        intent.putExtra(BookActivity.bookCoverKey, downloadInfo.getImgUrl());
                        intent.setClass(BookDetailActivity.this, BookActivity.class);
                    }
                    startActivity(intent);
                } else {
                    // 下载没完成，只更改按钮状态
                    downConfirmButton.setBackgroundResource(R.drawable.unable_btn_selector);
                    downConfirmButton.setText(R.string.downloading);
                }
            } else {
                // No entry yet for this URL, so a new download begins and the button turns to its
                // downloading look at once.
                startDownload();
                downConfirmButton.setBackgroundResource(R.drawable.unable_btn_selector);
                downConfirmButton.setText(R.string.downloading);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.read).setVisibility(View.VISIBLE);
        downloadManager = DownloadManager.getInstance();
        // The cover shows the disabled-cover drawable both while loading and when loading fails.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.book_disable_cover)
                .setFailureDrawableId(R.mipmap.book_disable_cover)
                .build();
        refreshContent();
    }

    private void refreshContent() {
        // Without a network the cached JSON is never reached, because the cache is read only from
        // the request's error callback; Retry calls this method again.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            errorLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            downConfirmButton.setVisibility(View.VISIBLE);
            readIntentAndLoad();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            downConfirmButton.setVisibility(View.GONE);
        }
    }

    private void readIntentAndLoad() {
        // A missing extra gives 0, the first case in both loadDetail and parseDetail.
        contentType = getIntent().getIntExtra(ModuleBFragment.bookTypeExtra, 0);
        loadDetail();
    }

    @Event(R.id.back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.retry)
    private void onRetryClick(View view) {
        refreshContent();
    }

    @Event(R.id.share)
    private void onShareClick(View view) {
        // Share stays inert until showContent has stored both a name and a cover URL.
        if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(coverUrl)) {
            ShareUtils.showShareDialog(BookDetailActivity.this, bookName, ShareUtils
                    .buildDownloadUrl(x.app()), coverUrl);
        }
    }

    @Event(R.id.down_confirm)
    private void onDownloadClick(View view) {
        // Sends the click through the handler, so the open/start/progress choice lives in one
        // place.
        handler.sendEmptyMessage(0);
    }

    @Event(R.id.read)
    private void onOpenClick(View view) {
        // Uses the bookId field set by parseDetail, so before a detail has loaded it is still 0;
        // the activity closes after launching.
        Intent intent = new Intent();
        intent.putExtra("book_id", bookId); // 设置参数
        intent.putExtra("online", true);
        intent.setClass(BookDetailActivity.this, DianXActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * 开始下载
     */
    private void startDownload() {
        String downDirectory = StorageUtils.getAppDirPath();
        // Passes the current downloadInfo, which is null when the handler calls this for a book
        // without an entry.
        DownloadCallback callback = new DetailDownloadCallback(downConfirmButton, downloadInfo);
        try {
            // The label joins the app directory, the book id and the current time in milliseconds,
            // for example dir + "42" + millis.
            String label = downDirectory+bookId+System.currentTimeMillis();
            downloadManager.startDownload(downloadUrl, coverUrl, label, bookName, true, true, callback,
                    contentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendDownloadBroadcast();
    }

    private void sendDownloadBroadcast() {
        // Announces the download with action "action_download" and this book's URL.
        Intent intent = new Intent("action_download");
        intent.putExtra(bookDownloadUrlKey, downloadUrl);
        sendBroadcast(intent);
    }

    /**
     * 恢复下载
     */
    private void resumeDownload() {
        // Continues the existing entry rather than creating a new one with a new label.
        DownloadCallback callback = new DetailDownloadCallback(downConfirmButton, downloadInfo);
        try {
            downloadManager.startDownload(downloadInfo, callback);
            sendDownloadBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理解压工作
     */
    private void extractIfNeeded(DownloadInfo downloadInfo) {
        String downDirPath = downloadInfo.getFileSavePath();
        // Extraction targets the save path plus "_suny100"; if that path already exists, nothing
        // is unpacked.
        File extractFile = new File(downDirPath + "_suny100");
        if (!extractFile.exists()) {
            UnzipTask task = new UnzipTask(downDirPath);
            task.execute(downDirPath, downDirPath + "_suny100");
        }
    }

    /**
     * 刷新下载信息
     */
    private void refreshDownloadInfo() {
        // Scans every entry; if several share the URL the last one wins, and if none match,
        // downloadInfo keeps its earlier value.
        if (!TextUtils.isEmpty(downloadUrl)) {
            List<DownloadInfo> downloadInfoList = downloadManager.getDownloadList();
            for (int i = 0; i < downloadInfoList.size(); i++) {
                DownloadInfo info = downloadInfoList.get(i);
                if (downloadUrl.equals(info.getUrl())) {
                    downloadInfo = info;
                    Log.d(logTag, "checkDownInfo: downloadInfo=" + downloadInfo);
                }
            }
        }
    }

    private void loadDetail() {
        Intent intent = getIntent();
        // This local id, not the field, is sent as "bookid"; the field is filled later from the
        // response.
        int bookId = intent.getIntExtra(bookIdKey, 0);
        String url = "http://www.bookshelf.example/";
        // A content type other than 0, 1 or 5 leaves the URL as the bare base address.
        switch (contentType) {
            case 0:
                url += "appBook/v2/pointBookMenu";
                break;
            case 1:
                url += "appvoicebook/v2/voiceBookDetail";
                break;
            case 5:
                url += "apptextbook/v2/textBookDetail";
                break;
        }
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("bookid", ""+bookId);
        // 根据url 生成 key
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(logTag, "loadData: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseResponse(result);
            }

            public void parseResponse(String json) {
                try {
                    // The decrypted text is what gets saved, so onError can hand the cached value
                    // straight to parseDetail without decrypting.
                    json = BookUtils.decryptJson(json);
                    FileCache.save(cacheDir, cacheKey, json);
                    Log.d(logTag, "onSuccess: +" + json);
                    parseDetail(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the last saved JSON for this key is reused; a missing or
                // empty cache leaves the screen unchanged.
                String cacheValue = FileCache.read(cacheDir + File.separator + cacheKey);
                if (!TextUtils.isEmpty(cacheValue)) {
                    parseDetail(cacheValue);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Parses into the entity for contentType and accepts only error code 0. Each branch sets
     * downloadUrl, then refreshes the entry, then calls showContent, because showContent uses that
     * entry to choose between open and resume.
     */
    private void parseDetail(String json) {
        switch (contentType) {
            case 0:
                BookDetail bookDetail = new Gson().fromJson(json, new TypeToken<BookDetail>() {
                }.getType());
                if (bookDetail != null && bookDetail.getErrorCode() == 0) {
                    parsedFlag = 1;
                    downloadUrl = bookDetail.getDOWNLOAD_URL();
                    bookId = bookDetail.getBOOK_ID();
                    refreshDownloadInfo();
                    showContent(bookDetail.getBOOK_NAME(), bookDetail.getG_NAME(),
                            bookDetail.getS_NAME(),
                            bookDetail.getP_NAME(),
                            bookDetail.getBOOK_DESCRIPTION(),
                            bookDetail.getBOOK_IMAGE(),
                            bookDetail.getMENU());
                } else {
                    Toast.makeText(this, bookDetail.getErrorInfo(), Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                HuibenDetail voiceData = new Gson().fromJson(json, new TypeToken<HuibenDetail>() {
                }.getType());
                if (voiceData != null && voiceData.getErrorCode() == 0) {
                    bookId = voiceData.getBOOK_ID();
                    downloadUrl = voiceData.getDOWNLOAD_URL();
                    refreshDownloadInfo();
                    // Voice books carry no grade, subject, publisher or menu, so empty strings and
                    // a null list hide those parts.
                    showContent(voiceData.getBOOK_NAME(), "", "", "", voiceData.getBOOK_DESCRIPTION
                            (), voiceData
                            .getBOOK_IMAGE(), null);
                } else {
                    Toast.makeText(this, voiceData.getErrorInfo(), Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                TextBookDetail textBook = new Gson().fromJson(json, new TypeToken<TextBookDetail>
                        () {
                }.getType());
                if (textBook != null && textBook.getErrorCode() == 0) {
                    bookId = textBook.getBOOK_ID();
                    downloadUrl = textBook.getDOWNLOAD_URL();
                    refreshDownloadInfo();
                    showContent(textBook.getBOOK_NAME(), "", "", "", textBook.getBOOK_DESCRIPTION
                            (), textBook
                            .getBOOK_IMAGE(), null);
                } else {
                    Toast.makeText(this, textBook.getErrorInfo(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void showContent(String bookName, String grade, String subject, String
            presser, String description, String cover, List<BookMenu> list) {

        // Stored for sharing and for startDownload.
        this.coverUrl = cover;
        this.bookName = bookName;

        // With no entry the button keeps its layout default; a finished entry turns it to "open".
        if (downloadInfo != null) {
            if (downloadInfo.getState() == DownloadState.FINISHED) {
                downConfirmButton.setBackgroundResource(R.drawable.general_red_theme_selector);
                downConfirmButton.setText(R.string.open);
            } else {
                // 继续下载
                resumeDownload();
                downConfirmButton.setBackgroundResource(R.drawable.unable_btn_selector);
                downConfirmButton.setText(R.string.downloading);
                showDownloadingDialog();
            }
        }
        nameView.setText(bookName);
        gradeView.setText(grade);
        subjectView.setText(subject);
        produceView.setText(presser);

        // A null or empty description hides the whole description block.
        if (TextUtils.isEmpty(description)) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }

        x.image().bind(coverView, cover, imageOptions, null);

        // The menu appears only with at least one entry; after the adapter is set, the page
        // scrolls back to the top.
        if (list != null && list.size() > 0) {
            menuLayout.setVisibility(View.VISIBLE);
            Log.d(logTag, "showContent: list.size=" + list.size());
            MenuAdapter adapter = new MenuAdapter(list);
            menuListView.setAdapter(adapter);
            scrollView.smoothScrollTo(0, 0);
        } else {
            menuLayout.setVisibility(View.GONE);
        }
    }

    private void showDownloadingDialog() {
        // The dialog's tip button is its only way to dismiss it from this code.
        View view = LayoutInflater.from(this).inflate(R.layout.downloading_dialog, null);
        Button tip = (Button) view.findViewById(R.id.tip);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.show();
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Caches a row's title view on the recycled view's tag so getView skips findViewById.
     */
    class ItemHolder {
        private TextView titleView;
    }

    class MenuAdapter extends BaseAdapter {
        List<BookMenu> menus;

        public MenuAdapter(List<BookMenu> menus) {
            this.menus = menus;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the row position.
            return position;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // A new row is inflated only when there is no recycled view; otherwise its holder
            // comes from the tag.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.menu_list_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            BookMenu item = menus.get(position);
            holder.titleView.setText(item.getMENU_TITLE());
            return convertView;
        }
    }

    /**
     * Only progress and success do anything here; the other callbacks are empty.
     */
    class DetailDownloadCallback extends DownloadCallback {
        public DetailDownloadCallback(View view, DownloadInfo info) {
            super(view, info);
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current) {
            // Computed in double, then truncated: 3000 of 8000 bytes gives 37.5, shown as 37%.
            int progress = (int) ((double) current / total * 100);
            downConfirmButton.setText("正在下载(" + progress + "%)");
            Log.d(logTag, "onLoading: 正在下载(" + progress + "%)");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onSuccess(File file) {
            // 下载完成后解压
            extractIfNeeded(this.downloadInfo);
        }

    }

    /**
     * 解压下载的文件，完成后刷新按钮状态。
     */
    class UnzipTask extends AsyncTask<String, Integer, Boolean> {
        String zipPath;

        public UnzipTask(String zipPath) {
            this.zipPath = zipPath;
        }

        /**
         * 任务执行之前的初始化工作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 后台执行，不可以更新UI
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // The result is false only when the unzip throws IOException.
            Boolean result = true;
            File dir = new File(params[0]);
            try {
                ZipUtils.unzipFile(dir, params[1]);
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 解压过程中，显示解压进度
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * 任务取消时，回调
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * 完成任务后，recovery按钮状态。
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the archive is deleted and the button turns to "open"; on failure the
            // archive stays and a toast is shown.
            if (result) {
                new File(zipPath).delete();
                /** 删除zip，释放空间*/
                downConfirmButton.setBackgroundResource(R.drawable.general_red_theme_selector);
                downConfirmButton.setText(R.string.open);
            } else {
                Toast.makeText(BookDetailActivity.this, "初始化失败！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
