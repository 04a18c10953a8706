/*
 * Shows one level of a two-level browser over two content trees, a list of drawing types leading
 * to the drawings of a type and a list of menus leading to their chapters, fetched page by page
 * from a remote service. A static mode value selects both the request sent by loadData and how
 * ItemAdapter renders and handles clicks on each row. Tapping a type or menu row advances that
 * mode and opens a new instance of this activity for the chosen id, and the back paths step the
 * mode back one level. The pull-to-refresh list drives paging: a pull-down reloads page 0 and
 * replaces the rows, and a pull-up appends the next page.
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
import com.renvevik.android.entry.DrawBase;
import com.renvevik.android.entry.DrawContent;
import com.renvevik.android.entry.DrawMenu;
import com.renvevik.android.entry.DrawType;
import com.renvevik.android.entry.ExtraBase;
import com.renvevik.android.entry.ExtraRead;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.EmptyLayout;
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

/**
 * Generic only so that rows of any of the four entry types can share one list; the real element
 * type at any moment follows from interfaceType.
 */
@ContentView(R.layout.activity_list)
public class ExtraActivity<T> extends BaseActivity {

    // 接口类型：0 drawTypelist，1 drawlist，2 menuList，3 chapterList
    public final static int MODE_DRAW_TYPE = 0;
    /**
     * Each mode is one of four values; loadData and getView only handle these, and a top-level
     * mode (0 or 2) is followed by its child mode (1 or 3).
     */
    public final static int MODE_DRAW_LIST = 1;
    public final static int MODE_MENU = 2;
    public final static int MODE_CHAPTER = 3;
    /**
     * Intent extra keys read by initData and written by the row click handler when opening the
     * next level.
     */
    public static String EXTRA_FILE_ID = "file_id";
    public static String EXTRA_INTERFACE_TYPE = "interface_type";
    private static final String TAG = "ExtraActivity";
    public static String EXTRA_FILE_TITLE = "file_title";
    /**
     * Static, so it is shared by every open instance of this activity: a child level changes it
     * before starting, and the back handlers restore the parent's mode so the instance underneath
     * renders and reloads with its own mode again.
     */
    private static int interfaceType;
    private ImageOptions imageOptions;
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.playview)
    private PlayView playView;
    private SharedPreferences preferences;
    /**
     * Backing rows for the adapter; the adapter keeps this same list object, so adding to or
     * clearing it followed by notifyDataSetChanged updates the screen.
     */
    private List<T> items;
    private int fileId;
    private ItemAdapter adapter;
    /**
     * Prefix returned by draw-list and chapter responses; it is prepended to image and page paths,
     * so those rows only build full links after a response has set it.
     */
    private String urlBase;
    @ViewInject(R.id.title_list)
    private TextView titleView;
    /**
     * Zero-based page index sent as "page"; with pageSize 20, page 2 asks for rows 40 to 59 if the
     * server counts that way.
     */
    private int currentPage = 0;
    private int pageSize = 20;
    private String lastUrl;
    /**
     * Retries from the error view without resetting currentPage, so the page that failed is
     * requested again and appended.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };

    @Event(R.id.ib_back)
    private void onBackClick(View view) {
        // Restores the parent level's mode before closing, e.g. from a draw list (1) back to the
        // type list (0).
        revertInterfaceType();
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: type=" + interfaceType);
    }

    /**
     * Reads the id, mode and title from the launching intent, wires the adapter and paging
     * callbacks, then starts the first load.
     */
    private void initData() {
        Intent intent = getIntent();
        fileId = intent.getIntExtra(EXTRA_FILE_ID, 0);
        // Defaults to the drawing-type list when the extra is absent; this overwrites the shared
        // static for all instances.
        interfaceType = intent.getIntExtra(EXTRA_INTERFACE_TYPE, MODE_DRAW_TYPE);
        Log.d(TAG, "setData: type=" + interfaceType);
        String title = intent.getStringExtra(EXTRA_FILE_TITLE);
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        items = new ArrayList<>();
        adapter = new ItemAdapter(items);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                String label = DateUtils.formatDateTime(ExtraActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down restarts at page 0 and passes refresh=true so the response replaces
                // the rows rather than appending.
                currentPage = 0;
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The page is advanced before the request is sent and is not rolled back if the
                // request fails or returns nothing.
                currentPage++;
                Log.d(TAG, "onPullUpToRefresh: mCurrentPage=" + currentPage);
                loadData(false);
            }
        });
        // Initial load appends page 0 to the empty list.
        loadData(false);
    }


    /**
     * Only the first back key event of a press reverts the mode, so a held key that repeats does
     * not step back more than once; the event is still passed on so the activity closes normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            revertInterfaceType();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps each child mode to its parent (1 to 0, 3 to 2); top-level modes are left as they are.
     */
    private void revertInterfaceType() {
        if (interfaceType == MODE_DRAW_LIST)
            interfaceType = MODE_DRAW_TYPE;
        else if (interfaceType == MODE_CHAPTER)
            interfaceType = MODE_MENU;
    }

    /**
     * Builds a request for the current mode and page, sends it asynchronously, and merges the
     * parsed rows into items; refresh decides between replace and append.
     */
    @SuppressWarnings("unchecked")
    private void loadData(final boolean refresh) {
        // The loading state is shown on every request, including page appends and retries.
        emptyLayout.showLoading();
        String apiPath = null;
        // Any value outside the four modes leaves apiPath null and the request path ends in
        // "null".
        switch (interfaceType) {
            case MODE_DRAW_TYPE:
                apiPath = "appsimpledraw/v2/drawTypelist";
                break;
            case MODE_DRAW_LIST:
                apiPath = "appsimpledraw/v2/drawlist";
                break;
            case MODE_MENU:
                apiPath = "apphtml5/v2/menuList";
                break;
            case MODE_CHAPTER:
                apiPath = "apphtml5/v2/chapterList";
                break;
        }

        final RequestParams params = new RequestParams("https://www.learning-app.example/" + apiPath);

        // The id narrows the request only in child modes: the type id for drawings, the menu id
        // for chapters; top-level lists send no id.
        if (interfaceType == MODE_DRAW_LIST) {
            params.addBodyParameter("typeid", fileId + "");
        } else if (interfaceType == MODE_CHAPTER) {
            params.addBodyParameter("menuid", fileId + "");
        }
        // Paging values are sent as strings, e.g. page "1" and rows "20" for the second
        // pull-up-free page.
        params.addBodyParameter("page", currentPage + "");
        params.addBodyParameter("rows", pageSize + "");
        Log.d(TAG, "loadBook: url=" + params.toString());

        // The cache key is the MD5 of the full request description, so each mode, id and page
        // combination gets its own cache entry.
        final String key = MD5.md5(params.toString());
        final String path = FileUtil.getCacheDir("json").getAbsolutePath();
        // Callbacks arrive after this method returns, so items and interfaceType are read at
        // response time, not at request time.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                emptyLayout.showError();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // onFinished runs after success, error or cancellation, so the pull indicator is
            // always cleared even if parsing throws.
            @Override
            public void onFinished() {
                // Whatever the outcome, a pull-down or pull-up ends here.
                listView.onRefreshComplete();
            }

            // Decrypts the body, caches it, then parses it with the class matching the mode; on a
            // nonzero error code a toast shows the server message and rows are left untouched.
            public void handleResponse(String result) {
                try {
                    String response = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + response);
                    // Saves the decrypted text, not the raw body, under the request's key in the
                    // json cache directory.
                    FileCache.save(path, key, response);
                    List<T> list;
                    // Both top-level modes share one response shape, while the two child modes
                    // each have their own, which also carries urlBase.
                    switch (interfaceType) {
                        case MODE_DRAW_TYPE:
                        case MODE_MENU:
                            DrawBase drawBase = new Gson().fromJson(response,
                                    new TypeToken<DrawBase>() {
                                    }.getType());
                            if (drawBase.getErrorCode() == 0) {
                                list = (List<T>) drawBase.getModels();
                                // An empty page returns before refresh clears the list, so a
                                // pull-down that yields nothing keeps the old rows visible.
                                if (list.size() == 0) {
                                    listView.onRefreshComplete();
                                    return;
                                }
                                // Clearing happens only once new rows have arrived, so the list is
                                // never blank between request and response.
                                if (refresh) {
                                    items.clear();
                                }
                                items.addAll(list);
                            } else {
                                Toast.makeText(getBaseContext(), drawBase.getErrorInfo(),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case MODE_DRAW_LIST:
                            DrawMenu drawMenu = new Gson().fromJson(response,
                                    new TypeToken<DrawMenu>() {
                                    }.getType());
                            if (drawMenu.getErrorCode() == 0) {
                                // urlBase is replaced on every successful page, so the most recent
                                // response decides the prefix used for all rows.
                                urlBase = drawMenu.getURLBASE();
                                list = (List<T>) drawMenu.getMODELS();
                                if (list.size() == 0) {
                                    listView.onRefreshComplete();
                                    return;
                                }
                                if (refresh) {
                                    items.clear();
                                }
                                items.addAll(list);
                            } else {
                                Toast.makeText(getBaseContext(),
                                        drawMenu.getErrorInfo(), Toast.LENGTH_LONG)
                                        .show();
                            }
                            break;
                        case MODE_CHAPTER:
                            ExtraBase extraBase = new Gson().fromJson(response,
                                    new TypeToken<ExtraBase>() {
                                    }.getType());
                            if (extraBase.getErrorCode() == 0) {
                                urlBase = extraBase.getURLBASE();
                                list = (List<T>) extraBase.getMODELS();
                                if (list.size() == 0) {
                                    listView.onRefreshComplete();
                                    return;
                                }
                                if (refresh) {
                                    items.clear();
                                }
                                items.addAll(list);
                            } else {
                                Toast.makeText(getBaseContext(),
                                        extraBase.getErrorInfo(), Toast.LENGTH_LONG)
                                        .show();
                            }
                            break;
                    }
                    // Runs after both success and server-error cases, refreshing the list even
                    // when only a toast was shown.
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets up image options and the empty-state view before initData, since initData ends in
     * loadData, which calls emptyLayout.showLoading first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        // Wraps the list so loading and error states can be shown over it, with the retry listener
        // on the error button.
        emptyLayout = new EmptyLayout(this, listView);
        emptyLayout.setErrorButtonClickListener(retryClickListener);
        initData();
        setLoadingLabels();
    }

    /**
     * Sets separate label sets for the pull-down and pull-up indicators: the first proxy covers
     * only the start of the list, the second only the end.
     */
    private void setLoadingLabels() {
        //下拉loading
        ILoadingLayout startloadingLayout = listView
                .getLoadingLayoutProxy(true, false);
        startloadingLayout
                .setPullLabel("下拉加载");
        startloadingLayout
                .setRefreshingLabel("正在刷新...");
        startloadingLayout.setReleaseLabel("松开加载");
        //上拉loading
        ILoadingLayout endloadingLayout = listView
                .getLoadingLayoutProxy(false, true);
        endloadingLayout
                .setPullLabel("上拉加载");
        endloadingLayout
                .setRefreshingLabel("正在刷新...");
        endloadingLayout.setReleaseLabel("松开加载");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches the row's subviews in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        private View itemLayout;
        private TextView titleText, descText;
        private ImageView iconImage, arrowImage;
    }

    /**
     * Renders rows and assigns click actions according to the current static mode, holding the
     * same list the activity fills.
     */
    class ItemAdapter<T> extends BaseAdapter {
        private List<T> items;

        public ItemAdapter(List<T> items) {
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
            // The position is used as the id, so ids are not stable across a refresh that replaces
            // the rows.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when the list offers no recycled view; otherwise the
            // holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.extra_item,
                        null);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.lv_item_tv);
                holder.descText = (TextView) convertView
                        .findViewById(R.id.discript_tv);
                holder.iconImage = (ImageView) convertView
                        .findViewById(R.id.lv_item_img);
                holder.arrowImage = (ImageView) convertView
                        .findViewById(R.id.lv_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each branch sets the visibility of every subview it uses, because a recycled row may
            // still carry settings from a row of another mode.
            if (interfaceType == MODE_DRAW_TYPE || interfaceType == MODE_MENU) {
                if (items.get(position) instanceof DrawType) {
                    final DrawType drawType = (DrawType) items.get(position);
                    holder.titleText.setText(drawType.getTYPE_TEXT());
                    holder.descText.setText(drawType.getTYPE_DES());
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.VISIBLE);
                    // Both top-level modes use the same row layout and differ only in the icon.
                    if (interfaceType == MODE_DRAW_TYPE)
                        holder.iconImage.setImageResource(R.mipmap.icon_jbhlby_nor);
                    else if (interfaceType == MODE_MENU)
                        holder.iconImage.setImageResource(R.mipmap.icon_kwydlby_nor);
                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Advances the shared mode to the child level and passes it with the
                            // chosen id and title; e.g. type id 7 in mode 0 opens a draw list (1)
                            // requesting typeid 7.
                            fileId = drawType.getID();
                            if (interfaceType == MODE_DRAW_TYPE)
                                interfaceType = MODE_DRAW_LIST;
                            else if (interfaceType == MODE_MENU)
                                interfaceType = MODE_CHAPTER;
                            Intent intent = new Intent();
                            intent.setClass(getBaseContext(), ExtraActivity.class);
                            intent.putExtra(ExtraActivity.EXTRA_FILE_TITLE,
                                    drawType.getTYPE_TEXT());
                            intent.putExtra(ExtraActivity.EXTRA_FILE_ID,
                                    drawType.getID());
                            intent.putExtra(EXTRA_INTERFACE_TYPE,
                                    interfaceType);
                            startActivity(intent);
                        }
                    });
                }
            } else if (interfaceType == MODE_DRAW_LIST) {
                // In this mode rows are drawings, each opening its page in the web view.
                final DrawContent drawContent = (DrawContent) items.get(position);
                holder.titleText.setText(drawContent.getDRAW_TITLE());
                holder.descText.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
                // The icon shows the drawing's picture when it has one.
                if (!TextUtils.isEmpty(drawContent.getDRAW_LIST_IMAGE()))
                    holder.iconImage.setVisibility(View.VISIBLE);
                else
                    holder.iconImage.setVisibility(View.GONE);
                // The image is bound even when the path is empty, in which case the request is
                // urlBase alone while the icon stays hidden.
                x.image().bind(holder.iconImage,
                        urlBase + drawContent.getDRAW_LIST_IMAGE(), imageOptions, null);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ExtraActivity.this,
                                WebActivity.class);
                        // Opens the full page link, built from urlBase plus the drawing's relative
                        // path, in the web view with its title and a "minsize" flag.
                        intent.putExtra("extra_url",
                                urlBase + drawContent.getDRAW_HTML_URL());
                        intent.putExtra("extra_title",
                                drawContent.getDRAW_TITLE());
                        intent.putExtra("minsize", true);
                        startActivity(intent);
                    }
                });
            } else if (interfaceType == MODE_CHAPTER) {
                // Chapter rows show only a title and an arrow; the icon and description are
                // hidden.
                final ExtraRead extraRead = (ExtraRead) items.get(position);
                holder.titleText.setText(extraRead.getTITLE_TEXT());
                holder.descText.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ExtraActivity.this,
                                WebActivity.class);
                        intent.putExtra("extra_url", urlBase
                                + extraRead.getHTML_URL());
                        intent.putExtra("extra_title",
                                extraRead.getTITLE_TEXT());
                        intent.putExtra("minsize", true);
                        startActivity(intent);
                    }
                });
            }
            // The same row view is returned whether newly inflated or recycled, now filled for
            // this position.
            return convertView;
        }
    }
}
