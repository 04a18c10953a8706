/*
 * Lists one kind of book in a pull-to-refresh grid, one page at a time, and opens the right detail
 * screen for a tapped book. onCreate reads the kind and the saved grade and subject filters, then
 * calls loadBooks. loadBooks sends the page number, page size and both filters. A reply is
 * decrypted, written to a file cache keyed by the request, and handed to showBooks; a failed
 * request falls back to the cached copy. showBooks fills the shared books list that BookAdapter
 * draws, and a filter result from BookMenuActivity reloads from the first page.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.R;
import com.renvevik.android.entry.BookBase;
import com.renvevik.android.entry.BookInfo;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.utils.ApiEndpoints;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The books of one kind ("book_type", an index of ApiEndpoints.LIST_ENDPOINTS) by page, filtered
 * by the grade and subject chosen in BookMenuActivity. Textbooks open their point-reading page,
 * picture and text books their download page, the other kinds their audio list.
 */
@ContentView(R.layout.activity_synbook)
public class OnlineBookActivity extends BaseActivity {
    /**
     * Request code for BookMenuActivity; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_FILTER = 0;
    @ViewInject(R.id.online_book_grid)
    private PullToRefreshGridView bookGridView;
    @ViewInject(R.id.title_tv)
    private TextView titleView;

    /**
     * Shared by showBooks and BookAdapter. It grows by one page at a time and is cleared only by a
     * refresh.
     */
    private final List<BookInfo> books = new ArrayList<>();
    private BookAdapter adapter;
    private EmptyLayout emptyLayout;
    private ImageOptions imageOptions;
    private int bookType;
    /**
     * Zero-based page sent as "page". A refresh resets it to 0 and each pull-up raises it by one.
     */
    private int pageNo = 0;
    private int pageSize = 30;
    /**
     * Grade and subject filters, sent as gType and sType.
     */
    private String gradeKey;
    private String subjectKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bookType indexes both CATEGORY_NAMES and LIST_ENDPOINTS, so it must be in range for both
        // arrays; it defaults to 0 when the extra is missing.
        bookType = getIntent().getIntExtra(ModuleBFragment.bookTypeExtra, 0);
        titleView.setText(ApiEndpoints.CATEGORY_NAMES[bookType]);
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // replace strips every "all" substring, so a saved "all" is sent as an empty string.
        gradeKey = preferences.getString("grade_key", "").replace("all", "");
        subjectKey = preferences.getString("subject_key", "").replace("all", "");
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.book_disable_cover)
                .build();
        // The EmptyLayout wraps the grid to show loading, empty and error states.
        emptyLayout = new EmptyLayout(this, bookGridView);
        emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry passes refresh false, so pageNo and the list are kept and the same page
                // is requested again.
                loadBooks(false);
            }
        });
        adapter = new BookAdapter();
        bookGridView.setAdapter(adapter);
        bookGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadBooks(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The next page is requested without a refresh, so showBooks appends it to the
                // books already shown.
                pageNo++;
                loadBooks(false);
            }
        });
        loadBooks(false);
    }

    @Event(R.id.menu)
    private void onFilterClick(View view) {
        startActivityForResult(new Intent(this, BookMenuActivity.class), REQUEST_FILTER);
    }

    @Event(R.id.leftmenu)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when BookMenuActivity returns no result intent. In that case the filters
        // and the list stay as they were.
        if (requestCode == REQUEST_FILTER && data != null) {
            // The new keys are taken from the extras named gradeTV and subjectTV as they arrive.
            gradeKey = data.getStringExtra("gradeTV");
            subjectKey = data.getStringExtra("subjectTV");
            // A refresh restarts at page 0 and replaces the list, so books from the old filter
            // don't stay mixed in.
            loadBooks(true);
        }
    }

    private void loadBooks(final boolean refresh) {
        // The loading state is shown on every call, including pull-ups and retries.
        emptyLayout.showLoading();
        if (refresh) {
            // The page is reset before the params are built, so the request asks for page 0.
            pageNo = 0;
        }
        RequestParams params = new RequestParams("http://www.bookserver.example/" + ApiEndpoints.LIST_ENDPOINTS[bookType]);
        params.addBodyParameter("page", pageNo + "");
        params.addBodyParameter("rows", pageSize + "");
        params.addBodyParameter("gType", gradeKey);
        params.addBodyParameter("sType", subjectKey);
        // The cache file is named by the MD5 of the request's text form. Requests that differ
        // there, such as page 0 and page 1, get separate cached copies.
        final String cacheKey = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The decrypted text is what gets cached, so the fallback in onError parses
                    // the cache without decrypting.
                    String json = BookUtils.decryptJson(result);
                    FileCache.save(cacheDir, cacheKey, json);
                    // Any exception from decrypting, saving or parsing is caught and printed, and
                    // the list stays as it was.
                    showBooks(json, refresh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Reads the file that onSuccess wrote for the same key. save takes the folder and
                // key separately, while read takes the joined path.
                String json = FileCache.read(cacheDir + File.separator + cacheKey);
                if (TextUtils.isEmpty(json)) {
                    // No cached copy exists for these parameters, so the error view with its retry
                    // button is shown.
                    emptyLayout.showError();
                } else {
                    showBooks(json, refresh);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the pull indicator is
                // released in every case.
                bookGridView.onRefreshComplete();
            }
        });
    }

    private void showBooks(String json, boolean refresh) {
        BookBase<List<BookInfo>> base = new Gson().fromJson(json, new TypeToken<BookBase<List<BookInfo>>>() {
        }.getType());
        // A nonzero error code shows errorInfo as a toast and leaves the list untouched.
        if (base.getErrorCode() != 0) {
            showToast(base.getErrorInfo());
            return;
        }
        if (refresh) {
            books.clear();
        }
        books.addAll(base.getBooks());
        // The empty view appears only when the whole list is empty. An empty later page keeps the
        // earlier books on screen.
        if (books.isEmpty()) {
            emptyLayout.showEmpty();
        }
        adapter.notifyDataSetChanged();
    }

    private void openBook(BookInfo book) {
        Intent intent = new Intent();
        // The target depends on the kind: 0 opens BookDetailActivity, 1 and 5 open
        // OtherBookDetailActivity, and any other value, for example 3, opens SrcDetailActivity
        // with the book name as its title.
        if (bookType == 0) {
            intent.setClass(this, BookDetailActivity.class);
        } else if (bookType == 1 || bookType == 5) {
            intent.setClass(this, OtherBookDetailActivity.class);
        } else {
            intent.setClass(this, SrcDetailActivity.class);
            intent.putExtra(SrcDetailActivity.EXTRA_SRC_TITLE, book.getBOOK_NAME());
        }
        // Every target gets the book id and the book kind.
        intent.putExtra("book_id", book.getBOOK_ID());
        intent.putExtra(ModuleBFragment.bookTypeExtra, bookType);
        startActivity(intent);
    }

    /**
     * Reads the activity's books list directly; item ids are positions.
     */
    private class BookAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, and a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.book_grid_item_layout, null);
            }
            final BookInfo book = books.get(position);
            ((TextView) convertView.findViewById(R.id.book_name_tv)).setText(book.getBOOK_NAME());
            // The "diandu" mark is visible only for kind 0.
            convertView.findViewById(R.id.diandu).setVisibility(bookType == 0 ? View.VISIBLE : View.GONE);
            x.image().bind((ImageView) convertView.findViewById(R.id.book_icon_img), book.getBOOK_IMAGE(), imageOptions, null);
            // The listener is set again on each bind, so a recycled view opens the book now at its
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(book);
                }
            });
            return convertView;
        }
    }
}
