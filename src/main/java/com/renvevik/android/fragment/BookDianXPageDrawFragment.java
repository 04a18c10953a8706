/*
 * Shows one page of a school book as a scaled page image with hotspots and media markers laid over
 * it, and lets the user add, drag and delete their own notes on the page. Glide loads the page
 * image and gives the scale from bitmap pixels to view pixels. reloadPoints then fetches the
 * hotspot list, and on any outcome of that request fetches the extra media points; both are placed
 * on rootView through that scale. Tapping a hotspot plays its audio off the main thread, and
 * player callbacks post codes to messageHandler, which updates the progress bar, tip popup and
 * play indicator and, by menu mode, replays or moves on. User items persist through MultiItemDao
 * per book and page; several sizes and origins are static and so shared by every page instance.
 */
package com.renvevik.android.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.activity.DianXActivity;
import com.renvevik.android.activity.FloatActivity;
import com.renvevik.android.activity.ImagePreviewActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.TakePhoto;
import com.renvevik.android.activity.TakeVideo;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.download.DownloadCallback;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.download.MultiItemDao;
import com.renvevik.android.entry.DianXPage;
import com.renvevik.android.entry.DianduPoint;
import com.renvevik.android.entry.DianduPointBase;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.entry.MyBookPage;
import com.renvevik.android.entry.SchoolBookBase;
import com.renvevik.android.entry.XPInfoBase;
import com.renvevik.android.entry.XPointBase;
import com.renvevik.android.entry.XPoints;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.FilePathUtil;
import com.renvevik.android.utils.IntentUtils;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.ScreenShotUtils;
import com.renvevik.android.utils.StorageUtils;
import com.renvevik.android.widget.ArcMenu;
import com.renvevik.android.widget.AreaView;
import com.renvevik.android.widget.AudioView;
import com.renvevik.android.widget.MultiView;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.book_single_page)
public class BookDianXPageDrawFragment extends BaseFragment implements  View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Stores the page under the "data" argument key that initPageImage reads back. An instance
     * built any other way has no page to load.
     */
    public static BookDianXPageDrawFragment newInstance(DianXPage dianXPage) {
        BookDianXPageDrawFragment fragment = new BookDianXPageDrawFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", dianXPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Request codes handed to checkLogin, which passes them to the login activity or to the token
     * refresh so the answer can be matched to the load that asked.
     */
    public static final int REQUEST_CODE_DIANDU_LOGIN = 109;
    public static final int REQUEST_CODE_XPOINT_LOGIN = 110;
    public static final int REQUEST_CODE_COMMENT = 111;
    public static final int REQUEST_CODE_VIDEO = 112;
    public static final int REQUEST_CODE_AUDIO = 113;
    public static final int REQUEST_CODE_IMAGE = 114;
    public static final int REQUEST_CODE_LINK = 115;
    public static final int REQUEST_CODE_PPT = 116;

    /**
     * Request code for the storage permission asked before opening a tapped user item; the
     * listener in requestStoragePermission matches on it.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 998;
    /**
     * what-codes for messageHandler. Player callbacks post these instead of touching views, so
     * every view change runs on the thread that owns the handler.
     */
    private static final int MSG_SHOW_POPUP_DROP_DOWN = 3;
    private static final int MSG_SHOW_POPUP_AT_LOCATION = 4;
    private static final int MSG_UPDATE_PLAY_STATE_VIEW = 5;
    private static final int MSG_PLAY_CURRENT_AREA = 6;
    private static final int MSG_HIDE_PLAY_STATE = 7;
    private static final int MSG_CLEAR_AUDIO_ICONS = 8;
    private static final int MSG_RESET_PLAY_ICON = 9;
    private static final int MSG_SET_PROGRESS = 10;
    private static final int MSG_PLAY_NEXT_POINT = 11;
    /**
     * Compared with DianXActivity.menuState in MSG_PLAY_NEXT_POINT: in MODE_ONE a finished hotspot
     * is replayed, in MODE_TWO playback moves to the next hotspot.
     */
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MSG_PLAY_FINISHED_CLEANUP = 12;
    private static final int MSG_RESET_PLAY_STATE = 13;
    private static final int MSG_REFRESH_CONTROLS = 14;
    private static final int MSG_CUSTOM_CODE = 100;
    private static final String TAG = "BookDianXPageDrawFragme";
    /**
     * Static, so shared by all page fragments: set from the first loaded page's image view size
     * and kept while non-zero; zero means not yet known.
     */
    private static int baseCanvasWidth;
    private static int baseCanvasHeight;
    /**
     * Portrait view size, captured once like the canvas size and used as the numerator of scaleX
     * and scaleY when not in landscape.
     */
    public static int baseScreenWidth;
    public static int baseScreenHeight;
    /**
     * Screen position of rootView's left edge, written in onStart next to
     * DianXActivity.screenOriginY.
     */
    public static int screenOriginX;
    /**
     * Landscape counterpart of baseScreenWidth and baseScreenHeight, captured from the first page
     * shown in landscape.
     */
    public static int landscapeScreenWidth;
    public static int landscapeScreenHeight;
    public static String voiceRootDir;
    public static String sharedVoiceDir;
    private static int lastPage;
    public static AreaView lastAreaView;

    /**
     * MENU_* values double as MultiItem types, as indexes into itemIcons and itemBackgroundIds (0
     * to 5), and as request codes for some started activities; REQUEST_LOCAL_* are the codes for
     * system pickers.
     */
    public static final int MENU_TEXT = 0;
    public static final int MENU_VIDEO = 1;
    public static final int REQUEST_LOCAL_VIDEO = 10;
    public static final int MENU_AUDIO = 2;
    public static final int REQUEST_LOCAL_AUDIO = 20;
    public static final int MENU_IMAGE = 3;
    public static final int REQUEST_LOCAL_IMAGE = 30;
    public static final int MENU_LINK = 4;
    public static final int MENU_FILE = 5;
    /**
     * ITEM_* share the values 1 to 5 with MENU_*, so showTouchedItemMenu can switch on a stored
     * type with either set of names.
     */
    public static final int ITEM_VIDEO = 1;
    public static final int ITEM_AUDIO = 2;
    public static final int ITEM_IMAGE = 3;
    public static final int ITEM_LINK = 4;
    public static final int ITEM_FILE = 5;
    public static final String RESULT_PATH_KEY = "result_path";
    /**
     * Screenshot taken in openFloatPreview just before the float activity starts; it is held in a
     * static field rather than passed in the intent.
     */
    public static Bitmap previewBitmap;
    /** The screen's orientation when a book page was last shown. */
    public static int screenState;
    public static boolean defaultEnabled = true;

    @ViewInject(R.id.root_view)
    FrameLayout rootView;
    @ViewInject(R.id.viewPagerText)
    TextView pageTextView;
    @ViewInject(R.id.book_page_image)
    ImageView pageImageView;
    @ViewInject(R.id.progress)
    public ProgressBar progressBar;

    /**
     * Hotspot last tapped, or the one playPoint is playing; its tip and play indicator follow it.
     */
    public AreaView selectedArea;
    public TextView closeVoiceView;
    public TextView playVoiceView;
    public EditText inputEditText;
    public View menuTextView;
    public View menuVideoView;
    public View menuAudioView;
    public View menuImageView;
    public View menuLinkView;
    public ImageView playIconView;
    public PopupWindow popupWindow;
    /**
     * Ratio of image view size to bitmap size, set when the page bitmap arrives. Example: view
     * 1080 px wide, bitmap 720 px wide gives 1.5, so a server x of 100 becomes a left margin of
     * 150.
     */
    public float scaleX;
    public float scaleY;
    View contentView;

    private MultiView playButtonView;
    private MultiView secondPlayButtonView;
    /**
     * setAutoHide stores its argument here and then toggles it, so passing true ends with the
     * controls hidden.
     */
    private boolean controlsVisible = true;
    public boolean isLoaded = false;
    private DianXActivity dianXActivity;
    /**
     * Despite the names, loadXPoints stores its type argument in selectedPointId and its resource
     * id in selectedPid.
     */
    private int selectedPointId;
    private int selectedPid;
    private int lastIndex;
    /**
     * currentPointIndex is the index in dianduPoints of the tapped hotspot; pointIndex starts
     * there and is advanced in MODE_TWO.
     */
    private int currentPointIndex;
    private int leftOffset;
    private int topOffset;
    /**
     * Page number used with DianXActivity.currentBookId as the MultiItemDao key; it stays 0 unless
     * setPageIndex is called before items are loaded.
     */
    private int pageIndex;
    private DianXPage dianXPage;
    private SchoolBookBase schoolBook;
    private MyBookPage bookPage;
    private String basePath = "";
    /**
     * True between onPause and the next onStart; handler cases skip showing popups and the play
     * indicator while it is set, so a delayed message cannot show them over a page that has gone.
     */
    private boolean paused;
    /**
     * Replaced by a new list on each successful load and filled by addAreaView, so it must be
     * non-null before any addAreaView call.
     */
    private List<View> controlViews;
    private View clickedView;
    /**
     * Animated icon at the spot of a playing user or extra audio; only the latest one is tracked
     * and removed.
     */
    private ImageView playingIconView;
    private PopupWindow menuPopupWindow;
    private Context attachedContext;
    private ArcMenu arcMenu;
    private View topBar;
    private View textPopupView;
    private MultiItemDao multiItemDao;
    private Button deleteButton;
    private MultiView playingView;
    private String currentPath;
    private ExecutorService executor;
    /**
     * Views whose icon clearAudioIcons resets to the plain audio icon before emptying the list.
     */
    private List<MultiView> audioViews;
    private View infoView;
    private TextView infoTitleView;
    private TextView infoTimeView;
    private TextView infoContentView;
    /**
     * pid to hotspot view, used by playPoint to find the area of a point from its P_ID.
     */
    private Map<Integer, AreaView> areaMap;
    private DownloadManager downloadManager;
    private List<DownloadInfo> downloadInfos;
    /**
     * Download URL to its record; seeded in onCreateView from the manager's saved list, so links
     * fetched earlier show their finished icon.
     */
    private Map<String, DownloadInfo> downloadInfoMap;
    private ProgressBar voiceProgressBar;
    private int menuState;
    private int pageImageWidth;
    private int pageImageHeight;
    private double pageScaleX;
    private double pageScaleY;
    /**
     * Screen rectangle of the delete button, refreshed on each drag move by updateButtonBounds and
     * compared with raw touch coordinates.
     */
    private float buttonLeft;
    private float buttonTop;
    private float buttonRight;
    private float buttonBottom;
    private int pointIndex;
    /**
     * Reset to 0 on a hotspot tap and raised on each finished play; in MODE_ONE replays continue
     * while it is below 3, so a tapped hotspot plays three times in all (0 to 1, 1 to 2, then 3
     * stops).
     */
    private int playRetryCount;
    /**
     * True from playPoint until a finish message; in MODE_TWO a tap while it is set makes the
     * activity's toggleWhole run before the new hotspot plays.
     */
    private boolean isPlayingArea;
    /**
     * Animated reading indicator and its placement near the hotspot; MSG_UPDATE_PLAY_STATE_VIEW
     * adds it, removePlayStateView takes it off.
     */
    private View playStateView;
    private View anchorView;
    private FrameLayout.LayoutParams playStateParams;
    private Rect bounds;
    private int selectedIndex;
    /**
     * URL prefix from the hotspot response, put before each point's mp3 when the activity is not
     * online; online play uses DianXActivity.onlineBaseUrl.
     */
    private String dianduUrlBase;
    /**
     * URL prefix from the extras response, joined with each extra's relative FILE_URL in
     * addDianduView.
     */
    private String xPointUrlBase;
    private List<DianXPage> pages;
    ImageOptions.Builder imageOptionsBuilder;
    /**
     * Views added by the last load, kept so reloadPoints can take them off rootView before a new
     * load.
     */
    private List<AreaView> areaList = new ArrayList<>();
    /**
     * Marker size in px; these are placeholders that onCreateView replaces with a size from the
     * screen width.
     */
    private int itemWidth = DensityUtil.dip2px(30.0F);
    private int itemHeight = DensityUtil.dip2px(40.0F);
    private List<MultiView> dianduViews = new ArrayList<>();
    /**
     * Indexed by MultiItem type 0 to 5; the handler also takes the audio drawable from it at
     * ITEM_AUDIO.
     */
    private int[] itemIcons = {R.drawable.btn_custom_comment_selector,
            R.drawable.btn_custom_video_selector,
            R.drawable.btn_custom_audio_selector,
            R.drawable.btn_custom_image_selector,
            R.drawable.btn_custom_link_selector, R.drawable.btn_ppt_selector};
    /**
     * Indexed by extra point type minus one, so only types 1 to 4 are in range.
     */
    private int[] dianduIcons = {R.drawable.dianx_audio_icon,
            R.drawable.dianx_video_icon,
            R.drawable.btn_dianx_custom_image_selector,
            R.mipmap.icon_shujia_linkicon_dianx_pre};
    /**
     * Same drawables as itemIcons; addMultiItem uses this array and addMultiItemView the other.
     */
    private int[] itemBackgroundIds = {R.drawable.btn_custom_comment_selector,
            R.drawable.btn_custom_video_selector,
            R.drawable.btn_custom_audio_selector,
            R.drawable.btn_custom_image_selector,
            R.drawable.btn_custom_link_selector, R.drawable.btn_ppt_selector};

    /**
     * The activity's popupWindows list gathers every popup this page shows, so the next
     * showAreaTip on any page can dismiss them all.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<PopupWindow> popupWindows = null;
            if (dianXActivity != null) {
                popupWindows = dianXActivity.popupWindows;
            }
            switch (msg.what) {
                case MSG_RESET_PLAY_STATE:

                    // Posted when user or extra audio ends (voiceCallback): drops the playing
                    // icon, hides the shared controls and empties the bar.
                    removePlayingIcon();
                    hideProgressControls();
                    voiceProgressBar.setProgress(0);
                    break;
                case MSG_UPDATE_PLAY_STATE_VIEW:

                    // Removed first because adding a view that already has a parent throws;
                    // re-adding also puts it on top with the new margins.
                    if (playStateView != null && playStateParams != null && !paused) {
                        rootView.removeView(playStateView);
                        rootView.addView(playStateView, playStateParams);
                    }
                    break;

                case MSG_SHOW_POPUP_AT_LOCATION:

                    // Used when there is too little room below the hotspot: the popup sits at the
                    // hotspot's top-left, lifted 15 dp.
                    if (anchorView != null && !paused) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, (int) (anchorView.getX()), (int) (anchorView.getY()) - DensityUtil.dip2px(15));
                    }
                    // Recorded on the activity so the next showAreaTip, from this page or another,
                    // dismisses it.
                    if (popupWindows != null && !paused) {
                        popupWindows.add(popupWindow);
                    }
                    break;

                case 2:
                    rootView.invalidate();
                    // falls through to show the popup below the anchor
                case MSG_SHOW_POPUP_DROP_DOWN:

                    if (anchorView != null && !paused) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        popupWindow.showAsDropDown(anchorView);
                    }
                    if (popupWindows != null && !paused) {
                        popupWindows.add(popupWindow);
                    }
                    break;

                case MSG_CLEAR_AUDIO_ICONS:

                    clearAudioIcons();
                    break;

                case MSG_RESET_PLAY_ICON:

                    playIconView.setImageResource(R.mipmap.play_start);
                    break;

                case MSG_SET_PROGRESS:

                    voiceProgressBar.setProgress(msg.arg1);
                    break;
                // MODE_ONE replays the same point under the retry limit; MODE_TWO steps on.
                // playPoint ignores an index past the end, so with 5 hotspots a finish at index 4
                // moves to 5 and the chain stops.
                case MSG_PLAY_NEXT_POINT:
                    isPlayingArea = false;
                    playRetryCount++;
                    if (DianXActivity.menuState == MODE_ONE) {
                        if (playRetryCount < 3) {
                            playPoint(pointIndex);
                        }
                    } else if (DianXActivity.menuState == MODE_TWO) {
                        pointIndex++;
                        playPoint(pointIndex);
                    }

                    // Stops the animated icon of playingView, if any, and puts back its still
                    // audio drawable before dropping the reference.
                    if (playingView != null) {
                        AnimationDrawable drawable = (AnimationDrawable) playingView.getDrawable();
                        if (drawable != null) {
                            drawable.stop();
                        }
                        playingView.setImageResource(itemIcons[ITEM_AUDIO]);
                        playingView = null;

                    }
                    hidePopupAndPlayState();
                    // falls through to the cleanup
                case MSG_PLAY_FINISHED_CLEANUP:
                    isPlayingArea = false;
                    hidePopupAndPlayState();
                    break;

                case MSG_HIDE_PLAY_STATE:
                    hidePopupAndPlayState();
                    break;
                // Posted on each hotspot finish by pointPlayCallback, before any
                // MSG_PLAY_NEXT_POINT.
                case MSG_REFRESH_CONTROLS:
                    hidePopupAndPlayState();
                    hideProgressControls();
                    break;
                // Posted 100 ms after a hotspot tap and plays the tapped index.
                case MSG_PLAY_CURRENT_AREA: {
                    playPoint(currentPointIndex);
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Each AreaView's pid is put into pointIndexMap just before the view is added, so the lookup
     * finds its index in dianduPoints.
     */
    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedArea = (AreaView) v;
            playRetryCount = 0;
            currentPointIndex = pointIndexMap.get(selectedArea.getPid());
            pointIndex = currentPointIndex;

            DianXActivity dianXActivity = (DianXActivity) getActivity();
            if (dianXActivity != null && DianXActivity.menuState == MODE_TWO) {
                if (isPlayingArea) {
                    dianXActivity.toggleWhole();
                }
            }
            // Removing the pending message before posting means taps within 100 ms collapse into
            // one play of the last tapped hotspot.
            messageHandler.removeMessages(MSG_PLAY_CURRENT_AREA);
            messageHandler.sendEmptyMessageDelayed(MSG_PLAY_CURRENT_AREA, 100);
        }
    };

    /**
     * Used for user and extra audio: the end resets the play state, progress percent goes to the
     * bar through the handler.
     */
    private MediaPlayerUtils.PlayCallback voiceCallback = new MediaPlayerUtils.PlayCallback() {
        @Override
        public void onFinished(boolean isOut) {
            Log.d(TAG, "dianxCallBack  playEnd: ");
            messageHandler.sendEmptyMessage(MSG_RESET_PLAY_STATE);
        }

        @Override
        public void onProgress(int progress) {
            Message msg = messageHandler.obtainMessage();
            msg.what = MSG_SET_PROGRESS;
            msg.arg1 = progress;
            messageHandler.sendMessage(msg);
        }
    };

    private MediaPlayerUtils.PlayCallback voiceEndCallback = new MediaPlayerUtils.PlayCallback() {
        @Override
        public void onFinished(boolean isOut) {
            messageHandler.sendEmptyMessage(MSG_RESET_PLAY_ICON);
        }

        @Override
        public void onProgress(int progress) {
        }
    };

    /**
     * Folder for link downloads; the file name is the URL's last segment appended directly, so a
     * URL ending in "/a/report.pdf" saves as downloadDir + "report.pdf".
     */
    String downloadDir = StorageUtils.getAppDirPath();

    /**
     * Used by playCurrentVoice: every finish posts MSG_PLAY_NEXT_POINT.
     */
    private MediaPlayerUtils.PlayCallback playEndCallback = new MediaPlayerUtils.PlayCallback() {
        @Override
        public void onFinished(boolean isOut) {

            messageHandler.sendEmptyMessage(MSG_PLAY_NEXT_POINT);
        }

        @Override
        public void onProgress(int progress) {

        }
    };

    /**
     * Used for hotspot audio: each finish hides the controls, and only when the player reports
     * isOut does playback go on to MSG_PLAY_NEXT_POINT.
     */
    private MediaPlayerUtils.PlayCallback pointPlayCallback = new MediaPlayerUtils.PlayCallback() {
        @Override
        public void onFinished(boolean isOut) {
            messageHandler.sendEmptyMessage(MSG_REFRESH_CONTROLS);
            if (isOut) {
                messageHandler.sendEmptyMessage(MSG_PLAY_NEXT_POINT);
            }
        }

        @Override
        public void onProgress(int progress) {
            Message msg = messageHandler.obtainMessage();
            msg.what = MSG_SET_PROGRESS;
            msg.arg1 = progress;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Distances in px by which the play indicator is pulled left of and above the hotspot's
     * top-right corner in showAreaTip.
     */
    private int horizontalOffset = DensityUtil.dip2px(30.0F);
    private int verticalOffset = DensityUtil.dip2px(30.0F);
    /**
     * Hotspots of the current load in play order; pointIndexMap maps each P_ID to its index here.
     */
    private List<DianduPoint> dianduPoints = new ArrayList<>();
    private Map<Integer, Integer> pointIndexMap = new HashMap<>();
    /** Counts the page's loads of hotspots and extras: a reply to an earlier one is dropped. */
    private int pointsLoad;
    private boolean dianduLoaded = false;
    private boolean xPointsLoaded = false;
    private List<MultiView> multiViews = new ArrayList<>();

    /**
     * Plays the page voice under basePath with playEndCallback, so its end also feeds
     * MSG_PLAY_NEXT_POINT.
     */
    public void playCurrentVoice() {
        String audioPath = basePath + File.separator + bookPage.getBookPageVoice();
        MediaPlayerUtils.play(audioPath, playEndCallback, false);
    }

    public void setAutoHide(boolean autoHide) {
        this.controlsVisible = autoHide;
        toggleControls();
    }

    /**
     * Dismisses every popup the activity recorded, then builds a tip popup only when translation
     * is on and the tip is non-empty, and always builds the play indicator. Showing is posted 100
     * ms later through the handler; a hotspot without a voice path gets MSG_HIDE_PLAY_STATE after
     * 3 s instead of the indicator.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showAreaTip(AreaView v, String tip) {


        DianXActivity activity = (DianXActivity) getActivity();
        if (activity != null) {
            List<PopupWindow> popupWindows = activity.popupWindows;
            if (popupWindows != null) {
                for (PopupWindow popupWindow : popupWindows) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        }

        // pX is the hotspot's right edge and pY its top, both in rootView coordinates.
        anchorView = v;
        int pX = (int) v.getX() + v.getWidth();
        int pY = (int) v.getY();
        int height = v.getHeight();
        int offset = DensityUtil.dip2px(100);
        View popupView;
        if (tip != null && !TextUtils.isEmpty(tip)) {
            if (DianXActivity.translateOn) {

                // Room below in px between the hotspot's bottom and the screen height: more than
                // 100 dp picks the layout that opens below, otherwise the one that opens above.
                if (MainActivity.screenHeight - pY - height > offset) {

                    popupView = LayoutInflater.from(attachedContext).inflate(R.layout.pop_layout, null);
                } else {

                    popupView = LayoutInflater.from(attachedContext).inflate(R.layout.pop_layout_up, null);
                }

                TextView textView = (TextView) popupView.findViewById(R.id.pop_text);
                textView.setText(tip);

                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(true);

                // A background is what lets PopupWindow close on outside touches on older platform
                // versions.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                // Same room test as above, choosing drop-down or absolute placement to match the
                // inflated layout.
                if (MainActivity.screenHeight - pY - height > offset) {

                    messageHandler.removeMessages(MSG_SHOW_POPUP_DROP_DOWN);
                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_POPUP_DROP_DOWN, 100);
                } else {

                    messageHandler.removeMessages(MSG_SHOW_POPUP_AT_LOCATION);
                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_POPUP_AT_LOCATION, 100);
                }
            }
        }
        playStateParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playStateView = LayoutInflater.from(attachedContext).inflate(R.layout.play_state_layout, null);
        ImageView readView = (ImageView) playStateView.findViewById(R.id.reading);
        readView.setBackgroundResource(R.drawable.book_reding_anim);
        AnimationDrawable drawable = (AnimationDrawable) readView.getBackground();
        drawable.start();

        int margin = 0;
        int topMargin = 0;

        // Horizontal margin example with a 90 px offset on a 1080 px screen: pX 500 leaves 580 px,
        // margin 90, left 410; pX 1070 leaves 10 px, margin 100, left 970, pulled further in near
        // the edge.
        int xSpace = MainActivity.screenWidth - pX;
        if (xSpace >= horizontalOffset) {
            margin = horizontalOffset;
        } else {
            margin = xSpace + horizontalOffset;
        }

        // The indicator goes 90 px above the hotspot's top when there is room; nearer the top it
        // aligns with the hotspot's top.
        if (pY >= verticalOffset) {
            topMargin = verticalOffset;
        } else {
            topMargin = 0;
        }

        playStateParams.leftMargin = pX - margin;
        playStateParams.topMargin = pY - topMargin;
        // Pending show or hide messages from an earlier hotspot are dropped so they cannot act on
        // the new indicator.
        messageHandler.removeMessages(MSG_UPDATE_PLAY_STATE_VIEW);
        messageHandler.removeMessages(MSG_HIDE_PLAY_STATE);
        String voicePath = v.getVoicePath();
        if (!TextUtils.isEmpty(voicePath)) {
            messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_STATE_VIEW, 100);
        } else {
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PLAY_STATE, 3000);
        }

    }

    /**
     * When hiding with the arc menu open, the menu is clicked instead of set GONE, so it stays
     * visible in that case.
     */
    private void toggleControls() {
        controlsVisible = !controlsVisible;
        if (controlsVisible) {
            arcMenu.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
        } else {
            if (arcMenu.isOpen()) arcMenu.clickMenu();
            else arcMenu.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Must be set before onStart, which loads the user items for this index.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Dismisses the tip popup if showing and takes the play indicator off rootView.
     */
    private void hidePopupAndPlayState() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        removePlayStateView();
    }

    private void removePlayStateView() {
        if (playStateView != null) {
            rootView.removeView(playStateView);
        }
    }

    /**
     * This context is used to inflate layouts and build marker views, so those calls need the
     * fragment attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    /**
     * Reads the DATA column of the first row for the uri; an empty result returns null.
     */
    public String resolveUriPath(Uri fileUri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(fileUri, projection, null, null, null);
        if (cursor.moveToFirst())
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    public int getSelectedPointId() {
        return selectedPointId;
    }

    public int getSelectedPid() {
        return selectedPid;
    }

    /**
     * Records the type and id, posts them with the session cookie, and decrypts the reply before
     * parsing. Error code 0 opens the returned file path in FloatActivity, 10 goes through
     * checkLogin, any other code shows the server message; parse errors are printed and dropped.
     */
    public void loadXPoints(int type, int resId) {

        this.selectedPid = resId;
        this.selectedPointId = type;
        final RequestParams params = new RequestParams("https://www.bookserver.example/appBook/v2/loadXPoint");
        params.addBodyParameter("type", type + "");
        params.addBodyParameter("resid", resId + "");
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);        //添加 Cookie
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    result = BookUtils.decryptJson(result);//解密
                    Log.d(TAG, "onSuccess: +" + result);

                    Type baseType = new TypeToken<XPInfoBase>() {
                    }.getType();
                    XPInfoBase base = new Gson().fromJson(result, baseType);
                    if (base.getErrorCode() == 0) {
                        String filePath = base.getObj().getFILE_PATH();
                        Intent intent = new Intent(getActivity(), FloatActivity.class);
                        intent.putExtra("extra_url", filePath);
                        startActivity(intent);
                    } else if (base.getErrorCode() == 10) {

                        checkLogin(REQUEST_CODE_XPOINT_LOGIN);

                    } else {
                        Toast.makeText(getActivity(), base.getErrorInfo(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override

            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override

            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * With no stored token the login screen opens from the activity, so its result returns to the
     * activity with requestCode; with a token the activity's tokenManager renews the session.
     */
    private void checkLogin(int requestCode) {
        // One expired session asks once for all pages: the renewal or the login reloads them all.
        if (String.valueOf(AppContext.sessionId).equals(dianXActivity.expiredSession)) return;
        // Stored as a string, so a null session id is compared as "null" as well.
        dianXActivity.expiredSession = String.valueOf(AppContext.sessionId);
        String token = PreferenceUtils.getPreference(x.app(), AppContext.TOKEN_KEY, "").toString();//获取登录令牌标识
        if (TextUtils.isEmpty(token)) {
            Log.d(TAG, "checkLogin: isEmpty startActivityForResult");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            Log.d(TAG, "checkLogin: loginToken");
            DianXActivity dianXActivity = (DianXActivity) getActivity();
            dianXActivity.tokenManager.refreshToken(requestCode, dianXActivity);
        }
    }

    /**
     * The activity holds one permission listener, and this call replaces whatever listener
     * requestPermissions set; a grant with this code opens the tapped item, a denial does nothing.
     */
    private void requestStoragePermission() {
        DianXActivity activity = (DianXActivity) getActivity();
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.setOnPermissionResultListener(new DianXActivity.PermissionResultListener() {
            @Override
            public void onPermissionGranted(int requestCode) {
                switch (requestCode) {
                    case PERMISSION_REQUEST_STORAGE:
                        showTouchedItemMenu();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPermissionDenied() {

            }
        });

        activity.requestPermissions(list, PERMISSION_REQUEST_STORAGE);

    }

    /**
     * Removes any open text bubble, rebuilds the item views, then acts on clickedView's stored
     * item by type: text shows a bubble at the item, media opens a player or preview, links open a
     * web page and files go to IntentUtils.
     */
    private void showTouchedItemMenu() {
        if (rootView != null && textPopupView != null) {
            rootView.removeView(textPopupView);
            textPopupView = null;
        }
        reloadMultiItems();
        MultiView itemView = (MultiView) clickedView;
        int locationX = (int) itemView.getX();
        int locationY = (int) itemView.getY();
        MultiItem multiItem = itemView.getItem();
        int type = multiItem.getType();
        String path = multiItem.getContent();
        switch (type) {
            case MENU_TEXT:
                textPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.multi_txt_show, null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                Button txtContent = (Button) textPopupView.findViewById(R.id.txt_content);
                txtContent.setText(path);
                txtContent.setBackgroundResource(R.drawable.multi_txt_bg);
                layoutParams.leftMargin = locationX;
                layoutParams.topMargin = locationY;
                rootView.addView(textPopupView, layoutParams);
                break;
            case ITEM_VIDEO:
                // content URIs are turned into file paths through FilePathUtil; a null result
                // skips opening.
                if (path.startsWith("content")) {
                    Uri uri = Uri.parse(path);
                    path = FilePathUtil.getPath(getActivity(), uri);

                }
                if (path != null) {
                    openFloatPreview(path);
                }
                break;
            case ITEM_AUDIO:
                if (path.startsWith("content")) {
                    Uri uri = Uri.parse(path);
                    path = FilePathUtil.getPath(getActivity(), uri);
                }
                if (path != null) {
                    playAudioFile(locationX, locationY, path);
                }
                break;
            case ITEM_IMAGE:
                if (path.startsWith("content")) {
                    Uri uri = Uri.parse(path);
                    path = FilePathUtil.getPath(getActivity(), uri);
                }
                if (path != null) {
                    openImagePreview(path);
                }

                break;
            case ITEM_LINK:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                String url = multiItem.getContent();

                // Parsing and turning back into a string gives the same text; the stored link is
                // passed on as saved.
                String realUrl = Uri.parse(url).toString();

                intent.putExtra("extra_url", realUrl);
                startActivity(intent);
                break;
            case ITEM_FILE:
                String filePath = multiItem.getContent();

                Uri uri = Uri.parse(multiItem.getContent());
                IntentUtils.openFile(getActivity(), filePath, uri);
                break;
            default:
                break;
        }
    }

    /**
     * Shows download percent in the marker's progress ring; on success records the finished info
     * in downloadInfoMap and swaps in the link icon so later taps open the file.
     */
    public class LinkDownloadCallback extends DownloadCallback {

        private MultiView multiView;

        public LinkDownloadCallback(MultiView multiView, DownloadInfo downloadInfo) {
            super(multiView, downloadInfo);
            this.multiView = multiView;
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current) {
            multiView.circleProgress.setTextSize(12f);
            multiView.circleProgress.setVisibility(View.VISIBLE);
            multiView.circleProgress.setText(downloadInfo.getProgress() + "%");
            multiView.circleProgress.setProgress(downloadInfo.getProgress());
        }

        @Override
        public void onSuccess(File result) {
            downloadInfoMap.put(downloadInfo.getUrl(), downloadInfo);
            multiView.circleProgress.setVisibility(View.GONE);
            multiView.setImageResource(R.drawable.dianx_link_icon);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    }

    /**
     * Every tap on a user item goes through the storage permission before showTouchedItemMenu
     * runs.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        clickedView = v;
        requestStoragePermission();
    }

    /**
     * The shared voice controls belong to the activity; this shows them with an empty bar and the
     * stop drawable.
     */
    private void showProgressControls() {
        voiceProgressBar.setProgress(0);
        voiceProgressBar.setVisibility(View.VISIBLE);
        closeVoiceView.setVisibility(View.VISIBLE);
        playVoiceView.setVisibility(View.VISIBLE);
        playVoiceView.setBackgroundResource(R.mipmap.play_stop);
    }

    private void hideProgressControls() {
        voiceProgressBar.setVisibility(View.GONE);
        closeVoiceView.setVisibility(View.GONE);
        playVoiceView.setVisibility(View.GONE);
    }

    /**
     * The cleanup message runs later on the handler. Playback starts on the executor only for a
     * different file or when nothing plays; tapping the file already playing leaves it running and
     * adds no icon, since the old one was removed above.
     */
    private void playAudioFile(int locationX, int locationY, final String path) {
        removePlayingIcon();
        messageHandler.sendEmptyMessage(MSG_PLAY_FINISHED_CLEANUP);
        showProgressControls();
        // start only when this file is not the one already playing
        if (!path.equals(MediaPlayerUtils.playingPath) || !MediaPlayerUtils.isPlaying()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerUtils.play(path, voiceCallback, true);
                }
            });
            showPlayingIcon(locationX, locationY, R.drawable.audio_local_play_anim);
        }
    }

    /**
     * The screenshot is taken before the activity starts so it shows this page; the zero
     * transition replaces the window animation.
     */
    private void openFloatPreview(String path) {
        previewBitmap = ScreenShotUtils.takeScreenShot(getActivity());
        Intent intent = new Intent(getActivity(), FloatActivity.class);
        intent.putExtra("extra_url", path);
        intent.putExtra("show_close", true);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Passes a one-item list at position 0 as both preview and selection, with flags for preview
     * only and no index.
     */
    private void openImagePreview(String path) {
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        LocalMedia media = new LocalMedia(path);
        ArrayList<LocalMedia> medias = new ArrayList<>();
        medias.add(media);
        intent.putExtra("previewList", medias);
        intent.putExtra("previewSelectList", medias);
        intent.putExtra("position", 0);
        intent.putExtra("only_preview", true);
        intent.putExtra("no_index", true);
        startActivity(intent);
    }

    /**
     * Attaching this listener on long press sends the following moves and the release to onTouch's
     * drag branch; the release detaches it again.
     */
    @Override
    public boolean onLongClick(View v) {
        v.setOnTouchListener(this);
        return true;
    }

    /**
     * Control views are enabled or disabled, while extras are made focusable and clickable or not.
     */
    private void setControlsEnabled(boolean enabled) {
        if (controlViews != null) {
            for (View v : controlViews) {
                v.setEnabled(enabled);
            }
        }
        if (dianduViews != null) {
            for (View dianduView : dianduViews) {
                dianduView.setFocusable(enabled);
                dianduView.setClickable(enabled);
            }
        }
    }

    private void clearAudioIcons() {
        for (MultiView iv : audioViews) {
            iv.setImageResource(R.drawable.dianx_audio_icon);
        }

        audioViews.clear();
    }

    private void removePlayingIcon() {
        if (playingIconView != null) {
            rootView.removeView(playingIconView);
        }
    }

    /**
     * resId must be an AnimationDrawable, since the drawable is cast to one and started.
     */
    private void showPlayingIcon(int x, int y, int resId) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        playingIconView = new ImageView(getActivity());
        rootView.addView(playingIconView, layoutParams);
        playingIconView.setImageResource(resId);
        AnimationDrawable drawable = (AnimationDrawable) playingIconView.getDrawable();
        drawable.start();
    }

    /**
     * Builds one extra marker: a MultiView inside the inflated multiLayout with a square progress
     * ring across its top, placed at the scaled position. The layout, not the MultiView, goes on
     * rootView, which is why reloadPoints removes each marker's parent. Type 4 links register a
     * download record the first time and show the link icon once finished.
     */
    public void addDianduView(final int type, int pid, double pX, double pY, final String url) {
        final int left = (int) (pX * scaleX);
        final int top = (int) (pY * scaleY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        final MultiView multiView = new MultiView(attachedContext);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dianx_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.dianx_icon);
        RelativeLayout multiLayout = (RelativeLayout) view.findViewById(R.id.multi_layout);
        DonutProgress circleProgress = (DonutProgress) view.findViewById(R.id.download_pb);
        multiView.setImageView(imageView);
        multiView.setCircleProgress(circleProgress);
        multiView.setImageResource(dianduIcons[type - 1]);
        multiView.setVisibility(View.VISIBLE);
        multiView.setLayout(multiLayout);

        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = 0;
        circleProgress.setLayoutParams(params);
        multiLayout.addView(multiView, viewParams);

        rootView.addView(multiLayout, layoutParams);

        multiView.setType(type);
        multiView.setPid(pid);
        multiView.setPx(pX);
        multiView.setPy(pY);
        multiView.setUrl(url);
        // Relative file URL joined with the prefix from the extras response; the click handler and
        // the download records use this full form.
        final String fullUrl = xPointUrlBase + url;
        if (type == 4) {
            DownloadInfo downloadInfo = downloadInfoMap.get(fullUrl);
            if (downloadInfo == null) {
                // A new link is registered with the manager as STOPPED; nothing downloads until
                // the marker is tapped.
                DownloadInfo newInfo = new DownloadInfo();
                newInfo.setUrl(fullUrl);
                newInfo.setAutoRename(false);
                newInfo.setState(DownloadState.STOPPED);
                newInfo.setAutoResume(true);
                newInfo.setBookName(fullUrl);
                newInfo.setBookType(99);
                String targetPath = downloadDir + fullUrl.substring(fullUrl.lastIndexOf("/") + 1);
                newInfo.setFileSavePath(targetPath);

                downloadManager.addDownload(newInfo);
                downloadInfoMap.put(fullUrl, newInfo);
            } else {
                DownloadState state = downloadInfo.getState();
                if (state == DownloadState.FINISHED) {
                    multiView.setImageResource(R.drawable.dianx_link_icon);
                }
            }
        }

        // Point types route to user-audio playback at the marker's spot, the float preview, the
        // image preview, or the link download flow.
        multiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick:url= " + fullUrl);
                // point types: 1 audio, 2 video, 3 image, 4 link
                switch (type) {
                    case 1:
                        playAudioFile(left, top, fullUrl);
                        break;
                    case 2:
                        openFloatPreview(fullUrl);
                        break;
                    case 3:
                        openImagePreview(fullUrl);
                        break;
                    case 4:
                        MultiView multiView = (MultiView) v;
                        DownloadInfo downloadInfo = downloadInfoMap.get(fullUrl);
                        LinkDownloadCallback callback = new LinkDownloadCallback(multiView, downloadInfo);
                        if (downloadInfo != null) {
                            DownloadState state = DownloadState.STOPPED;
                            // The manager's record, looked up by bookName (set to fullUrl on
                            // creation), decides the state when found; the map's copy is the
                            // fallback.
                            DownloadInfo target = downloadManager.getDownloadInfo(downloadInfo.getBookName());
                            if (target == null) {
                                state = downloadInfo.getState();
                            } else {
                                state = target.getState();
                            }
                            Log.d(TAG, "onClick: state=" + state);
                            Log.d(TAG, "onClick: info=" + downloadInfo);
                            // STARTED or WAITING pauses, STOPPED or ERROR resumes with the
                            // progress ring, FINISHED opens the saved file or downloads again if
                            // it is gone.
                            switch (state) {
                                case STARTED:
                                case WAITING:
                                    downloadManager.stopDownload(downloadInfo);
                                    multiView.circleProgress.setText("暂停");
                                    downloadInfo.setState(DownloadState.STOPPED);
                                    downloadInfoMap.put(fullUrl, downloadInfo);
                                    break;
                                case STOPPED:
                                case ERROR:


                                    downloadManager.startDownload(downloadInfo, callback);
                                    multiView.circleProgress.setText("");
                                    multiView.circleProgress.setProgress(downloadInfo.getProgress());
                                    multiView.circleProgress.setVisibility(View.VISIBLE);
                                    downloadInfoMap.put(fullUrl, downloadInfo);
                                    break;

                                case FINISHED:
                                    String path = downloadInfo.getFileSavePath();
                                    File file = new File(path);
                                    if (!file.exists()) {
                                        downloadManager.startDownload(downloadInfo, callback);
                                    } else {
                                        IntentUtils.openFile(getActivity(), path, FileCache.getUriForFile(getActivity(), path));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // No record yet: starts through the manager's URL overload with type
                            // 99, and the map gets the new info only if that call does not throw.
                            final DownloadInfo newInfo = new DownloadInfo();
                            newInfo.setUrl(fullUrl);
                            newInfo.setAutoRename(false);
                            newInfo.setState(DownloadState.STOPPED);
                            newInfo.setAutoResume(true);
                            String targetPath = downloadDir + fullUrl.substring(fullUrl.lastIndexOf("/") + 1);
                            newInfo.setFileSavePath(targetPath);
                            try {
                                downloadManager.startDownload(fullUrl, "", targetPath, fullUrl, true, false, callback, 99);
                                downloadInfoMap.put(fullUrl, newInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        });

        dianduViews.add(multiView);
    }

    /**
     * Server coordinates are scaled then truncated; with scale 1.5, x 100.4 gives 150.6 and a left
     * margin of 150. The view is registered in controlViews, areaList and areaMap so it can be
     * found by pid and removed on reload.
     */
    public void addAreaView(int pid, double pX, double pY, double pW, double pH, String mp3, String chinese) {
        final double left = pX * scaleX;
        final double top = pY * scaleY;
        final double width = pW * scaleX;
        final double height = pH * scaleY;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        layoutParams.leftMargin = (int) left;
        layoutParams.topMargin = (int) top;
        final AreaView areaView = new AreaView(attachedContext);
        areaView.setPid(pid);
        areaView.setpX(pX);
        areaView.setpY(pY);
        areaView.setpW(pW);
        areaView.setpH(pH);
        areaView.setVoicePath(mp3);
        areaView.setChinese(chinese);


        areaView.setOnClickListener(areaClickListener);

        areaView.setBackgroundResource(R.drawable.point_border_selector);

        areaView.setVisibility(View.VISIBLE);
        controlViews.add(areaView);
        areaList.add(areaView);
        areaMap.put(pid, areaView);

        rootView.addView(areaView, layoutParams);
    }

    /**
     * The root view sees only ACTION_DOWN: an open text bubble is closed first, otherwise the
     * controls toggle. Any other view is an item being dragged. Returning true consumes every
     * event here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.root_view) {
            if (rootView != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (textPopupView != null) {
                    rootView.removeView(textPopupView);
                    textPopupView = null;
                } else {
                    toggleControls();
                }
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    dragView(v, (int) event.getRawX(), (int) event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    v.setOnTouchListener(null);
                    deleteButton.setVisibility(View.GONE);
                    // dropped on the delete button
                    if (event.getRawX() >= buttonLeft && event.getRawX() <= buttonRight) {
                        if (event.getRawY() >= buttonTop && event.getRawY() <= buttonBottom) {
                            removeMultiItem(v);
                            return true;
                        }
                    }
                    moveItemView(v, (int) event.getRawX(), (int) event.getRawY());
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Deletes the record first, then hides and detaches the view; the next reload rebuilds from
     * the store.
     */
    private void removeMultiItem(View v) {
        MultiView itemView = (MultiView) v;
        MultiItem item = itemView.getItem();
        multiItemDao.deleteItem(item);
        v.setVisibility(View.GONE);
        rootView.removeView(v);
    }

    /**
     * Saves the item centred on the finger, with y made relative to the root using screenOriginY.
     * Example: raw (500, 800), origin 200, view 90 by 116 gives x 455, y 542. The reload then
     * draws it from the store.
     */
    private void moveItemView(View v, int rawX, int rawY) {
        MultiView itemView = (MultiView) v;
        MultiItem item = itemView.getItem();
        item.setX(rawX - v.getWidth() / 2);
        item.setY(rawY - DianXActivity.screenOriginY - v.getHeight() / 2);
        multiItemDao.updateItem(item);
        reloadMultiItems();
    }

    /**
     * Captures the root's screen origin for drag maths and reloads user items so changes made
     * elsewhere appear.
     */
    @Override
    public void onStart() {
        super.onStart();
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        screenOriginX = location[0];
        DianXActivity.screenOriginY = location[1];
        reloadMultiItems();
        paused = false;
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public MultiView getPlayButtonView() {
        return playButtonView;
    }

    public MultiView getSecondPlayButtonView() {
        return secondPlayButtonView;
    }


    /**
     * Moves the view with layout() only; the position is saved by moveItemView on release and the
     * reload redraws from the stored values.
     */
    private void dragView(View v, int rawX, int rawY) {
        int left = rawX - v.getWidth() / 2;
        int top = rawY - DianXActivity.screenOriginY - v.getHeight() / 2;
        v.layout(left, top, left + v.getWidth(), top + v.getHeight());
        // Also makes the delete button visible for the drag, which onTouch hides again on release.
        updateButtonBounds();
        if (rawX >= buttonLeft && rawX <= buttonRight) {
            if (rawY >= buttonTop && rawY <= buttonBottom) {
                deleteButton.setPressed(true);

                return;
            }
        }
        deleteButton.setPressed(false);

    }

    /**
     * Hides the previous tip, ignores an index past the end, starts playback on a new thread, then
     * shows controls, tip and indicator for the point's area and marks a hotspot as playing.
     */
    public void playPoint(int index) {

        hidePopupAndPlayState();
        if (index < dianduPoints.size()) {

            DianduPoint point = dianduPoints.get(index);
            if (point != null) {
                new Thread(new Runnable() {
                    // The mp3 name is taken when the thread object is built; the base URL depends
                    // on the activity's online flag.
                    String mp3 = point.getP_MP3();

                    @Override
                    public void run() {
                        if (!dianXActivity.online) {
                            MediaPlayerUtils.play(dianduUrlBase + mp3, pointPlayCallback, true);
                        } else {
                            MediaPlayerUtils.play(DianXActivity.onlineBaseUrl + mp3, pointPlayCallback, true);
                        }
                    }
                }).start();
                showProgressControls();
                removePlayingIcon();
                selectedArea = areaMap.get(point.getP_ID());
                showAreaTip(selectedArea, selectedArea.getChinese());
                isPlayingArea = true;
            }
        }
    }


    /**
     * The injected views exist by now, which initPageImage needs for the progress bar and image.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPageImage();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The image URL is the book's online base, a slash and the page image. Once the bitmap is
     * shown the view size is read, stored in the static sizes if still zero, and used with the
     * bitmap size for scaleX and scaleY; reloadPoints then places everything with that scale.
     */
    private void initPageImage() {
        dianXPage = (DianXPage) getArguments().getSerializable("data");
        final DianXActivity activity = (DianXActivity) getActivity();
        schoolBook = activity.getCurrentBook();
        progressBar.setVisibility(View.VISIBLE);
        String titleImage = schoolBook.getONLINE_BASE() + "/" + dianXPage.getPAGE_IMAGE();
        Log.d(TAG, "initBookPageImage: titleImage=" + titleImage);
        Glide.with(this).load(titleImage).asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        progressBar.setVisibility(View.GONE);
                        if (resource != null) {
                            int height = resource.getHeight();
                            int width = resource.getWidth();
                            pageImageView.setImageBitmap(resource);
                            int imageHeight = pageImageView.getHeight();
                            int imageWidth = pageImageView.getWidth();
                            if (baseCanvasHeight == 0) {
                                baseCanvasHeight = imageHeight;
                            }
                            if (baseCanvasWidth == 0) {
                                baseCanvasWidth = imageWidth;
                            }
                            if (DianXActivity.isLandscape) {
                                if (landscapeScreenHeight == 0) {
                                    landscapeScreenHeight = imageHeight;
                                }
                                if (landscapeScreenWidth == 0) {
                                    landscapeScreenWidth = imageWidth;
                                }
                                // Because the static sizes are set once per orientation, later
                                // pages scale to the first page's view size. Example: 1920 by 1080
                                // over a 1280 by 720 bitmap gives 1.5 on both axes.
                                scaleX = ((float) landscapeScreenWidth / width);
                                scaleY = ((float) landscapeScreenHeight / height);
                            } else {
                                if (baseScreenHeight == 0) {
                                    baseScreenHeight = imageHeight;
                                }
                                if (baseScreenWidth == 0) {
                                    baseScreenWidth = imageWidth;
                                }
                                scaleX = ((float) baseScreenWidth / width);
                                scaleY = ((float) baseScreenHeight / height);
                            }
                        }
                        reloadPoints();
                    }
                });
        // Background taps on the page reach onTouch's root branch through this listener.
        rootView.setOnTouchListener(this);
    }

    /**
     * type is both the permission request code and the key the granted callback switches on; this
     * replaces any listener set by requestStoragePermission.
     */
    private void requestPermissions(ArrayList<String> list, final int type) {
        DianXActivity activity = (DianXActivity) getActivity();
        activity.setOnPermissionResultListener(new DianXActivity.PermissionResultListener() {
            @Override
            public void onPermissionGranted(int requestCode) {
                switch (requestCode) {
                    case MENU_VIDEO:
                        showVideoDialog();
                        break;
                    case MENU_AUDIO:
                        showAudioDialog();
                        break;
                    case MENU_IMAGE:
                        showImageDialog();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPermissionDenied() {

            }
        });
        activity.requestPermissions(list, type);
    }

    /**
     * Storage is asked for every media type, plus camera and microphone as the media needs; text
     * and link open their dialogs without any request, and file opens the system picker with
     * MENU_FILE.
     */
    public void onPermissionRequested(int index) {
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        switch (index) {
            case MENU_TEXT:
                showTextDialog();
                break;
            case MENU_VIDEO:
                list.add(Manifest.permission.CAMERA);
                list.add(Manifest.permission.RECORD_AUDIO);
                requestPermissions(list, MENU_VIDEO);
                break;
            case MENU_AUDIO:
                list.add(Manifest.permission.RECORD_AUDIO);
                requestPermissions(list, MENU_AUDIO);
                break;
            case MENU_IMAGE:
                list.add(Manifest.permission.CAMERA);
                requestPermissions(list, MENU_IMAGE);
                break;
            case MENU_LINK:
                showLinkDialog();
                break;
            case MENU_FILE:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent, MENU_FILE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageOptionsBuilder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.book_disable_cover)
                .setFailureDrawableId(R.mipmap.book_disable_cover);
        // Singletons shared across pages; the download map is keyed by URL so addDianduView can
        // find earlier link downloads.
        multiItemDao = MultiItemDao.getInstance();
        downloadManager = DownloadManager.getInstance();
        downloadInfos = downloadManager.getDownloadList();
        downloadInfoMap = new HashMap<>();
        for (DownloadInfo downloadInfo : downloadInfos) {
            downloadInfoMap.put(downloadInfo.getUrl(), downloadInfo);
        }
        areaMap = new HashMap<>();
        audioViews = new ArrayList<>();
        dianXActivity = (DianXActivity) getActivity();
        menuState = DianXActivity.menuState;
        voiceProgressBar = dianXActivity.voiceProgress;
        closeVoiceView = dianXActivity.closeVoice;
        playVoiceView = dianXActivity.voicePlay;
        // The voice controls belong to the activity, so each page that creates its view replaces
        // these listeners and the last one created owns them.
        closeVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgressControls();
                MediaPlayerUtils.stop();
                removePlayingIcon();
                hidePopupAndPlayState();
            }
        });

        playVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and shows the current percent, or resumes; the drawable shows the action
                // a tap will take next.
                if (MediaPlayerUtils.isMediaPlaying()) {
                    int progress = MediaPlayerUtils.getProgressPercent();
                    Log.d(TAG, "onClick:progress " + progress);
                    MediaPlayerUtils.pause();
                    voiceProgressBar.setProgress(progress);
                    playVoiceView.setBackgroundResource(R.mipmap.play_start);
                } else {
                    MediaPlayerUtils.resume();
                    playVoiceView.setBackgroundResource(R.mipmap.play_stop);
                }
            }
        });
        deleteButton = dianXActivity.deleteButton;
        arcMenu = dianXActivity.multiMenu;
        topBar = dianXActivity.topView;
        pages = dianXActivity.pages;
        executor = dianXActivity.executor;
        bounds = new Rect();
        // Markers take 6/75 of the screen width, or 30 dp while the width is still 0, with height
        // scaled 88/68. Example: 1080 px gives 86 wide and 111 high.
        itemWidth = MainActivity.screenWidth * 6 / 75;
        if (itemWidth == 0) {
            itemWidth = DensityUtil.dip2px(30);
        }
        itemHeight = itemWidth * 88 / 68;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds "voice/" plus today's date in yyyy-MM-dd and a slash, using the device clock and
     * default locale.
     */
    private String buildVoiceDirPath() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        return "voice/" + date + "/";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * BigDecimal(double) takes the exact binary value, so 2.675, stored just below, rounds half-up
     * to 2.67.
     */
    private double roundTo2Decimals(double val) {
        return new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shown first so the button has a screen position; the bounds are in raw screen coordinates
     * like the touch events.
     */
    private void updateButtonBounds() {
        deleteButton.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        deleteButton.getLocationOnScreen(location);
        buttonLeft = location[0];
        buttonTop = location[1];
        buttonRight = location[0] + deleteButton.getWidth();
        buttonBottom = location[1] + deleteButton.getHeight();

    }

    /**
     * Every tracked item view comes off the root before the store is read for this book and page;
     * a null or empty result leaves none.
     */
    public void reloadMultiItems() {
        for (MultiView iv : multiViews) {
            rootView.removeView(iv);
        }
        multiViews.clear();
        List<MultiItem> multiItems = multiItemDao.findPage(DianXActivity.currentBookId, pageIndex);
        if (multiItems != null && multiItems.size() > 0) {
            for (MultiItem item : multiItems) {
                addMultiItemView(item);
            }
        }
    }

    /**
     * Trimmed empty text adds nothing; the 0,0 position is replaced by the screen centre in
     * addMultiItem.
     */
    private void showTextDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.book_text_dialog_layout, null);
        final EditText input = (EditText) view.findViewById(R.id.edit_txt);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        view.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    MultiItem item = new MultiItem(DianXActivity.currentBookId, 0, pageIndex, 0, 0, MENU_TEXT, text);
                    addMultiItem(item);
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showLinkDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.book_link_dialog_layout, null);
        final EditText input = (EditText) view.findViewById(R.id.edit_txt);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        view.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (!text.startsWith("http://") && !text.startsWith("https://")) {
                        text = "http://" + text;
                    }
                    MultiItem item = new MultiItem(DianXActivity.currentBookId, 0, pageIndex, 0, 0, MENU_LINK, text);
                    addMultiItem(item);
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Camera capture returns under MENU_VIDEO, the picker under REQUEST_LOCAL_VIDEO; both results
     * go to the activity.
     */
    public void showVideoDialog() {
        Log.d(TAG, "videoDialog: ");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        view.findViewById(R.id.btn_start_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), TakeVideo.class);
                getActivity().startActivityForResult(intent, MENU_VIDEO);
            }
        });
        view.findViewById(R.id.btn_local_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent, REQUEST_LOCAL_VIDEO);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the video layout with relabelled buttons; camera returns under MENU_IMAGE, gallery
     * under REQUEST_LOCAL_IMAGE.
     */
    public void showImageDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        Button startCamera = (Button) view.findViewById(R.id.btn_start_video);
        startCamera.setText(attachedContext.getResources().getString(R.string.start_camera));
        Button openLocal = (Button) view.findViewById(R.id.btn_local_video);
        openLocal.setText(attachedContext.getResources().getString(R.string.local_pic));
        startCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), TakePhoto.class);
                getActivity().startActivityForResult(intent, MENU_IMAGE);
            }
        });
        openLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                getActivity().startActivityForResult(intent, REQUEST_LOCAL_IMAGE);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Recording writes to the app's audio folder under a millisecond name, and the item is saved
     * only once the recorder reports finish.
     */
    public void showAudioDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        Button startCamera = (Button) view.findViewById(R.id.btn_start_video);
        startCamera.setText(attachedContext.getResources().getString(R.string.click_audio));
        Button openLocal = (Button) view.findViewById(R.id.btn_local_video);
        openLocal.setText(attachedContext.getResources().getString(R.string.local_audio));
        startCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String audioDir = StorageUtils.getAppDirPath() + "audio/";
                File audioFile = new File(audioDir);
                if (!audioFile.exists()) audioFile.mkdirs();
                final String audioPath = audioDir + System.currentTimeMillis();
                AudioView audioView = new AudioView(attachedContext, audioPath);
                audioView.audioDialog();
                audioView.setOnAudioFinishListener(new AudioView.OnAudioFinishListener() {
                    @Override
                    public void onFinish() {
                        MultiItem item = new MultiItem(DianXActivity.currentBookId, 0, pageIndex, 0, 0, MENU_AUDIO, audioPath);
                        addMultiItem(item);
                    }
                });
            }
        });
        openLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent, REQUEST_LOCAL_AUDIO);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reloads first so the tracked list is fresh, then adds the new item centred on screen and
     * saves it. Example: 1080 by 1920 screen and 86 by 111 item give x 497, y 905.
     */
    public void addMultiItem(MultiItem item) {
        reloadMultiItems();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        final MultiView iv = new MultiView(attachedContext);
        int type = item.getType();
        iv.setBackgroundResource(itemBackgroundIds[type]);
        iv.setVisibility(View.VISIBLE);
        iv.setOnLongClickListener(this);
        iv.setOnClickListener(this);
        // new items start in the middle of the screen
        int x = MainActivity.screenWidth / 2 - itemWidth / 2;
        int y = MainActivity.screenHeight / 2 - itemHeight / 2;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        item.setX(x);
        item.setY(y);
        multiItemDao.saveWithBinding(item);
        iv.setItem(item);
        multiViews.add(iv);
        rootView.addView(iv, layoutParams);
        Log.d(TAG, "setItemView: " + item);
    }

    /**
     * Rebuilds a saved item at its stored position with the same click and long-press handlers as
     * a new one.
     */
    private void addMultiItemView(MultiItem item) {
        Log.d(TAG, "setItem: item=" + item);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        final MultiView iv = new MultiView(attachedContext);
        int type = item.getType();
        iv.setBackgroundResource(itemIcons[type]);
        iv.setOnLongClickListener(this);
        int x = item.getX();
        int y = item.getY();
        iv.setOnClickListener(this);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        iv.setItem(item);
        multiViews.add(iv);
        rootView.addView(iv, layoutParams);
    }

    /** Loads the page's hotspots and extras, in place of the ones shown or on their way. */
    public void reloadPoints() {
        // Extras are removed through their parent layout because addDianduView adds the layout to
        // rootView. Raising pointsLoad makes replies from any earlier load return without acting.
        for (AreaView area : areaList) {
            rootView.removeView(area);
        }
        for (MultiView extra : dianduViews) {
            rootView.removeView((View) extra.getParent());
        }
        areaList.clear();
        dianduViews.clear();
        dianduPoints.clear();
        pointIndexMap.clear();
        pointsLoad++;
        if (dianXActivity.online) {
            loadSchoolBookPoints();
        } else {
            loadDianduPointsForSchool();
        }
    }

    /**
     * Offline hotspot load with page and third-book ids. On success the points are sorted before
     * indexing, so pointIndexMap indexes match dianduPoints; code 10 goes through checkLogin.
     * Success, error and cancel all chain to loadCustomXPoints, except when a parse error skips
     * it.
     */
    public void loadDianduPointsForSchool() {
        final RequestParams params = new RequestParams("https://www.bookserver.example/appBook/v2/loadSchoolCustomBookPageItems");
        params.addBodyParameter("pageid", dianXPage.getPAGE_ID() + "");
        params.addBodyParameter("thirdbookid", dianXActivity.thirdBookId + "");
        Log.d(TAG, "loadBookDianduPoints: DianXActivity.page" + DianXActivity.currentPage);

        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);        //添加 Cookie
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        Log.d(TAG, "loadBook: url=" + params.toString());
        // Captured so every callback can tell whether a newer reloadPoints started after this
        // request.
        final int load = pointsLoad;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (load != pointsLoad) return;

                progressBar.setVisibility(View.GONE);
                try {
                    result = BookUtils.decryptJson(result);//解密
                    Log.d(TAG, "onSuccess: +" + result);

                    Type dianduType = new TypeToken<DianduPointBase>() {
                    }.getType();
                    Gson gson = new Gson();
                    DianduPointBase base = gson.fromJson(result, dianduType);
                    if (base.getErrorCode() == 0) {
                        List<DianduPoint> points = base.getPoints();
                        Collections.sort(points);
                        dianduPoints.addAll(points);
                        dianduUrlBase = base.getUrlBase();
                        controlViews = new ArrayList<>();
                        for (int i = 0; i < points.size(); i++) {

                            DianduPoint point = points.get(i);

                            pointIndexMap.put(point.getP_ID(), i);
                            addAreaView(point.getP_ID(), point.getP_X(), point.getP_Y(), point.getP_W(), point.getP_H(), point.getP_MP3(), point.getP_CHINESE());

                        }
                    } else if (base.getErrorCode() == 10) {

                        checkLogin(REQUEST_CODE_DIANDU_LOGIN);

                    }

                    loadCustomXPoints();
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override

            public void onError(Throwable ex, boolean isOnCallback) {
                if (load != pointsLoad) return;
                loadCustomXPoints();
                progressBar.setVisibility(View.GONE);
                ex.printStackTrace();
            }

            @Override

            public void onCancelled(Callback.CancelledException cex) {
                if (load != pointsLoad) return;
                loadCustomXPoints();
                progressBar.setVisibility(View.GONE);
                cex.printStackTrace();

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Online hotspot load by page id only; the points keep the server order and the same index map
     * and chaining follow.
     */
    public void loadSchoolBookPoints() {
        final RequestParams params = new RequestParams("https://www.bookserver.example/appBook/v2/loadschoolBookPageItems");
        params.addBodyParameter("pageid", dianXPage.getPAGE_ID() + "");
        Log.d(TAG, "loadBookDianduPoints: DianXActivity.page" + DianXActivity.currentPage);

        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);        //添加 Cookie
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        Log.d(TAG, "loadBook: url=" + params.toString());
        final int load = pointsLoad;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (load != pointsLoad) return;

                progressBar.setVisibility(View.GONE);
                try {
                    result = BookUtils.decryptJson(result);//解密
                    Log.d(TAG, "onSuccess: +" + result);

                    Type dianduType = new TypeToken<DianduPointBase>() {
                    }.getType();
                    Gson gson = new Gson();
                    DianduPointBase base = gson.fromJson(result, dianduType);
                    if (base.getErrorCode() == 0) {
                        List<DianduPoint> points = base.getPoints();
                        dianduPoints.addAll(points);
                        dianduUrlBase = base.getUrlBase();
                        controlViews = new ArrayList<>();
                        for (int i = 0; i < points.size(); i++) {
                            DianduPoint point = points.get(i);

                            pointIndexMap.put(point.getP_ID(), i);
                            addAreaView(point.getP_ID(), point.getP_X(), point.getP_Y(), point.getP_W(), point.getP_H(), point.getP_MP3(), point.getP_CHINESE());

                        }
                    } else if (base.getErrorCode() == 10) {

                        checkLogin(REQUEST_CODE_DIANDU_LOGIN);

                    }
                    loadCustomXPoints();
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override

            public void onError(Throwable ex, boolean isOnCallback) {
                if (load != pointsLoad) return;
                loadCustomXPoints();
                progressBar.setVisibility(View.GONE);
                ex.printStackTrace();
            }

            @Override

            public void onCancelled(Callback.CancelledException cex) {
                if (load != pointsLoad) return;
                loadCustomXPoints();
                progressBar.setVisibility(View.GONE);
                cex.printStackTrace();

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the extras for the page and adds a marker for each. controlViews is replaced by a new
     * list here, so after this call it no longer holds the hotspot views. Code 10 takes no action,
     * and only onSuccess checks pointsLoad.
     */
    public void loadCustomXPoints() {
        final RequestParams params = new RequestParams("https://www.bookserver.example/appBook/v2/loadCustomSchoolXBookSinglePageItems");
        params.addBodyParameter("pageid", dianXPage.getPAGE_ID() + "");
        params.addBodyParameter("thirdbookid", dianXActivity.thirdBookId + "");
        Log.d(TAG, "loadBookDianduPoints: DianXActivity.page" + DianXActivity.currentPage);

        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);        //添加 Cookie
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        Log.d(TAG, "loadBook: url=" + params.toString());
        final int load = pointsLoad;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (load != pointsLoad) return;

                try {
                    progressBar.setVisibility(View.GONE);
                    result = BookUtils.decryptJson(result);//解密
                    Log.d(TAG, "onSuccess: +" + result);

                    Type xPointType = new TypeToken<XPointBase>() {
                    }.getType();
                    Gson gson = new Gson();
                    XPointBase base = gson.fromJson(result, xPointType);
                    if (base.getErrorCode() == 0) {
                        List<XPoints> pointList = base.getxPoints();
                        // Must be set before the markers are built, since each one joins it with
                        // its relative URL.
                        xPointUrlBase = base.getUrlBase();
                        controlViews = new ArrayList<>();

                        for (int i = 0; i < pointList.size(); i++) {
                            XPoints point = pointList.get(i);
                            addDianduView(point.getX_TYPE(), point.getP_ID(), point.getP_X(), point.getP_Y(), point.getFILE_URL());
                        }
                    } else if (base.getErrorCode() == 10) {
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override

            public void onError(Throwable ex, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
                ex.printStackTrace();
            }

            @Override

            public void onCancelled(Callback.CancelledException cex) {
                progressBar.setVisibility(View.GONE);
                cex.printStackTrace();

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

}
