/*
 * Shows one book's details, fetched according to its type, and lets the user download, resume,
 * open and share it. onCreate calls refreshContent. When a network is available, the type is read
 * from the intent and loadData fetches the decrypted JSON, falling back to a cached copy on error.
 * parseDetail picks the detail class for the type, stores downloadUrl and bookId, matches any
 * existing DownloadInfo through checkDownloadInfo, and hands the fields to showContent. A download
 * tap goes through a storage permission request and a delayed Handler message, which either opens
 * the finished book or starts a download; on success, extractBook unpacks the archive with an
 * UnzipTask that then turns the button into an open button.
 */
package com.renvevik.android.activity;

import android.Manifest;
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
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 书本详情页：按类型加载详情，提供下载、打开与分享
 */
@ContentView(R.layout.activity_book_detail)
public class OtherBookDetailActivity extends BaseActivity {


    private static final String TAG = "OtherBookDetailActivity";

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
    View descripLayout;
    @ViewInject(R.id.menu_listview)
    MenuListView menuListView;
    @ViewInject(R.id.scrollview)
    ScrollView scrollView;

    @ViewInject(R.id.down_confirm)
    Button downloadButton;
    @ViewInject(R.id.menu_layout)
    View menuLayout;
    @ViewInject(R.id.error_layout)
    View errorLayout;

    /**
     * Overwritten with BOOK_ID by parseDetail and used in the download's target path; loadData
     * reads the intent's id into a local of the same name instead.
     */
    private int bookId;
    /**
     * Starts a new download into the app directory plus bookId plus the current time in
     * milliseconds, e.g. bookId 12 at time 1000 appends "121000". The broadcast is sent even when
     * startDownload throws, because the exception is only printed.
     */
    private void startDownload() {
        String targetPath = StorageUtils.getAppDirPath();
        DownloadCallback callback = new DetailDownloadCallback(downloadButton, downloadInfo);
        try {
            downloadManager.startDownload(downloadUrl,
                    imageUrl,
                    targetPath + bookId+System.currentTimeMillis(),
                    bookName,
                    true,
                    true,
                    callback,bookType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendDownloadBroadcast();
    }

    /**
     * Announces the download with the action_download intent, carrying the book's URL under
     * EXTRA_DOWNLOAD_URL.
     */
    private void sendDownloadBroadcast(){
        Intent i = new Intent("action_download");
        i.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        sendBroadcast(i);
    }
    /**
     * Restarts the matched DownloadInfo with a fresh callback bound to the button; unlike
     * startDownload, the broadcast is skipped when the call throws.
     */
    private void resumeDownload() {
        DownloadCallback callback = new DetailDownloadCallback(downloadButton, downloadInfo);
        try {
            downloadManager.startDownload(downloadInfo, callback);
            sendDownloadBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unpacks into a folder named after the save path plus the "_suny100" suffix, the same suffix
     * the handler and checkDownloadInfo look for; if the folder already exists, nothing is
     * unzipped again.
     */
    private void extractBook(DownloadInfo info){
        String savePath = info.getFileSavePath();
        String extractedPath = savePath + "_suny100";
        File extractedDir = new File(extractedPath);
        if(!extractedDir.exists()){
            new UnzipTask(savePath).execute(savePath,extractedPath);
        }
    }
    /**
     * Read from the intent with a default of 0; 0, 1 and 5 pick the endpoint in loadData and the
     * detail class in parseDetail, and 5 also picks the Read screen in the handler.
     */
    private int bookType;

    /**
     * Built in onCreate; the same drawable shows while the cover loads and when it fails.
     */
    private ImageOptions imageOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the response arrives, since parseDetail calls checkDownloadInfo,
        // which reads the manager's download list.
        downloadManager = DownloadManager.getInstance();
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.book_disable_cover)
                .setFailureDrawableId(R.mipmap.book_disable_cover)
                .build();
        refreshContent();
        // Applied right away, before the asynchronous detail response; showContent may relabel the
        // button later.
        downloadButton.setText(R.string.down_confirm);
    }


    /**
     * Without a network, shows the error layout and hides the content and button; otherwise starts
     * loading. The retry button calls this too, so each retry with a network sends a new request.
     */
    private void refreshContent(){
        if(NetworkUtil.isNetworkAvailable(getApplicationContext())){
            errorLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            loadFromIntent();
        }else{
            errorLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
    }

    private void loadFromIntent() {

        Intent intent = getIntent();
        // A missing extra yields 0, which selects the first endpoint in loadData.
        bookType = intent.getIntExtra(ModuleBFragment.bookTypeExtra, 0);
        loadData();
    }
    @Event(R.id.header_back)
    private void onBackClick(View v){
        finish();
    }
    @Event(R.id.retry)
    private void onRetryClick(View v){
        refreshContent();
    }
    @Event(R.id.ic_share)
    private void onShareClick(View v){
        // Both values are set only by showContent after a successful parse, so sharing does
        // nothing before then.
        if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(imageUrl)) {
            ShareUtils.showShareDialog(this, bookName, ShareUtils.buildDownloadUrl(x.app()), imageUrl);
        }
    }
    private DownloadManager downloadManager;
    /**
     * Set only by parseDetail; while empty, downloading and download matching do nothing.
     */
    private String downloadUrl;
    private String imageUrl;
    private String bookName;
    /**
     * Does nothing until a detail has been parsed. On grant, any queued message 0 is removed
     * before a new one is posted 300 ms later, so rapid taps collapse into one handler run; denial
     * is ignored.
     */
    @Event(R.id.down_confirm)
    private void onDownloadClick(View v){
        if(!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(downloadUrl)){
            // 至少需要一个存储权限，才能下载书本;此处先检查权限
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            requestPermission(permissionList, true, new PermissionCallback() {
                @Override
                public void onGranted() {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0,300);
                }

                @Override
                public void onDenied() {

                }
            });

        }
    }

    private boolean pending;

    private BookDetail bookDetail;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the activity. Each message first re-runs checkDownloadInfo, so a stale record without
     * an unpacked folder is dropped and a fresh download starts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkDownloadInfo();
            if(downloadInfo !=null){
                if(downloadInfo.getState() == DownloadState.FINISHED){
                    String tarPath = downloadInfo.getFileSavePath();
                    Intent intent = new Intent();
                    // Type 5 opens the reader on the book file inside the unpacked folder; other
                    // types pass the save path and the intent's book id to BookActivity.
                    if(bookType ==5){
                        intent.setClass(OtherBookDetailActivity.this, Read.class);
                        intent.putExtra("title", downloadInfo.getBookName());
                        intent.putExtra("path", FileUtils2.getBookFilePath(downloadInfo.getFileSavePath() + "_suny100"));
                    }else{
                        intent.putExtra(BookActivity.EXTRA_BOOK_PATH, tarPath);
                        intent.putExtra(BookActivity.EXTRA_BOOK_ID, getIntent().getIntExtra(EXTRA_BOOK_ID, 0));
                        intent.setClass(OtherBookDetailActivity.this, BookActivity.class);
                    }

                    startActivity(intent);
                }else{
                    downloadButton.setBackgroundResource(R.drawable.unable_btn_selector);
                    downloadButton.setText(R.string.downloading);
                }
            }else{
                // No usable record exists, so a new download starts and the button is greyed.
                startDownload();
                downloadButton.setBackgroundResource(R.drawable.unable_btn_selector);//下载后，停止按钮设置为灰色
                downloadButton.setText(R.string.downloading);
            }
        }
    };



    private DownloadInfo downloadInfo;
    /**
     * Scans the manager's list for records with the same URL; if several match, the last one wins.
     * The field is not cleared first, so an earlier match survives when nothing matches now. A
     * record that is neither waiting nor started and has no unpacked folder, e.g. finished but
     * failed to unzip, is removed and cleared even if removal throws.
     */
    private void checkDownloadInfo(){
        if (!TextUtils.isEmpty(downloadUrl)) {
            List<DownloadInfo> downloadInfoList = downloadManager.getDownloadList();
            for (int i = 0; i < downloadInfoList.size(); i++) {
                DownloadInfo temp = downloadInfoList.get(i);
                if (downloadUrl.equals(temp.getUrl())) {
                    downloadInfo = temp;
                    Log.d(TAG, "checkDownInfo: downloadInfo="+downloadInfo);
                }
            }
            if(downloadInfo !=null){
                String savePath = downloadInfo.getFileSavePath()+"_suny100";
                String resolvePath = FileUtils2.getFullPath(savePath);
                File tarFile = new File(resolvePath);
                // A download still under way has no unpacked folder yet, and is kept.
                boolean running = downloadInfo.getState() == DownloadState.WAITING || downloadInfo.getState() == DownloadState.STARTED;
                if(!tarFile.exists() && !running){
                    try {
                        downloadManager.removeDownload(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    downloadInfo = null;
                }
            }
        }
    }

    /**
     * Posts the book id as a body parameter to the endpoint for the type; a type other than 0, 1
     * or 5 leaves the host path unchanged. The cache key is the MD5 of params.toString(), so the
     * same type and id share one cache file.
     */
    private void loadData(){

        int bookId = getIntent().getIntExtra(EXTRA_BOOK_ID, 0);
        String hostUrl= "http://www.books.example/";
        if(bookType == 0){
            hostUrl += "appBook/v2/pointBookMenu";
        }else if(1 == bookType){
            hostUrl += "appvoicebook/v2/voiceBookDetail";
        }else if(5 == bookType){
            hostUrl += "apptextbook/v2/textBookDetail";
        }
        RequestParams params = new RequestParams(hostUrl);
        params.addBodyParameter("bookid",bookId+"");
        Log.d(TAG, "loadData: url="+params.toString());
        final String md5Key = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The JSON is cached before parsing, so the cache keeps the last successful
                    // response even if parsing then fails.
                    String json = BookUtils.decryptJson(result);
                    FileCache.save(cacheDir,md5Key,json);
                    Log.d(TAG, "onSuccess: +"+json);
                    parseDetail(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request error falls back to the cached JSON for the same key; with no cache,
                // nothing is parsed and the views stay empty.
                String readCache = FileCache.read(cacheDir + File.separator + md5Key);
                if(!TextUtils.isEmpty(readCache)){
                    parseDetail(readCache);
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
    private int detailLoaded;
    /**
     * Deserializes into the class for bookType. On error code 0 it stores the URL and id and runs
     * checkDownloadInfo before showContent, so the button reflects any existing download. Only
     * type 0 supplies grade, subject, publisher and menu; types 1 and 5 pass empty strings and a
     * null menu, and any other type is ignored.
     */
    private void parseDetail(String json) {
        switch (bookType){

            case 0:
                BookDetail detail = new Gson().fromJson(json, new TypeToken<BookDetail>() {
                }.getType());
                if (detail != null && detail.getErrorCode()==0) {
                    detailLoaded = 1;
                    downloadUrl = detail.getDOWNLOAD_URL();
                    bookId = detail.getBOOK_ID();
                    checkDownloadInfo();
                    showContent(detail.getBOOK_NAME(),detail.getG_NAME(),detail.getS_NAME(),detail.getP_NAME(),detail.getBOOK_DESCRIPTION(),detail.getBOOK_IMAGE(),detail.getMENU());

                } else {
                    Toast.makeText(this, detail.getErrorInfo(), Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                HuibenDetail huibenDetail = new Gson().fromJson(json, new TypeToken<HuibenDetail>() {
                }.getType());
                if (huibenDetail != null && huibenDetail.getErrorCode()==0) {
                    bookId = huibenDetail.getBOOK_ID();
                    downloadUrl = huibenDetail.getDOWNLOAD_URL();
                    checkDownloadInfo();
                    showContent(huibenDetail.getBOOK_NAME(),"","","",huibenDetail.getBOOK_DESCRIPTION(),huibenDetail.getBOOK_IMAGE(),null);
                } else {
                    Toast.makeText(this, huibenDetail.getErrorInfo(), Toast.LENGTH_LONG).show();

                }
                break;
            case 5:
                TextBookDetail textBookDetail = new Gson().fromJson(json, new TypeToken<TextBookDetail>() {
                }.getType());
                if (textBookDetail != null && textBookDetail.getErrorCode()==0) {
                    bookId = textBookDetail.getBOOK_ID();
                    downloadUrl = textBookDetail.getDOWNLOAD_URL();
                    checkDownloadInfo();
                    showContent(textBookDetail.getBOOK_NAME(),"","","",textBookDetail.getBOOK_DESCRIPTION(),textBookDetail.getBOOK_IMAGE(),null);
                } else {
                    Toast.makeText(this, textBookDetail.getErrorInfo(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Keeps imageUrl and bookName for sharing and downloading. A finished record turns the button
     * into an open button; any other matched record is resumed at once and the downloading dialog
     * pops up. Without a match, the label from onCreate stays.
     */
    private void showContent(String name,String gname,String sname,String pname,String description,String imageUrl,List<BookMenu> menus){
        this.imageUrl = imageUrl;
        this.bookName = name;
        if(downloadInfo !=null){
            if(downloadInfo.getState() == DownloadState.FINISHED){
                downloadButton.setBackgroundResource(R.drawable.general_red_theme_selector);
                downloadButton.setText(R.string.open);
            }else{
                resumeDownload();
                downloadButton.setBackgroundResource(R.drawable.unable_btn_selector);
                downloadButton.setText(R.string.downloading);
                showDownloadingDialog();
            }
        }
        nameView.setText(name);
        gradeView.setText(gname);
        subjectView.setText(sname);
        produceView.setText(pname);
        // An empty description hides its whole block instead of showing an empty text.
        if(TextUtils.isEmpty(description)){
            descripLayout.setVisibility(View.GONE);
        }else{
            descripLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
        x.image().bind(coverView, this.imageUrl, imageOptions,null);

        // The menu block appears only for a non-empty list, and the scroll view is reset to the
        // top only on this branch.
        if(menus!=null && menus.size() > 0){
            menuLayout.setVisibility(View.VISIBLE);
            Log.d(TAG, "showContent: list.size="+menus.size());
            MenuAdapter adapter = new MenuAdapter(menus);
            menuListView.setAdapter(adapter);
            scrollView.smoothScrollTo(0,0);
        }else{
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates downloading_dialog; its tip button only dismisses the dialog.
     */
    private void  showDownloadingDialog(){
        View dialogRoot = LayoutInflater.from(this).inflate(R.layout.downloading_dialog, null);
        Button tip = (Button) dialogRoot.findViewById(R.id.tip);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogRoot);
        final AlertDialog dialog = builder.create();
        dialog.show();
        tip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Read for the request and passed on to BookActivity under its own key.
     */
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_BOOK=  "book";
    /**
     * Key for the download URL in the action_download broadcast.
     */
    public static final String EXTRA_DOWNLOAD_URL = "book_downloal_url";
    /**
     * Runs ZipUtils.unzipFile off the main thread, with params[0] as the archive and params[1] as
     * the target folder; zipPath is kept only to delete the archive after success. An IOException
     * yields false, while other exceptions are not caught here.
     */
    class UnzipTask extends AsyncTask<String,Integer,Boolean> {

        String zipPath;
        public UnzipTask(String zip){
            this.zipPath = zip;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            return unzip(params);
        }
        protected Boolean unzip(String...params){
            File zipFile = new File(params[0]);
            try {
                ZipUtils.unzipFile(zipFile,params[1]);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUnzipFinished(result);
        }

        /**
         * Runs on the main thread after doInBackground. Success deletes the archive and turns the
         * button into an open button; failure shows a toast and keeps the archive.
         */
        protected void onUnzipFinished(Boolean result){
            super.onPostExecute(result);
            if(result){
                new File(zipPath).delete();
                downloadButton.setBackgroundResource(R.drawable.general_red_theme_selector);
                downloadButton.setText(R.string.open);
            }else{
                Toast.makeText(OtherBookDetailActivity.this, "初始化失败！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onUnzipProgress(values);
        }
        protected void onUnzipProgress(Integer...values){
            super.onProgressUpdate(values);
        }
    }

    /**
     * Binds DownloadCallback to the button and a record; only progress and success act here, and
     * the other events are no-ops.
     */
    class DetailDownloadCallback extends DownloadCallback {

        public DetailDownloadCallback(View button, DownloadInfo downloadInfo) {
            super(button, downloadInfo);
        }

        @Override
        public void onLoading(long total, long current) {
            // Divides in double, so 512 of 2048 gives 0.25 * 100 = 25 rather than truncating to 0
            // first. A total of 0 gives Infinity or NaN, which the int cast turns into
            // Integer.MAX_VALUE or 0.
            final int percent = (int) ((double) current / total * 100);
            downloadButton.setText("正在下载("+percent+"%)");
            Log.d(TAG, "onLoading: "+"正在下载("+percent+"%)");
        }

        /**
         * Success only triggers unpacking; the open label is set by UnzipTask once unzipping
         * succeeds.
         */
        @Override
        public void onSuccess(File file) {
            // 下载完成后解压
            extractBook(this.downloadInfo);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }
    }

    /**
     * Lists the menu titles, using the position as item id.
     */
    class MenuAdapter extends BaseAdapter {
        List<BookMenu> menus;

        public MenuAdapter(List<BookMenu> menus){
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
            return position;
        }
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView, keeping a ViewHolder in its tag, so findViewById runs only
            // once per inflated row.
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.menu_list_item,null);
                holder.menuTitle = (TextView) convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BookMenu menu = menus.get(position);
            holder.menuTitle.setText(menu.getMENU_TITLE());

            return convertView;
        }
    }
    /**
     * Holds a row's title view in that row's tag.
     */
    class ViewHolder {
        private TextView menuTitle;
    }
}
