/*
 * Shows the channel's book catalog as a paged grid filtered by subject and grade keys, and opens a
 * detail screen when a book is tapped. The filter comes from SharedPreferences at start and from a
 * BookMenuActivity result later. loadBooks sends the filter with the page number and saves each
 * decrypted reply in a file named by the MD5 of the request params; when the network call fails,
 * it reads that file instead. Pull-down reloads page 0 and replaces the books, pull-up appends the
 * next page, and an expired token is refreshed through the token helper before the same page is
 * loaded again. BookAdapter reads the shared books list and sizes each cover from the screen
 * width.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.entry.BookBase;
import com.renvevik.android.entry.TeacherBook;
import com.renvevik.android.entry.TeacherBookBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.EmptyLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 渠道书城
 */
@ContentView(R.layout.activity_synbook)
public class ChannelBookActivity extends BaseActivity implements TokenHelper.TokenListener {

    private static final String TAG = "ChannelBookActivity";
    /**
     * Request code for a token refresh; onActivityResult and onTokenCallback both answer it by
     * loading books again.
     */
    private static final int REQUEST_LOGIN = 120;

    @ViewInject(R.id.online_book_grid)
    private PullToRefreshGridView bookGridView;

    @ViewInject(R.id.menu)
    private TextView menuView;

    @ViewInject(R.id.title_tv)
    private TextView titleView;

    @ViewInject(R.id.download_layout)
    private View downloadLayout;

    /**
     * BookAdapter holds this same list instance; loadBooks clears and fills it in place before
     * notifyDataSetChanged.
     */
    private List<TeacherBook> books;
    private ImageOptions imageOptions;
    private BookAdapter adapter;
    /**
     * Prefix from the latest reply, live or cached, that getView puts in front of each book's
     * cover path.
     */
    private String imageBaseUrl;
    private SharedPreferences preferences;
    private EmptyLayout emptyLayout;
    /**
     * Zero-based page index sent as "page"; pageSize below is sent as "rows".
     */
    private int pageNo = 0;
    private int pageSize = 30;

    /**
     * Sent as sType and gType; both are empty strings when no preference is saved.
     */
    private String subjectKey;
    private String gradeKey;

    @Event(R.id.menu)
    private void onMenuClicked(View view) {
        Intent intent = new Intent();
        intent.setClass(this, BookMenuActivity.class);
        // Request code 0 reaches the last branch of onActivityResult, which applies the returned
        // filter.
        this.startActivityForResult(intent, 0);
    }

    @Event(R.id.leftmenu)
    private void onBackClicked(View view) {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result that is not a logout reloads page 0, and a logout shows the error view;
        // any other request that returns data applies the subject and grade extras and reloads
        // page 0.
        if (requestCode == REQUEST_LOGIN && resultCode != LoginActivity.RESULT_LOGOUT) {
            loadBooks(true);
        } else if (requestCode == REQUEST_LOGIN) {
            emptyLayout.showError();
        } else if (data != null) {
            setFilter(data.getStringExtra("subjectTV"), data.getStringExtra("gradeTV"));
            loadBooks(true);
        }
    }

    private void setupLoadingLabels() {
        ILoadingLayout startLabels = bookGridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = bookGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    private void loadFilterPreferences() {
        // Reads the app-private preferences file named after the package; missing keys give empty
        // strings, which are sent as they are.
        preferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        String grade = preferences.getString("grade_key", "");
        String subject = preferences.getString("subject_key", "");
        // setFilter takes the subject first, then the grade.
        setFilter(subject, grade);
    }

    // 重试
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Retry does not reset pageNo, so it asks for the same page and appends the result.
            loadBooks(false);
        }
    };

    public void refreshGrid() {
        bookGridView.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the shared TokenHelper instance and registers this activity before any load, so a
        // code-10 reply can report back here.
        mHelper = TokenHelper.getInstance();
        mHelper.setOnTokenListener(this);
        // Built before initView because the first loadBooks there calls showLoading on it.
        emptyLayout = new EmptyLayout(this, bookGridView);
        emptyLayout.setErrorButtonClickListener(retryListener);
        initView();
        // Hidden right after initView, so the filter menu cannot be opened from this screen.
        menuView.setVisibility(View.GONE);
        titleView.setText(R.string.local_book);
    }

    public void initView() {
        books = new ArrayList<>();
        adapter = new BookAdapter(books);
        // The filter must be set before the first loadBooks so that the first request already
        // carries it.
        loadFilterPreferences();
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.book_disable_cover)
                .setFailureDrawableId(R.mipmap.book_disable_cover)
                .build();
        bookGridView.setAdapter(adapter);
        // 下拉刷新和上拉加载
        bookGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(ChannelBookActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNo = 0;
                loadBooks(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Advanced before loading, so the request asks for the next page and the result is
                // appended.
                pageNo++;
                loadBooks(false);
            }

        });
        setupLoadingLabels();
        // The first load appends to the still empty list.
        loadBooks(false);
    }

    public void setFilter(String subjectKey, String gradeKey) {
        this.subjectKey = subjectKey;
        this.gradeKey = gradeKey;
    }

    public void loadBooks(final boolean refresh) {
        emptyLayout.showLoading();
        // A refresh always restarts at page 0, whatever the caller set.
        if (refresh) {
            pageNo = 0;
        }
        RequestParams params = new RequestParams("https://www.bookshop.example/appBook/v2/channelBookList");
        params.addBodyParameter("page", pageNo + "");
        params.addBodyParameter("rows", pageSize + "");
        params.addBodyParameter("sType", subjectKey);
        params.addBodyParameter("gType", gradeKey);
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        // 以请求参数的MD5作为缓存文件名
        final String cacheKey = MD5.md5(params.toString());
        // Cache files live in xUtils' "json" cache directory, one for each distinct
        // params.toString().
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();

        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String decrypt = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + decrypt);
                    // The decrypted JSON is saved before it is parsed or its error code is
                    // checked, so a reply carrying an error code is cached too and can later be
                    // read by onError.
                    FileCache.save(cacheDir, cacheKey, decrypt);
                    Type type = new TypeToken<TeacherBookBase>() {
                    }.getType();
                    TeacherBookBase bookBase = new Gson().fromJson(decrypt, type);
                    imageBaseUrl = bookBase.getImageBase();
                    // Only code 0 fills the grid; 10 starts a token refresh and any other code
                    // shows a not-found toast.
                    if (bookBase.getErrorCode() == 0) {
                        List<TeacherBook> bookList = bookBase.getBooks();
                        if (refresh) {
                            books.clear();
                        }
                        books.addAll(bookList);
                        // The empty check comes after merging, so an empty appended page over
                        // existing books does not show the empty view.
                        if (books.isEmpty()) {
                            emptyLayout.showEmpty();
                        }
                        adapter.notifyDataSetChanged();
                        bookGridView.onRefreshComplete();
                    } else if (bookBase.getErrorCode() == 10) {
                        mHelper.refreshToken(REQUEST_LOGIN, ChannelBookActivity.this);
                    } else {
                        Toast.makeText(ChannelBookActivity.this, "未找到相关资源！", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: ");
                // On failure the cached reply for this exact request is used; without one the
                // error view is shown.
                String jsonCache = FileCache.read(cacheDir + File.separator + cacheKey);
                if (TextUtils.isEmpty(jsonCache)) {
                    emptyLayout.showError();
                    bookGridView.onRefreshComplete();
                } else {
                    // The cached JSON is parsed as BookBase<List<TeacherBook>> rather than
                    // TeacherBookBase, and only an error code of 0 fills the grid.
                    BookBase<List<TeacherBook>> bookBase = new Gson().
                            fromJson(jsonCache, new TypeToken<BookBase<List<TeacherBook>>>() {
                            }.getType());
                    imageBaseUrl = bookBase.getImageBase();
                    if (bookBase.getErrorCode() == 0) {
                        List<TeacherBook> cachedBooks = bookBase.getBooks();
                        // Here pageNo, not the refresh flag, decides whether the list is replaced;
                        // loadBooks(true) has already set it to 0.
                        if (pageNo == 0) {
                            books.clear();
                        }
                        books.addAll(cachedBooks);
                        adapter.notifyDataSetChanged();
                        bookGridView.onRefreshComplete();
                    }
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

    @Override
    public void onTokenCleared() {
    }

    @Override
    public void onTokenCallback(int requestCode) {
        if (requestCode == REQUEST_LOGIN) {
            // Repeats the current page with refresh false, so the books are appended rather than
            // replaced.
            loadBooks(false);
        }
    }

    @Override
    public void onTokenFailed(int requestCode) {
    }

    /**
     * Holds the views of one grid cell, filled by xUtils injection, and is kept in the cell's tag
     * for reuse.
     */
    class BookViewHolder {

        @ViewInject(R.id.book_name_tv)
        TextView bookNameView;
        @ViewInject(R.id.book_icon_img)
        ImageView bookIconView;
        @ViewInject(R.id.diandu)
        View dianduView;
        @ViewInject(R.id.book_layout)
        View bookLayout;
        private TeacherBook book;

        public BookViewHolder(View itemView) {
            x.view().inject(this, itemView);
        }

        public void setBook(TeacherBook book) {
            this.book = book;
        }


    }

    /**
     * 书展示区适配器
     */
    private class BookAdapter extends BaseAdapter {

        /**
         * The activity's own books list, read directly for count, items and cells.
         */
        private List<TeacherBook> books;

        private BookAdapter(List<TeacherBook> books) {
            this.books = books;
        }

        @Override
        public int getCount() {
            return this.books.size();
        }

        @Override
        public Object getItem(int position) {
            return this.books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final TeacherBook book = books.get(position);
            BookViewHolder viewHolder;
            // A recycled cell keeps its holder in its tag, so inflation and injection happen only
            // for new cells.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.book_grid_item_layout, null);
                viewHolder = new BookViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BookViewHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The cover width is 25.3% of the screen width and its height is width/0.7, a 7:10
            // cover; on a 1000-pixel screen that gives 253 by 361 pixels.
            int width = (int) (MainActivity.screenWidth * 0.253);
            int height = (int) (width / 0.7);
            iconLayoutParams.width = width;
            iconLayoutParams.height = height;
            viewHolder.bookIconView.setLayoutParams(iconLayoutParams);

            RelativeLayout.LayoutParams bookLayoutParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bookLayoutParams.width = width;
            // The cell is as wide as the cover and 60dp taller, converted to pixels.
            bookLayoutParams.height = height + DensityUtil.dip2px(60);
            bookLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            viewHolder.bookLayout.setLayoutParams(bookLayoutParams);

            // The diandu marker is hidden for every book in this grid.
            viewHolder.dianduView.setVisibility(View.GONE);
            viewHolder.bookNameView.setText(book.getBOOK_NAME());
            // The image URL is imageBaseUrl joined directly to the book's remote image path with
            // no separator added; loading and failure both show book_disable_cover.
            x.image().bind(viewHolder.bookIconView, imageBaseUrl + book.getBOOK_REMOTE_IMAGE(), imageOptions, null);
            // The listener is set again on each bind; otherwise a recycled cell would open the
            // book it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ChannelBookActivity.this, ChannelBookDetailActivity.class);
                    intent.putExtra("book_id", book.getBOOK_ID());
                    intent.putExtra("third_book_id", book.getTHIRD_BOOK_ID());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
