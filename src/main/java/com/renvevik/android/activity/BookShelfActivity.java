/*
 * Shows downloaded books as a paged shelf: a "全部" page listing every kept record, then one grid
 * page per category. After storage read permission is granted, initBook calls loadBooks to rebuild
 * the lists from the DownloadManager records, then initCategoryViews to build the pages, grid
 * adapters and indicator buttons. Each grid cell gets a BookHolder, which receives download
 * callbacks and updates the progress ring of every holder bound to the same book name. Once a
 * record is finished, the holder unpacks its zip into a "_suny100" folder through an UnzipTask off
 * the main thread. A long press toggles check mode; confirming a delete removes the record and
 * rebuilds the whole shelf.
 */
package com.renvevik.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.renvevik.android.R;
import com.renvevik.android.download.DownloadCallback;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.utils.FileUtils2;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.ZipUtils;
import com.renvevik.android.widget.BookView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能描述:书架页
 * 1.显示已下载图书
 * 2.图书分类查看
 * 3.图书管理(删除)
 */
@ContentView(R.layout.fragment_module1)
public class BookShelfActivity extends BaseActivity {

    /**
     * Read by getView for every cell; it only takes effect on screen through setCheckMode, which
     * re-notifies all adapters.
     */
    private boolean checkMode = false;
    private String logTag = "BookShelfActivity";

    //分类上方滑动指示按钮
    @ViewInject(R.id.radioGroup)
    private RadioGroup indicatorGroup;
    //分类标题下方滑动指示条
    @ViewInject(R.id.img1)
    private ImageView indicatorImage;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.horizontalScrollView)
    private HorizontalScrollView indicatorScrollView;

    /**
     * The last list read from DownloadManager; reassigned by both loadBooks and
     * refreshUnfinishedBooks.
     */
    private List<DownloadInfo> allDownloads;

    private DownloadManager downloadManager;

    /**
     * Every kept record, in record order, backing the "全部" page, so each DownloadInfo object sits
     * both here and in its category list.
     */
    public List<DownloadInfo> shelfBooks;

    /**
     * One book list per page, index-aligned with categoryNames, pageViews, gridViews, gridAdapters
     * and indicatorButtons; when any record exists, index 0 is "全部".
     */
    private List<List<DownloadInfo>> categoryBookListsAll;
    private List<String> categoryNames;

    /**
     * These four lists are filled in step by initCategoryViews, so page index i picks the matching
     * view, grid, adapter and button.
     */
    private List<View> pageViews;
    private List<Button> indicatorButtons;
    private List<GridView> gridViews;
    private List<BookGridAdapter> gridAdapters;


    /**
     * 按分类存放下载列表
     */
    private Map<String, List<DownloadInfo>> booksByCategory;
    /**
     * 按分类存放分页视图
     */
    private Map<String, View> viewsByCategory;

    /**
     * 按分类保存列表适配器
     */
    private Map<String, BookGridAdapter> adaptersByCategory;

    /**
     * 按名称保存holder
     */
    private Map<String, List<BookHolder>> holdersByBookName;
    /**
     * 按分类分页存放列表
     */
    private Map<String, List<DownloadInfo>> categoryBookLists;

    /**
     * 待删除图书
     */
    private List<DownloadInfo> selectedBooks;

    /**
     * 分类按钮
     */
    private Map<String, Button> buttonsByCategory;
    private List<DownloadInfo> downloadingBooks;
    private List<DownloadInfo> finishedBooks;

    private ImageOptions coverOptions;


    private int selectedIndex;
    /**
     * Keyed and valued by zip path; only presence matters, and a path put here is not removed
     * anywhere in this class.
     */
    private Map<String, String> pendingUnpacks;


    private DownloadReceiver downloadReceiver;

    /**
     * Keyed by URL and holding records not finished when loaded. It is created once in onCreate
     * and not cleared by loadBooks, so entries from earlier builds stay; getView prefers the
     * record stored here for a URL.
     */
    public Map<String,DownloadInfo> unfinishedBooks;

    @ViewInject(R.id.layout_guide)
    private View guideLayout;

    /**
     * getCount reads the pageViews field each time, so the adapter follows whichever list
     * loadBooks last created.
     */
    private BookPagerAdapter pagerAdapter;


    /**
     * 完成的书
     */
    private Map<String, String> completedBooks;


    /**
     * Static, so the selected category survives a new instance of the activity; onPageSelected
     * writes it and initCategoryViews restores it.
     */
    public static int currentIndex = 0;//当前页面位置
    private int pendingCount;

    /**
     * 导航条移动偏移量
     */
    private float indicatorOffset;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Receiver setup and the permission request follow; initBook only runs from the permission
        // callback.
        super.onCreate(savedInstanceState);

        coverOptions = new ImageOptions.Builder().build();

        pendingUnpacks = new HashMap<>();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_download");
        downloadReceiver = new DownloadReceiver();
        unfinishedBooks = new HashMap<>();


        // Paired with unregisterReceiver in onDestroy, so each instance registers exactly once.
        registerReceiver(downloadReceiver, intentFilter);

        // On a fresh instance shelfBooks is still null here, so the category strip starts hidden
        // until initBook decides.
        if(shelfBooks==null||shelfBooks.isEmpty()){//书架暂时无书时
            indicatorScrollView.setVisibility(View.GONE);
        }

        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // If the permission is denied, onDenied does nothing and the shelf is never built.
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                initBook();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }


    @Override
    public void onStart() {
        super.onStart();
        //退出阅读界面时 设置可点击其他位置退出
        BookView.BOOKCLOSE = true;
    }

    /**
     * Rebuilds the whole shelf; it also runs after each delete, and decides whether the strip or
     * the empty-shelf guide is shown.
     */
    public void initBook() {
        Log.d(logTag, "initBook: ");

        // initCategoryViews appends new buttons, so old ones must be removed first or each rebuild
        // would add a duplicate row.
        if (indicatorGroup != null && indicatorGroup.getChildCount() > 0) {
            indicatorGroup.removeAllViews();
        }
        // Must run before initCategoryViews, which reads the lists loadBooks creates and appends
        // to them.
        loadBooks();

        initCategoryViews();

        if (shelfBooks != null && !shelfBooks.isEmpty()) {
            indicatorScrollView.setVisibility(View.VISIBLE);
            guideLayout.setVisibility(View.GONE);
        } else {
            indicatorScrollView.setVisibility(View.GONE);
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }


    @Event(R.id.iv_close)
    private void onCloseClick(View view) {
        finish();
    }


    /**
     * Builds one page per entry of categoryBookListsAll and one button per category name; the maps
     * are reset here, but the lists come fresh from loadBooks.
     */
    public void initCategoryViews() {
        //默认显示分类
        adaptersByCategory = new HashMap<>();

        categoryBookLists = new HashMap<>();
        //完成的书
        completedBooks = new HashMap<>();

        viewsByCategory = new HashMap<>();
        buttonsByCategory = new HashMap<>();

        for (int i = 0; i < categoryBookListsAll.size(); i++) {//单个分类同一个分类一页数据
            // Inflated without a parent; BookPagerAdapter adds it to the ViewPager when the page
            // is instantiated.
            View contentView = getLayoutInflater().inflate(R.layout.classify_content_layout, null);
            GridView gridView = (GridView) contentView.findViewById(R.id.lv_download);

            List<DownloadInfo> bookList = categoryBookListsAll.get(i);
            // The adapter holds the same list object as categoryBookListsAll, so changes to that
            // list show once the grid is rebound.
            BookGridAdapter adapter = new BookGridAdapter(bookList, i);
            gridView.setAdapter(adapter);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            pageViews.add(contentView);
            gridViews.add(gridView);
            gridAdapters.add(adapter);

            adaptersByCategory.put(categoryNames.get(i), adapter);

            categoryBookLists.put(categoryNames.get(i), bookList);

            viewsByCategory.put(categoryNames.get(i), contentView);

        }

        pagerAdapter = new BookPagerAdapter();
        // Set only after pageViews is full, since the pager asks getCount right away.
        pager.setAdapter(pagerAdapter);
        //初始化滑动顶部指示条
        for (int i = 0; i < categoryNames.size(); i++) {
            Button button = new Button(getApplication());
            button.setBackgroundColor(0xffffffff);
            button.setPadding(10, 10, 10, 10);
            button.setWidth((int) getResources().getDimension(R.dimen.indicator_width));
            button.setText(categoryNames.get(i));
            // The tag carries the page index, which the click handler reads back to compute the
            // indicator's target position.
            button.setTag(i);

            final int pageIndex = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For indicator_width W and a click on button 2 from page 0: the image
                    // animates from x 0 to 2W in 100 ms, fillAfter keeps it at 2W, the pager moves
                    // to page 2, the offset becomes 2W, and the strip scrolls to 2W − W = W so the
                    // previous button stays in view.
                    AnimationSet animationSet = new AnimationSet(true);
                    int destItem = (int) v.getTag();
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            indicatorOffset,
                            destItem * getResources().getDimension(R.dimen.indicator_width),
                            0,
                            0);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setFillBefore(false);
                    animationSet.setFillAfter(true);
                    //设置时间
                    animationSet.setDuration(100);
                    indicatorImage.startAnimation(animationSet);
                    // Swipes reach this handler through onPageSelected's performClick, so the
                    // indicator and the pager follow the same code path.
                    pager.setCurrentItem(pageIndex);//设置选中
                    indicatorOffset = destItem * getResources().getDimension(R.dimen.indicator_width);//偏移量设置为页面
                    indicatorScrollView.smoothScrollTo((int) indicatorOffset - (int) getResources().getDimension(R.dimen.indicator_width), 0);
                }
            });
            indicatorButtons.add(button);

            buttonsByCategory.put(categoryNames.get(i), button);

            indicatorGroup.addView(button, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        }

        // Registered after the buttons exist, because onPageSelected indexes indicatorButtons by
        // page position.
        pager.setOnPageChangeListener(new PageChangeListener());

        // Page 0 needs no click because the pager starts there; if a rebuild leaves fewer pages
        // than the saved index, the shelf simply stays on page 0.
        if (currentIndex > 0 && currentIndex < indicatorButtons.size()) {//返回书架界面时要恢复之前的选中分类
            Log.d(logTag, "initView: CURRENTINDEX=" + currentIndex);
            indicatorButtons.get(currentIndex).performClick();
        }
    }

    /**
     * Replaces every list and map it uses, so each call starts from an empty shelf instead of
     * adding to the previous one.
     */
    public void loadBooks() {
        shelfBooks = new ArrayList<>();
        categoryBookListsAll = new ArrayList<>();
        categoryNames = new ArrayList<>();
        pageViews = new ArrayList<>();
        indicatorButtons = new ArrayList<>();
        gridAdapters = new ArrayList<>();
        gridViews = new ArrayList<>();
        booksByCategory = new HashMap<>();
        holdersByBookName = new HashMap<>();
        downloadManager = DownloadManager.getInstance();


        // Rebuilds the shelf from the download records. A finished record whose "_suny100" folder
        // and saved file are both gone is queued for removal and toasted once per book. A record with category id above 20 is
        // skipped. Every other record goes into its category list and the shared "全部" list, in
        // record order.
        allDownloads = downloadManager.getDownloadList();
        List<DownloadInfo> missingBooks = new ArrayList<>();
        for (DownloadInfo downloadInfo : allDownloads) {//dbDownloadInfo在数据库中 如果数据库有而本地没有存到需要删除
            // The folder name is the one unpackBook uses as its unzip target.
            String path = FileUtils2.getFullPath(downloadInfo.getFileSavePath() + "_suny100");
            File file = new File(path);

            if (!file.exists() && downloadInfo.getState() == DownloadState.FINISHED
                    && !new File(downloadInfo.getFileSavePath()).exists()) {//删除有数据库中的没有了
                missingBooks.add(downloadInfo);
                Toast.makeText(this, "书本不存在", Toast.LENGTH_LONG).show();
                continue;
            }
            if (downloadInfo.getBookType() > 20) {//过滤掉一些书籍
                continue;
            }
            int categoryId = downloadInfo.getBookType();
            // Only types 0 through 20 reach this lookup, so CATEGORY_NAMES needs an entry at every
            // type index in that range.
            String categoryName = ApiEndpoints.CATEGORY_NAMES[categoryId];
            List<DownloadInfo> categoryBooks = booksByCategory.get(categoryName);
            if (categoryBooks == null) {
                categoryBooks = new ArrayList<>();
                booksByCategory.put(categoryName, categoryBooks);
            }

            if (downloadInfo.getState().value() != DownloadState.FINISHED.value()) {//此时图书还没有下载完
                // Keyed by URL, so two unfinished records sharing a URL leave only the later one
                // in the map.
                unfinishedBooks.put(downloadInfo.getUrl(), downloadInfo);
            }

            categoryBooks.add(downloadInfo);
            shelfBooks.add(downloadInfo);
        }

        // Removal runs after the loop. A DbException is only logged; the record then stays and is
        // flagged again on the next load.
        for (DownloadInfo missingBook : missingBooks) {//删除数据库中的而本地没有了该书的记录
            try {
                downloadManager.removeDownload(missingBook);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // Depends on the raw record list, not the kept books: if every record was skipped or
        // missing, a "全部" page with an empty list is still added, while initBook hides the strip
        // because shelfBooks is empty.
        if (allDownloads != null && !allDownloads.isEmpty()) {//全部分类
            categoryNames.add("全部");
            categoryBookListsAll.add(shelfBooks);
        }

        // HashMap iteration order is unspecified, so after "全部" the category pages do not follow
        // record order and may come out in a different order after a rebuild.
        for (Map.Entry<String, List<DownloadInfo>> entry : booksByCategory.entrySet()) {
            categoryNames.add(entry.getKey());
            categoryBookListsAll.add(entry.getValue());

        }
    }

    /**
     * 刷新判断unfinishedBooks中是否是已经下载完成的
     */
    private void refreshUnfinishedBooks() {
        // Only URLs already present get a newer record; unfinished downloads not loaded by
        // loadBooks are not added here.
        downloadManager = DownloadManager.getInstance();
        allDownloads = downloadManager.getDownloadList();

        for (DownloadInfo info : allDownloads) {
            if (unfinishedBooks.get(info.getUrl()) != null) {//是没有下载完的
                unfinishedBooks.put(info.getUrl(), info);
            }
        }
    }


    /**
     * 获取当前选中的图书
     *
     * @return 图书列表
     */
    public List<DownloadInfo> getSelectedBooks() {
        return selectedBooks;
    }

    /**
     * 设置check模式
     *
     * @param isCheckMode 为true时所有条目显示delete按钮
     */
    public void setCheckMode(boolean isCheckMode) {
        // Re-notifying makes every grid rerun getView, which shows or hides each delete icon based
        // on checkMode.
        checkMode = isCheckMode;
        notifyAllAdapters();
    }

    /**
     * 通知刷新所有适配器
     */
    public void notifyAllAdapters() {
        Log.d(logTag, "notifyAllAdapter: ");
        // The null checks allow calls before initCategoryViews has created the adapters.
        if (gridAdapters != null) {
            for (int i = 0; i < gridAdapters.size(); i++) {
                BookGridAdapter gridAdapter = gridAdapters.get(i);
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * 重新开始处于下载状态但尚未解压的图书
     *
     * @param index 适配器索引
     */
    public void resumeCategory(int index) {
        // Only null and empty are checked; index must still be within both lists.
        if (gridAdapters == null || categoryBookListsAll == null) {
            return;
        }
        if (gridAdapters.size() <= 0 || categoryBookListsAll.size() <= 0) {

            return;
        }
        BookGridAdapter adapter = gridAdapters.get(index);
        List<DownloadInfo> bookList = categoryBookListsAll.get(index);
        for (int i = 0; i < bookList.size(); i++) {
            DownloadInfo info = bookList.get(i);
            // Restarts records still marked STARTED but not yet unpacked; the callback is the
            // holder that the adapter's last getView stored for that record, or null if that cell
            // was never bound.
            if (info.getState().value() == DownloadState.STARTED.value() && !new File(info.getFileSavePath() + "_suny100").exists()) {//此类情况下载此书
                adapter.startDownload(i);
            }
        }

    }


    /**
     * Returns the absolute path of the first entry, in listFiles order, whose name starts with
     * "book"; returns null if the folder is missing, empty or cannot be listed. getView uses the
     * result as the cover image.
     */
    private String findBookFile(String dirPath) {
        File rootDir = new File(dirPath);
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getName().startsWith("book")) {
                        return file.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    private void deleteBook(final DownloadInfo downloadInfo) throws DbException {

        // Only the download record is removed; initBook then rebuilds every page, so the book
        // drops out of "全部" and its category together.
        downloadManager.removeDownload(downloadInfo);
        initBook();

    }

    private void deleteLocalFile(String filePath) {

        // The boolean result of delete is ignored, so a failed delete goes unnoticed.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void removeBookFromCategory(DownloadInfo downloadInfo, int categoryIndex) {
        List<DownloadInfo> categoryBooks = categoryBookListsAll.get(categoryIndex);
        GridView gridView = gridViews.get(categoryIndex);
        BookGridAdapter gridAdapter = gridAdapters.get(categoryIndex);
        // Because the adapter holds this same list, setting the adapter again makes the grid
        // rebuild its cells without the removed book.
        categoryBooks.remove(downloadInfo);
        gridView.setAdapter(gridAdapter);
    }


    private void confirmDelete(final DownloadInfo downloadInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BookShelfActivity.this);
        builder.setMessage("确定要删除这本书？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception during removal or the rebuild is only logged; the dialog
                        // closes either way, and "取消" does nothing.
                        try {
                            deleteBook(downloadInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }


    private void unpackBook(DownloadInfo downloadInfo) {
        String filePath = downloadInfo.getFileSavePath();
        String unzipDir = filePath + "_suny100";
        File unzipPath = new File(unzipDir);
        // First guard: an existing unpack folder means the book is already unpacked, so repeated
        // calls from refreshState stop here.
        if (unzipPath.exists()) {
            return;
        }
        if (pendingUnpacks.get(filePath) != null) {
            return;
        }
        // The path is recorded before the zip is checked, so if the zip is missing now, later
        // calls also return at the guard above and no unpack is started.
        pendingUnpacks.put(filePath, filePath);
        File bookFile = new File(filePath);
        if (bookFile.exists()) {//下载成功<===>book路径需要存在

            UnzipTask unzipTask = new UnzipTask(filePath);
            unzipTask.execute(filePath, unzipDir);
        }
    }

    /**
     * Binds one grid cell to one download record and acts as that record's DownloadManager
     * callback. refreshState runs right after super, so the base constructor must already have set
     * the views and downloadInfo.
     */
    public class BookHolder extends DownloadCallback {
        @ViewInject(R.id.book_image)
        ImageView coverView;
        @ViewInject(R.id.download_pb)
        DonutProgress progressBar;
        @ViewInject(R.id.book_nm)
        TextView nameView;
        @ViewInject(R.id.delete)
        ImageView deleteView;
        @ViewInject(R.id.bookview)
        BookView bookView;
        @ViewInject(R.id.book_layout)
        View itemLayout;


        @Event(R.id.download_pb)
        private void onToggleClick(View v) {
            // The state comes from the record freshly read from the manager, not from the holder's
            // copy, so the toggle acts on the current download state.
            DownloadInfo latestInfo = downloadManager.getDownloadInfo(downloadInfo.getDownloadId());
            DownloadState state = latestInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    //暂停
                    downloadManager.stopDownload(downloadInfo);
                    progressBar.setText("暂停");
                    // The "stop" preference under the book's URL makes getView skip its automatic
                    // restart for this book on later binds.
                    PreferenceUtils.putPreference(getApplicationContext(), latestInfo.getUrl(), "stop");
                    Log.d(logTag, "toggleEvent:SPUtils =" + PreferenceUtils.getPreference(getApplicationContext(), downloadInfo.getUrl(), ""));

                    break;
                case ERROR:
                case STOPPED:
                    //开始
                    Log.d(logTag, "toggleEvent: downloadInfo.getBookName()" + downloadInfo.getBookName());
                    downloadManager.startDownload(downloadInfo, this);
                    progressBar.setText("开始");
                    // Clearing the preference to an empty string lets getView start this book
                    // automatically again.
                    PreferenceUtils.putPreference(getApplicationContext(), latestInfo.getUrl(), "");
                    break;
                case FINISHED:
                    progressBar.setText("完成");
                    break;
            }
        }

        public BookHolder(View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
            refreshState();
        }

        @Override
        public void update(DownloadInfo downloadInfo) {
            super.update(downloadInfo);
        }

        @Override
        public void onWaiting() {
            progressBar.setText("等待");
        }

        @Override
        public void onStarted() {
            progressBar.setText("开始");
        }

        @Override
        public void onLoading(long total, long current) {
            // refreshState runs first to push the progress to every same-named holder; then this
            // ring shows the percentage.
            refreshState();
            progressBar.setText(downloadInfo.getProgress() + "%");
            progressBar.setProgress(downloadInfo.getProgress());
            Log.d(logTag, "progressBar: " + progressBar + "  " + downloadInfo.getBookName() + ":" + downloadInfo.getProgress() + "%");
        }

        @Override
        public void onSuccess(File file) {
            refreshState();
            // The unpack is queued before the path is marked completed; from then on refreshState
            // hides this ring.
            unpackBook(downloadInfo);
            completedBooks.put(downloadInfo.getFileSavePath(), "ok");
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onError(Throwable throwable, boolean fromCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        /**
         * Syncs progress across all holders sharing this book name. The list is looked up by name,
         * so a holder constructed for a new name finds no list yet, because getView adds it only
         * after construction.
         */
        public void refreshState() {

            DownloadState downloadState = downloadInfo.getState();
            progressBar.setProgress(downloadInfo.getProgress());

            List<BookHolder> peerHolders = holdersByBookName.get(downloadInfo.getBookName());
            if (peerHolders != null) {//同名书刷新holder状态
                for (BookHolder peerBookHolder : peerHolders) {
                    peerBookHolder.progressBar.setProgress(downloadInfo.getProgress());
                    // Once the save path is marked completed, the loop stops at the first peer and
                    // hides only this holder's ring; the remaining peers are left unchanged.
                    if (completedBooks.get(downloadInfo.getFileSavePath()) != null) {//标记为下载完成 不改变指示
                        progressBar.setVisibility(View.GONE);
                        break;
                    }
                    switch (downloadState) {
                        case WAITING:
                            peerBookHolder.progressBar.setVisibility(View.VISIBLE);
                            peerBookHolder.progressBar.setText("等待中");
                            break;
                        case STARTED:
                            Log.d(logTag, "refresh: STARTED");
                            peerBookHolder.progressBar.setVisibility(View.VISIBLE);
                            peerBookHolder.progressBar.setText(downloadInfo.getProgress() + "%");
                            break;
                        case ERROR:
                            peerBookHolder.progressBar.setText("已暂停");
                            break;
                        case STOPPED:
                            peerBookHolder.progressBar.setVisibility(View.VISIBLE);
                            peerBookHolder.progressBar.setText("已暂停");
                            break;
                        case FINISHED:
                            peerBookHolder.progressBar.setText("已完成");
                            peerBookHolder.progressBar.setVisibility(View.GONE);
                            break;
                    }
                }
            }
            // Each refresh of a finished record calls unpackBook, which returns early once the
            // folder exists or the path is already queued.
            switch (downloadState) {
                case ERROR:
                    break;
                case STOPPED:
                    break;
                case FINISHED:

                    unpackBook(downloadInfo);
                    completedBooks.put(downloadInfo.getFileSavePath(), "ok");
                    progressBar.setVisibility(View.GONE);

            }
        }
    }
    /**
     * Grid adapter for one page. downloads is the same list stored in categoryBookListsAll, and
     * holdersByInfo keeps the last holder bound for each record, so startDownload can reuse it as
     * the callback.
     */
    private class BookGridAdapter extends BaseAdapter {

        private List<DownloadInfo> downloads;

        private int categoryIndex;

        private Map<DownloadInfo, BookHolder> holdersByInfo;

        private BookGridAdapter(List<DownloadInfo> downloads, int categoryIndex) {
            this.downloads = downloads;
            this.categoryIndex = categoryIndex;
            this.holdersByInfo = new HashMap<DownloadInfo, BookHolder>();
        }

        @Override
        public int getCount() {
            return downloads.size();
        }

        @Override
        public Object getItem(int position) {
            return downloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void startDownload(int index) {
            DownloadInfo downloadInfo = downloads.get(index);
            BookHolder holder = holdersByInfo.get(downloadInfo);
            downloadManager.startDownload(downloadInfo, holder);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadInfo currentDownloadInfo = downloads.get(position);
            // The record is re-read from the manager by id, so the cell shows the current state
            // instead of the copy held in the list.
            currentDownloadInfo = downloadManager.getDownloadInfo(currentDownloadInfo.getDownloadId());
            String url = currentDownloadInfo.getUrl();
            // A newer record stored under the same URL in unfinishedBooks replaces the manager's
            // copy.
            if (unfinishedBooks != null && currentDownloadInfo != null && url != null && unfinishedBooks.get(url) != null && unfinishedBooks.get(url).getUrl().equals(url)) {
                currentDownloadInfo = unfinishedBooks.get(currentDownloadInfo.getUrl());
            }
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view and holder are made on every call, without reusing convertView, and each
            // holder is appended to the name's list, so that list grows with every rebind.
            View view = inflater.inflate(R.layout.download_item, null);
            BookHolder holder = new BookHolder(view, currentDownloadInfo);
            List<BookHolder> peerHolders = holdersByBookName.get(currentDownloadInfo.getBookName());
            if (peerHolders == null) {
                peerHolders = new ArrayList<>();
                holdersByBookName.put(currentDownloadInfo.getBookName(), peerHolders);
            }
            peerHolders.add(holder);

            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Covers take 25.3% of the screen width at a 0.7 width/height ratio; for screenWidth
            // 1080, width = (int) 273.24 = 273, height = (int) (273 / 0.7) = 390, and the item is
            // 390 px plus 50 dp tall.
            int width = (int) (MainActivity.screenWidth * 0.253);
            int height = (int) (width / 0.7);
            coverParams.width = width;
            coverParams.height = height;
            holder.coverView.setLayoutParams(coverParams);

            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.width = width;
            itemParams.height = DensityUtil.dip2px(50) + height;
            itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.itemLayout.setLayoutParams(itemParams);

            holder.update(currentDownloadInfo);

            String bookDirPath = currentDownloadInfo.getFileSavePath() + "_suny100";
            // An unpacked book file gives a local cover; otherwise the record's image URL is
            // loaded.
            String coverPath = findBookFile(bookDirPath);
            String imagePath = coverPath;
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = currentDownloadInfo.getImgUrl();
            }
            x.image().bind(holder.coverView, imagePath, coverOptions, null);
            holder.nameView.setText(currentDownloadInfo.getBookName());
            holder.bookView.setDownLoadInfo(currentDownloadInfo);


            // The text becomes "暂停" unless the record is STARTED and no unpacked book file exists;
            // later callbacks overwrite it.
            if (currentDownloadInfo.getState().value() != DownloadState.STARTED.value() || !TextUtils.isEmpty(coverPath)) {//不是开始则显示 暂停
                holder.progressBar.setText("暂停");
            }

            // Any unfinished record whose URL preference is empty, meaning the user has not paused
            // it, is started again each time its cell is bound; failures are only logged.
            if (currentDownloadInfo.getState().value() != DownloadState.FINISHED.value() && TextUtils.isEmpty(String.valueOf(PreferenceUtils.getPreference(getApplicationContext(), currentDownloadInfo.getUrl(), "")))) {
                try {
                    downloadManager.startDownload(currentDownloadInfo, holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (checkMode) {
                Log.d(logTag, "getView: showCheck");
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            final DownloadInfo info = currentDownloadInfo;
            holder.bookView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on any book flips check mode for every page, not just this
                    // grid.
                    setCheckMode(!checkMode);
                    return true;
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    confirmDelete(info);


                }
            });
            // Saved last so that resumeCategory and startDownload can find the holder for this
            // record.
            holdersByInfo.put(currentDownloadInfo, holder);
            return view;
        }
    }

    /**
     * Unpacks one zip on a worker thread. params[0] is the zip path, the same value as zipPath,
     * and params[1] is the target folder.
     */
    class UnzipTask extends AsyncTask<String, Integer, Boolean> {

        String zipPath;

        public UnzipTask(String zipPath) {
            this.zipPath = zipPath;
        }

        /**
         * Returns false only when unzipFile throws an IOException; other exceptions are not caught
         * here.
         */
        protected Boolean unzipBook(String... params) {
            boolean result = true;
            File zipFile = new File(params[0]);
            try {
                ZipUtils.unzipFile(zipFile, params[1]);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }

            return result;


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        protected void onUnzipFinished(Boolean result) {
            super.onPostExecute(result);
            // The zip is deleted only after a successful unpack. On failure it is kept, but its
            // path stays in pendingUnpacks.
            if (result) {//解压成功则删除zip压缩文件;
                new File(zipPath).delete();

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onUnzipProgress(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs on the background thread; the result then goes to onPostExecute on the main
            // thread, which deletes the zip.
            return unzipBook(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUnzipFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            onUnzipProgress(values);

        }
    }

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyAllAdapters();
        }
    };

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Keeps the indicator in step with swipes and refreshes pages that hold unfinished downloads.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(logTag, "onPageSelected: pos=" + position);
            // Saved to the static field so a rebuilt shelf can reopen this category.
            currentIndex = position;

            // Clicking the button moves the indicator image and the strip for swipes the same way
            // a tap does.
            indicatorButtons.get(position).performClick();


            if (unfinishedBooks != null && unfinishedBooks.size() > 0) {

                // Loads newer records into unfinishedBooks before deciding whether this page needs
                // rebinding.
                refreshUnfinishedBooks();

                if (gridAdapters == null || categoryBookListsAll == null) {
                    return;
                }
                if (gridAdapters.size() <= 0 || categoryBookListsAll.size() <= 0) {

                    return;
                }
                BookGridAdapter bookGridAdapter = gridAdapters.get(position);
                List<DownloadInfo> bookList = categoryBookListsAll.get(position);

                if (bookGridAdapter == null || bookList == null || bookList.size() <= 0) {
                    return;

                }

                // Notifies this page's adapter at most once, and only if one of its books is
                // tracked as unfinished, so getView rebinds the cells with the newer records.
                for (DownloadInfo downloadInfo : bookList) {
                    if (unfinishedBooks.get(downloadInfo.getUrl()) != null) {
                        bookGridAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Serves the prebuilt page views; each view doubles as its own page key, which
     * isViewFromObject compares by identity.
     */
    private class BookPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // pageViews can be replaced by a shorter list on a rebuild, so out-of-range positions
            // are skipped instead of throwing.
            if (position < pageViews.size()) {//容错
                ((ViewPager) container).removeView(pageViews.get(position));
            }
        }


        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no page state of its own.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
}
