/*
 * Shows one page of a book reader. It draws a full page image with tap areas over it; each tap
 * area plays a recorded sentence and shows its text in a popup. The page also holds user-added
 * resource icons (text, video, audio, image, link, file) that can be opened, dragged, or dropped
 * on a delete button to remove them. The page image is loaded in onActivityCreated, and its size
 * sets scaleX and scaleY; a handler message then adds the tap areas, scaled into view pixels.
 * Taps, player callbacks and popup display all pass through messageHandler, which checks paused
 * before adding anything to the screen. Added resources live in MultiItemDao under the book id and
 * pageIndex, and refreshMultiItems rebuilds their icons from it after each change.
 */
package com.renvevik.android.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.activity.FloatActivity;
import com.renvevik.android.activity.ImagePreviewActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.TakePhoto;
import com.renvevik.android.activity.TakeVideo;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.download.MultiItemDao;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.entry.MyBookPage;
import com.renvevik.android.entry.MyBookPageItem;
import com.renvevik.android.utils.IntentUtils;
import com.renvevik.android.utils.FilePathUtil;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.StorageUtils;
import com.renvevik.android.utils.DisplayUtils;
import com.renvevik.android.widget.ArcMenu;
import com.renvevik.android.widget.AudioView;
import com.renvevik.android.widget.FaceVideoView;
import com.renvevik.android.widget.MultiView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.book_single_page)
public class BookPageDrawFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Screen x of the root view, written in onStart from getLocationOnScreen; it is static, so
     * every instance of this fragment shares the last value written.
     */
    private static int rootScreenX;
    private static int rootScreenY;
    /**
     * What codes for messageHandler, each handled by one case of its switch; every delayed send is
     * preceded by removeMessages for the same code, so only the latest request runs.
     */
    private static final int MSG_SHOW_POINTS = 1;
    private static final int MSG_INVALIDATE = 2;
    private static final int MSG_SHOW_POPUP = 3;
    private static final int MSG_SHOW_POPUP_ABOVE = 4;
    private static final int MSG_SHOW_PLAY_STATE = 5;
    private static final int MSG_PLAY_PAGE = 6;
    private static final int MSG_PROGRESS = 10;
    private static final int MSG_AUDIO_END = 13;
    private static final int MSG_STOP_AUDIO = 12;
    private static final int MSG_REPLAY = 14;

    /**
     * Wait between a tap on a sentence area and its playback; a new tap within this time replaces
     * the pending one, so quick repeated taps play only the last.
     */
    private static final int CLICK_DELAY_MS = 100;
    /**
     * Resource type codes; they index itemIcons and newItemIcons and drive the switches in onClick
     * and onAddTypeSelected, so a new type needs an icon at the same index. TYPE_VIDEO, TYPE_IMAGE
     * and TYPE_LOCAL_FILE are also sent as request codes for the camera and file pickers.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_VIDEO = 1;
    /**
     * Request codes sent with the pickers for stored videos, audio and images; each differs from
     * the code used when capturing the same type.
     */
    public static final int REQUEST_LOCAL_VIDEO = 10;
    public static final int TYPE_AUDIO = 2;
    public static final int REQUEST_LOCAL_AUDIO = 20;
    public static final int TYPE_IMAGE = 3;
    public static final int REQUEST_LOCAL_IMAGE = 30;
    public static final int REQUEST_PICK_FILE = 31;
    public static final int TYPE_LINK = 4;
    public static final int TYPE_LOCAL_FILE = 5;
    public static final String RESULT_PATH = "result_path";

    /**
     * Set in onAttach and used to build views, inflate layouts and read strings; it is null before
     * the fragment is attached.
     */
    private Context context;
    @ViewInject(R.id.root_view)
    FrameLayout rootView;//根布局
    @ViewInject(R.id.viewPagerText)
    TextView pageText;//页码
    @ViewInject(R.id.book_page_image)
    ImageView pageImage;//页面大图

    /**
     * Read from the arguments in loadPageImage; its items supply the tap areas and their audio
     * file names and text.
     */
    private MyBookPage bookPage;//页面数据
    /**
     * Index into pageItems of the most recently tapped area, held for the delayed MSG_PLAY_PAGE.
     */
    private int pendingClickId;//点击标识ID
    /**
     * Filled from bookPage.getItems(); each area view's id is its index in this list, and
     * pointViews holds the views in the same order.
     */
    private List<MyBookPageItem> pageItems;//页点击内容
    private PopupWindow segmentPopup;
    /**
     * Ratio of the view size to the page image's own pixel size, set once the image loads; stored
     * area coordinates in image pixels are multiplied by these. Both stay 0 until then.
     */
    public float scaleX;//缩放系数
    public float scaleY;
    /**
     * Created in onCreateView and given the decoded size in loadPageImage, which relies on
     * onCreateView having run first.
     */
    ImageOptions.Builder optionsBuilder;//图片加载配置
    /**
     * Layout holding the reading animation placed beside the tapped area; a new one is built for
     * each playback and stopPlayback removes it.
     */
    private View playStateView;//播放声音布局
    /**
     * Delete button bounds in raw screen pixels, refreshed by updateDropZone on each drag move and
     * read again when the finger lifts.
     */
    private float dropLeft, dropRight, dropTop, dropBottom;
    private Button deleteButton;
    private View menuBar;
    private MultiItemDao multiItemStore;//一页多资源数据库
    /**
     * Page number used as the store key for added resources; it must be set through setPageIndex
     * before onStart reloads the icons, otherwise page 0 is read.
     */
    private int pageIndex;//页面索引
    /**
     * Popup for the sentence being played, replaced on each playPage; the handler shows it after a
     * 100 ms delay.
     */
    public PopupWindow popupWindow;
    private int mode;
    /**
     * Set by showTextPopup; the handler shows the popup only while this view is still attached to
     * a window.
     */
    private View anchorView;//短文弹框锚点view
    /**
     * Folder that the page image and audio file names are resolved against, joined with
     * File.separator.
     */
    private String bookDir = "";//书籍路径
    //一页多资源初始大小
    private int itemWidth = (int) (40 * MainActivity.densityScale);
    private int itemHeight = (int) (50 * MainActivity.densityScale);
    /**
     * Icon views for this page's added resources; refreshMultiItems removes each one from rootView
     * before clearing and refilling the list.
     */
    private List<MultiView> multiViews = new ArrayList<>();//多资源数组
    //多资源类型图标
    private int[] itemIcons = {R.drawable.btn_custom_comment_selector,
            R.drawable.btn_custom_video_selector,
            R.drawable.btn_custom_audio_selector,
            R.drawable.btn_custom_image_selector,
            R.drawable.btn_custom_link_selector,
            R.drawable.btn_ppt_selector
    };
    //新添加的多资源图标
    private int[] newItemIcons = {R.drawable.btn_custom_comment_selector,
            R.drawable.btn_custom_video_selector,
            R.drawable.btn_custom_audio_selector,
            R.drawable.btn_custom_image_selector,
            R.drawable.btn_custom_link_selector,
            R.drawable.btn_ppt_selector
    };
    /**
     * Taken from BookActivity; playAudio runs MediaPlayerUtils.play for added audio on it, off the
     * calling thread.
     */
    private ExecutorService executor;//线程池
    /**
     * True from playPage until the MSG_STOP_AUDIO or MSG_REPLAY case clears it; in play mode 2, a
     * tap while it is true first stops the activity's play-all.
     */
    private boolean playing;//判断是否正在播放声音
    /**
     * The progress bar and loadingText are shared views of the activity, shown while added audio
     * loads and hidden on MSG_AUDIO_END or on a tap on loadingText.
     */
    private ProgressBar progressBar;//加载条
    private ImageView animImage;//播放动画
    private MultiView animatingView;
    /**
     * Index of the sentence last started by playPage; MSG_REPLAY plays it again or moves to the
     * next one.
     */
    private int currentAudioIndex;//当前播放的点读项
    /**
     * Number of finished plays since the last tap; a tap resets it to 0, and MSG_REPLAY counts it
     * to stop repeat mode after three plays.
     */
    private int replayCount;
    private FrameLayout.LayoutParams playStateParams;
    /**
     * Works with toggleMenu, which flips this flag and then shows or hides arcMenu and menuBar to
     * match.
     */
    private boolean menuShown = true;//ArcMenu状态
    private ArcMenu arcMenu;//扇形菜单
    /**
     * True between onPause and onStart; while it is true the handler adds no popup and no
     * play-state view.
     */
    private boolean paused;
    String logTag = "BookPageDrawFragment";
    /**
     * Tap area views in the same order as pageItems, so playPage can find the popup anchor for an
     * index.
     */
    private List<View> pointViews;//个体资源view

    /**
     * Stores the page and book folder in the arguments, which loadPageImage reads back. The
     * framework keeps arguments when it re-creates a fragment, so the page survives that.
     */
    public static BookPageDrawFragment newInstance(MyBookPage page, String bookDir) {
        BookPageDrawFragment fragment = new BookPageDrawFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", page);
        args.putString(BookActivity.EXTRA_BOOK_DIR, bookDir);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 一页多资源根布局点击事件
     *
     * @param view
     */
    @Event(type = View.OnClickListener.class, value = R.id.root_view)
    private void onRootViewClick(View view) {
        // A tap on empty page space first closes an open text bubble; only when no bubble is open
        // does it show or hide the arc menu.
        Log.d(logTag, "rootViewTouch: ");
        if (rootView != null) {

            if (floatingView != null) {
                rootView.removeView(floatingView);
                floatingView = null;
            } else {
                toggleMenu();
            }
        }
    }

    //取消浮窗
    public void dismissFloatingView() {

        // Runs the same steps as a tap on the root: when no bubble is open, it toggles the menu
        // instead.
        if (rootView != null) {

            if (floatingView != null) {
                rootView.removeView(floatingView);
                floatingView = null;
            } else {
                toggleMenu();
            }
        }
    }

    /**
     * Plays the page's whole recording with audioEndListener, so its end goes through MSG_REPLAY
     * like a single sentence and uses currentAudioIndex and the play mode.
     */
    public void playPageVoice() {
        MediaPlayerUtils.play(bookDir + File.separator + bookPage.getBookPageVoice(), audioEndListener, false);
    }


    // 设置ArcMenu的状态
    public void setMenuShown(boolean menuShown) {
        // The value is stored and then flipped by toggleMenu, so the menu ends in the opposite
        // state: true hides the arc menu and bar, false shows them.
        this.menuShown = menuShown;
        toggleMenu();
    }

    /**
     * When hiding an open arc menu, it calls clickMenu on it instead of setting GONE; the menu bar
     * is hidden in both cases.
     */
    private void toggleMenu() {
        this.menuShown = !this.menuShown;
        if (this.menuShown) {
            arcMenu.setVisibility(View.VISIBLE);
            menuBar.setVisibility(View.VISIBLE);

        } else {
            if (arcMenu.isOpen()) {
                arcMenu.clickMenu();
            } else {
                arcMenu.setVisibility(View.GONE);
            }
            menuBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    //当前界面的第几页
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;

    }

    /**
     * 停止声音播放和移除声音加载布局
     */
    private void stopPlayback() {
        // Clears only this fragment's popup and play-state view; the sound itself is stopped
        // through MediaPlayerUtils by the callers that need it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        removePlayState();
    }

    private void removePlayState() {
        if (playStateView != null) {
            rootView.removeView(playStateView);
        }
    }

    //添加个体资源
    private void addPointViews() {
        // A new list is made on each call. Each item's coordinates are strings in page-image
        // pixels, which are parsed and scaled into view pixels; for example, pointX "200" with
        // scaleX 0.5 gives a left margin of 100. Float.parseFloat throws on a null or non-numeric
        // value.
        pointViews = new ArrayList<>();
        pageItems = bookPage.getItems();
        if (pageItems != null && pageItems.size() > 0) {
            int count = pageItems.size();
            for (int i = 0; i < count; i++) {
                MyBookPageItem item = pageItems.get(i);
                String pointX = item.getPointX();
                String pointY = item.getPointY();
                String pointW = item.getPointW();
                String pointH = item.getPointH();
                float x = Float.parseFloat(pointX);
                float y = Float.parseFloat(pointY);
                float w = Float.parseFloat(pointW);
                float h = Float.parseFloat(pointH);
                x = x * scaleX;
                y = y * scaleY;
                w = w * scaleX;
                h = h * scaleY;
                // The casts cut the float results down to int, so 100.7 becomes 100.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) w, (int) h);
                layoutParams.leftMargin = (int) x;
                layoutParams.topMargin = (int) y;
                TextView view = new TextView(context);
                // The id is the item index, which itemClickListener reads back to pick the
                // sentence; ids therefore start at 0 and follow list order.
                view.setId(i);
                view.setOnClickListener(itemClickListener);
                view.setBackgroundResource(R.drawable.point_border);
                view.setVisibility(View.VISIBLE);
                pointViews.add(view);
                rootView.addView(view, layoutParams);
            }
            // MSG_INVALIDATE redraws the root and then falls through to the popup case.
            messageHandler.sendEmptyMessage(MSG_INVALIDATE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void onPagePointChanged(int segmentIndex, int pointIndex) {
        if (pageIndex == segmentIndex && pointIndex < 6) {
        }
    }

    //刷新一页多资源
    public void refreshMultiItems() {
        // The store is the only source for the icons. Every icon made here is removed, and the
        // list is refilled from the items saved for this book and page, so a change to the store
        // appears only after this method runs.
        for (MultiView multiView : multiViews) {
            rootView.removeView(multiView);
        }
        multiViews.clear();
        // A null or empty result leaves the page with no added icons.
        List<MultiItem> items = multiItemStore.findPage(BookActivity.bookId, pageIndex);
        if (items != null && items.size() > 0) {
            for (MultiItem item : items) {
                addMultiView(item);
            }
        }
    }

    //移除内容窗体
    View floatingView;

    //按钮点击事件（文本、图片、视频、链接、音频、文件）
    @Override
    public void onClick(View view) {
        // Any open text bubble is closed and the icons are rebuilt first. The clicked view is then
        // no longer in rootView, but it still holds its item, which decides what opens.
        Log.d(logTag, "onClick: ");
        if (rootView != null) {
            if (floatingView != null) {
                rootView.removeView(floatingView);
                floatingView = null;
            }
        }
        refreshMultiItems();

        // Only the icons from addMultiView and addItemView use this listener, so the cast to
        // MultiView holds.
        MultiView multiView = (MultiView) view;
        MultiItem item = multiView.getItem();

        int itemType = item.getType();

        int itemX = item.getX();
        int itemY = item.getY();
        String content = item.getContent();

        switch (itemType) {
            case TYPE_TEXT:
                // The bubble is placed at the item's stored position and stays until the next tap
                // on an icon or on the empty page.
                floatingView = LayoutInflater.from(getActivity()).inflate(R.layout.multi_txt_show, null);
                FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                Button textView = (Button) floatingView.findViewById(R.id.txt_content);
                textView.setText(content);
                textView.setBackgroundResource(R.drawable.multi_txt_bg);
                textLayoutParams.leftMargin = itemX;
                textLayoutParams.topMargin = itemY;

                rootView.addView(floatingView, textLayoutParams);
                break;
            case TYPE_VIDEO:
                // A value starting with "content" is treated as a content URI and turned into a
                // file path; any other value is used as a path unchanged.
                if (content.startsWith("content")) {
                    content = FilePathUtil.getPath(getActivity(), Uri.parse(content));
                }
                openFloatPreview(content);
                break;
            case TYPE_AUDIO:
                if (content.startsWith("content")) {
                    content = FilePathUtil.getPath(getActivity(), Uri.parse(content));
                }
                playAudio(itemX, itemY, content);
                break;
            case TYPE_IMAGE:
                if (content.startsWith("content")) {
                    content = FilePathUtil.getPath(getActivity(), Uri.parse(content));
                }
                openImagePreview(content);
                break;
            case TYPE_LINK:
                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                String contentUrl = item.getContent();
                Uri uri = Uri.parse(contentUrl);
                Log.d(logTag, "onClick: contentUrl" + uri);
                webIntent.putExtra("extra_url", uri.toString());
                startActivity(webIntent);
                break;
            case TYPE_LOCAL_FILE:
                // The stored value is passed to IntentUtils.openFile both as a path and parsed as
                // a Uri.
                String filePath = item.getContent();
                Uri fileUrl = Uri.parse(item.getContent());
                IntentUtils.openFile(getActivity(), filePath, fileUrl);
                break;
        }
    }

    /**
     * 移除声音加载布局，动画等
     */
    private void removeAnimImage() {
        // Only the last animation view is tracked, because showAnimation overwrites animImage on
        // each call.
        if (animImage != null) {
            rootView.removeView(animImage);
        }
    }

    /**
     * 播放声音时的动画
     *
     * @param itemX
     * @param itemY
     * @param resId
     */
    private void showAnimation(int itemX, int itemY, int resId) {
        // The animation takes the icon's size and position, so it covers the icon. The resource
        // must be an animation-list, because its drawable is cast to AnimationDrawable and
        // started.
        FrameLayout.LayoutParams animationViewParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        animationViewParams.leftMargin = itemX;
        animationViewParams.topMargin = itemY;
        animImage = new ImageView(getActivity());
        rootView.addView(animImage, animationViewParams);
        animImage.setImageResource(resId);
        AnimationDrawable drawable = (AnimationDrawable) animImage.getDrawable();
        drawable.start();
    }

    /**
     * 播放音频
     *
     * @param itemX
     * @param itemY
     * @param path
     */
    private void playAudio(final int itemX, final int itemY, final String path) {
        // Any current sound is stopped and a stop message is queued; the handler runs it later,
        // clearing playing and the sentence popup.
        removeAnimImage();
        MediaPlayerUtils.stop();
        messageHandler.sendEmptyMessage(MSG_STOP_AUDIO);
        // Playback starts only when the path differs from MediaPlayerUtils.playingPath or the
        // player reports it is not playing. The bar starts at 0, and MSG_PROGRESS messages move it
        // forward.
        if (!path.equals(MediaPlayerUtils.playingPath) || !MediaPlayerUtils.isPlaying()) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            // play runs on the shared executor. Its callbacks post MSG_PROGRESS and MSG_AUDIO_END,
            // so views are only changed on the handler's thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerUtils.play(path, audioProgressListener, true);
                }
            });
            showAnimation(itemX, itemY, R.drawable.audio_local_play_anim);
        }
    }

    /**
     * 悬浮播放
     *
     * @param path
     */
    private void openFloatPreview(String path) {

        // Stores the current screen state in a static field of BookDianXPageDrawFragment before
        // the floating player starts.
        BookDianXPageDrawFragment.screenState = DisplayUtils.getScreenState(getActivity());
        //调用悬浮播放器
        Intent intent = new Intent(getActivity(), FloatActivity.class);
        intent.putExtra("extra_url", path);
        intent.putExtra("show_close", true);

        startActivity(intent);
        // Passing 0 for both animations starts the activity without a transition.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * 放大显示图片
     *
     * @param imgUrl
     */
    private void openImagePreview(String imgUrl) {
        // The single image is passed as a one-item list for both the preview and the selection,
        // starting at position 0, with flags for preview-only display without an index.
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        LocalMedia media = new LocalMedia(imgUrl);
        List<LocalMedia> previewList = new ArrayList<>();
        previewList.add(media);
        intent.putExtra("previewList", (java.io.Serializable) previewList);
        intent.putExtra("previewSelectList", (java.io.Serializable) previewList);
        intent.putExtra("position", 0);
        intent.putExtra("only_preview", true);
        intent.putExtra("no_index", true);
        startActivity(intent);
    }

    /**
     * Callback for added audio items; it never touches views itself and posts messages instead,
     * because play calls it from the executor.
     */
    private MediaPlayerUtils.PlayCallback audioProgressListener = new MediaPlayerUtils.PlayCallback() {
        @Override
        public void onProgress(int progress) {
            Message message = messageHandler.obtainMessage();
            message.what = MSG_PROGRESS;
            message.arg1 = progress;
            messageHandler.sendMessage(message);//发送加载条进度消息
        }

        @Override
        public void onFinished(boolean completed) {
            messageHandler.sendEmptyMessage(MSG_AUDIO_END);
        }
    };

    //新建一页多资源
    private void addMultiView(MultiItem item) {

        // Places an icon for an already saved item at its stored position and saves nothing; new
        // items go through addItemView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        MultiView multiView = new MultiView(context);

        int type = item.getType();
        // The type indexes the icon array directly, so a type outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        multiView.setBackgroundResource(itemIcons[type]);
        // A long press arms dragging through onLongClick; a short tap opens the item through
        // onClick.
        multiView.setOnLongClickListener(this);//长按事件

        int itemX = item.getX();
        int itemY = item.getY();
        multiView.setOnClickListener(this);//点击事件
        layoutParams.leftMargin = itemX;
        layoutParams.topMargin = itemY;
        multiView.setItem(item);
        rootView.addView(multiView, layoutParams);
        multiViews.add(multiView);
    }

    //单击事件
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap starts a fresh count for repeat mode.
            replayCount = 0;
            int clickId = view.getId();
            BookActivity activity = (BookActivity) getActivity();
            if (activity != null) {
                // In play mode 2 with a sentence playing, the activity's play-all is stopped
                // before the tapped sentence takes over.
                if (BookActivity.playMode == 2 && playing) {//全部播放模式
                    activity.stopPlayAll();
                }
            }
            pendingClickId = clickId;
            // Dropping the pending message and posting a new one 100 ms later means only the last
            // of several quick taps plays.
            messageHandler.removeMessages(MSG_PLAY_PAGE);
            messageHandler.sendEmptyMessageDelayed(MSG_PLAY_PAGE, CLICK_DELAY_MS);
        }
    };

    @Override
    public boolean onLongClick(View view) {
        // The touch listener is set on the pressed icon only, so the rest of this gesture moves
        // it, and onTouch removes it on release. Returning true keeps a click from firing as well.
        view.setOnTouchListener(this);//拖拽
        return true;
    }


    /**
     * 一页多资源添加资源（文本、视频、音频、图片、链接、本地文件）
     *
     * @param type
     */
    public void onAddTypeSelected(int type) {
        // The host must be BookActivity. Types that need permissions ask the activity first and
        // continue in onPermissionGranted, which opens the matching chooser; text, link and file
        // continue at once.
        BookActivity activity = (BookActivity) getActivity();
        // The activity holds one listener: the page that asks sets it, so the results come back to
        // the page shown.
        activity.setOnPermissionResultListener(new BookActivity.PermissionResultListener() {
            @Override
            public void onPermissionGranted(int permType) {
                switch (permType) {
                    case BookPageDrawFragment.TYPE_VIDEO:
                        showVideoDialog();
                        break;
                    case BookPageDrawFragment.TYPE_AUDIO:
                        showAudioDialog();
                        break;
                    case BookPageDrawFragment.TYPE_IMAGE:
                        showImageDialog();
                        break;

                }
            }

            @Override
            public void onPermissionDenied() {

            }
        });
        // Each call builds a fresh list with the permissions for the chosen type, and
        // requestPermissionList reports back with that type.
        ArrayList<String> perms = new ArrayList<>();
        switch (type) {
            case TYPE_TEXT://文本
                showTextDialog();
                break;
            case TYPE_VIDEO://视频
                perms.add(Manifest.permission.CAMERA);
                perms.add(Manifest.permission.RECORD_AUDIO);
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                activity.requestPermissionList(perms, TYPE_VIDEO);
                break;
            case TYPE_AUDIO://音频
                perms.add(Manifest.permission.RECORD_AUDIO);
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                activity.requestPermissionList(perms, TYPE_AUDIO);
                break;
            case TYPE_IMAGE://图片
                perms.add(Manifest.permission.CAMERA);
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                activity.requestPermissionList(perms, TYPE_IMAGE);
                break;
            case TYPE_LINK://链接
                showLinkDialog();
                break;
            case TYPE_LOCAL_FILE://本地文件PPT
                // Any file type is offered. Because the activity starts the picker, the result
                // returns to the activity with request code TYPE_LOCAL_FILE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                getActivity().startActivityForResult(intent, TYPE_LOCAL_FILE);
                break;
        }

    }

    /**
     * 一页多资源添加相应资源
     *
     * @param item
     */
    public void addItemView(MultiItem item) {
        // Rebuilds the existing icons, then centres the new one on the screen, saves it with that
        // position and adds its icon. Example: a 1080 by 1920 screen with an 86 by 111 icon gives
        // x 497 and y 905.
        refreshMultiItems();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        MultiView multiView = new MultiView(context);

        int type = item.getType();
        // newItemIcons holds the same resources as itemIcons, so a new icon looks the same as a
        // saved one.
        multiView.setBackgroundResource(newItemIcons[type]);
        multiView.setVisibility(View.VISIBLE);
        multiView.setOnLongClickListener(this);
        multiView.setOnClickListener(this);
        int itemX = MainActivity.screenWidth / 2 - itemWidth / 2;
        int itemY = MainActivity.screenHeight / 2 - itemHeight / 2;

        layoutParams.leftMargin = itemX;
        layoutParams.topMargin = itemY;
        // The position is written into the item before saveWithBinding, so the stored record
        // matches where the icon appears.
        item.setX(itemX);
        item.setY(itemY);
        multiItemStore.saveWithBinding(item);
        multiView.setItem(item);
        rootView.addView(multiView, layoutParams);
        multiViews.add(multiView);
        Log.d(logTag, "setItemView: " + item);
    }

    /**
     * Drag the dragView and Drop the dragView
     *
     * @param v     the view
     * @param event the even
     * @return true if success
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reached only after a long press. Moves use raw screen coordinates. On release the icon
        // is deleted if the finger is inside the delete button bounds; otherwise it is saved at
        // the new place.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragItem(v, (int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Removing the listener here ends dragging, so the next drag needs a new long
                // press.
                v.setOnTouchListener(null);
                deleteButton.setVisibility(View.GONE);
                // The bounds are the ones stored by the last move, and points on the edges count
                // as inside.
                if (event.getRawX() >= dropLeft && event.getRawX() <= dropRight
                        && event.getRawY() >= dropTop && event.getRawY() <= dropBottom) {
                    removeItem(v);
                } else {
                    moveItem(v, (int) event.getRawX(), (int) event.getRawY());
                }
                break;

        }
        return true;
    }


    /**
     * Records where the root view sits on the screen; BookActivity.rootTop is subtracted from raw
     * y during drags to get root-relative positions. The icons are then reloaded from the store,
     * and showing is allowed again.
     */
    @Override
    public void onStart() {
        super.onStart();

        int[] locations = new int[2];
        rootView.getLocationOnScreen(locations);
        rootScreenX = locations[0];//the X
        BookActivity.rootTop = locations[1];//the Y
        refreshMultiItems();
        paused = false;
    }

    /**
     * Move the moveView to the position whether the moveView is it store and refresh the view
     *
     * @param moveView the moveView
     * @param x        x
     * @param y        y
     */
    private void moveItem(View moveView, int x, int y) {
        // Saves the icon centred on the finger, in root coordinates. Example: raw x 600, raw y
        // 500, rootTop 72 and an 86 by 111 icon give x 557 and y 373. refreshMultiItems then
        // rebuilds every icon from the store.
        MultiItem item = ((MultiView) moveView).getItem();
        item.setX(x - moveView.getWidth() / 2);
        item.setY(y - BookActivity.rootTop - moveView.getHeight() / 2);
        multiItemStore.updateItem(item);
        refreshMultiItems();

    }

    /**
     * Remove the item and refresh the view
     *
     * @param removeView the item
     */
    private void removeItem(View removeView) {
        // Deletes the item from the store first, then hides and detaches the view; the view stays
        // in multiViews until the next refreshMultiItems.
        MultiItem item = ((MultiView) removeView).getItem();
        multiItemStore.deleteItem(item);
        removeView.setVisibility(View.GONE);
        rootView.removeView(removeView);
    }

    /**
     * drag the dragView and the dragView has not save to the store until Drop the dragView
     *
     * @param dragView the dragView
     * @param x        x
     * @param y        y
     */
    private void dragItem(View dragView, int x, int y) {
        // Lays the view out directly, centred on the finger, with the same formula as moveItem;
        // nothing is stored until the finger lifts.
        int left = x - dragView.getWidth() / 2;
        int top = y - BookActivity.rootTop - dragView.getHeight() / 2;
        dragView.layout(left, top, left + dragView.getWidth(), top + dragView.getHeight());
        // Shows the delete button and reads its bounds on every move, because onTouch needs them
        // on release.
        updateDropZone();
        // The button's pressed state marks that dropping here would delete the icon.
        if (x >= dropLeft && x <= dropRight && y >= dropTop && y <= dropBottom) {
            deleteButton.setPressed(true);
        } else {
            deleteButton.setPressed(false);
        }
    }

    /**
     * 播放页面声音
     *
     * @param clickId
     */
    public void playPage(int clickId) {
        // Clears the previous popup and play-state view, then plays the item's audio and shows its
        // text. An index at or past the end of pageItems does nothing beyond the clearing, which
        // is where play-all stops after the last sentence.
        stopPlayback();
        if (pageItems != null && clickId < pageItems.size()) {
            MyBookPageItem item = pageItems.get(clickId);
            MediaPlayerUtils.play(bookDir + File.separator + item.getMp3Url(), audioEndListener, true);
            // pointViews and pageItems share indexes, so the tapped area view anchors the popup.
            showTextPopup(pointViews.get(clickId), item.getChinese());
            currentAudioIndex = clickId;
            playing = true;
        }
    }

    /**
     * Every end of a page sentence or page recording posts MSG_REPLAY, whatever completed says;
     * the handler decides whether to play again.
     */
    private MediaPlayerUtils.PlayCallback audioEndListener = new MediaPlayerUtils.PlayCallback() {
        @Override
        public void onFinished(boolean completed) {
            messageHandler.sendEmptyMessage(MSG_REPLAY);
        }

        @Override
        public void onProgress(int progress) {

        }
    };

    /**
     * 显示短文弹框和播放状态
     *
     * @param anchorView
     * @param text
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showTextPopup(View anchorView, String text) {
        // Popups in the activity's list can belong to any page; all of them are dismissed so only
        // one sentence text shows.
        BookActivity activity = (BookActivity) getActivity();
        if (activity != null) {
            List<PopupWindow> popupList = activity.popupWindows;
            if (popupList != null) {
                for (PopupWindow popupWindow : popupList) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        }
        this.anchorView = anchorView;
        int anchorX = (int) anchorView.getX() + anchorView.getWidth();//点击的view右边x坐标
        int anchorY = (int) anchorView.getY();//点击的view y坐标
        int anchorHeight = anchorView.getHeight();//点击的view高度
        // Text is shown only when it is not empty and the activity's showText flag is on; the
        // play-state view below is built either way.
        if (text != null && !TextUtils.isEmpty(text) && BookActivity.showText) {

            View tipView;
            // The room below the area is compared with 100 dp. With more room, the text drops down
            // under the area; otherwise the upward layout is used and shown above it. Example:
            // screen height 1920, area top 1700 and height 150 leave 70 px, which is less than 300
            // px at density 3, so the text goes above.
            if (MainActivity.screenHeight - anchorY - anchorHeight > DensityUtil.dip2px(100)) {
                tipView = LayoutInflater.from(context).
                        inflate(R.layout.pop_layout, null);
            } else {
                tipView = LayoutInflater.from(context).
                        inflate(R.layout.pop_layout_up, null);
            }
            TextView textView = (TextView) tipView.findViewById(R.id.pop_text);
            textView.setText(text);
            // 设置popWindow的布局
            popupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // The popup is not focusable, so touches still reach the page; the background drawable
            // together with outside touch lets a tap outside close it.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // The same room test picks the message, so the layout and the show method always
            // match.
            if (MainActivity.screenHeight - anchorY - anchorHeight > DensityUtil.dip2px(100)) {
                messageHandler.removeMessages(MSG_SHOW_POPUP);//向下的popup
                messageHandler.sendEmptyMessageDelayed(MSG_SHOW_POPUP, 100);
            } else {
                messageHandler.removeMessages(MSG_SHOW_POPUP_ABOVE);//向上的popup
                messageHandler.sendEmptyMessageDelayed(MSG_SHOW_POPUP_ABOVE, 100);
            }

        }
        // MSG_SHOW_PLAY_STATE adds this view after 100 ms, at the margins worked out below.
        playStateParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        playStateView = LayoutInflater.from(context).inflate(R.layout.play_state_layout, null);
        ImageView reading = (ImageView) playStateView.findViewById(R.id.reading);
        reading.setBackgroundResource(R.drawable.book_reding_anim);
        AnimationDrawable readingDrawable = (AnimationDrawable) reading.getBackground();
        readingDrawable.start();
        // The view sits offsetX left of the area's right edge, or further left when that edge is
        // within offsetX of the screen side. Example at 3 px per dp, so offsetX is 90: a right
        // edge of 500 gives margin 410; a right edge of 1070 on a 1080 screen leaves 10, so the
        // shift is 100 and the margin 970.
        int rightX = MainActivity.screenWidth - anchorX;
        int leftShift;
        if (rightX >= offsetX) {
            leftShift = offsetX;
        } else {
            leftShift = rightX + offsetX;
        }

        int upShift;
        // The view is raised by offsetY unless the area is closer than that to the top, which
        // keeps the top margin at 0 or more for any area with a non-negative y.
        if (anchorY >= offsetY) {
            upShift = offsetY;
        } else {
            upShift = 0;
        }
        playStateParams.leftMargin = anchorX - leftShift;
        playStateParams.topMargin = anchorY - upShift;
        messageHandler.removeMessages(MSG_SHOW_PLAY_STATE);
        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_STATE, 100);
    }

    /**
     * Copies the view's current layout params, sets a left margin and a right margin of left plus
     * width, and installs the result as LinearLayout.LayoutParams.
     */
    public static void setViewLeftMargin(View view, int left) {
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        marginLayoutParams.setMargins(left, marginLayoutParams.topMargin, left + marginLayoutParams.width,
                marginLayoutParams.bottomMargin);
        view.setLayoutParams(new LinearLayout.LayoutParams(marginLayoutParams));
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; callbacks from the executor reach the views only through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The activity can be gone when a message runs; popupWindows then stays null, and no
            // popup is recorded.
            BookActivity bookActivity = (BookActivity) getActivity();
            List<PopupWindow> popupWindows = null;
            if (bookActivity != null) {
                popupWindows = bookActivity.popupWindows;
            }
            switch (msg.what) {
                // Sent once the page image has loaded and scaleX and scaleY are set.
                case MSG_SHOW_POINTS:
                    addPointViews();

                    break;
                case MSG_INVALIDATE:
                    rootView.invalidate();
                    //没有break，继续执行短文显示
                case MSG_SHOW_POPUP://短文显示
                    // Shows only a window that showTextPopup built, anchored to a point view that
                    // is still on the page (a recreated page has new ones).
                    if (anchorView != null && popupWindow != null && anchorView.isAttachedToWindow() && !paused) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        popupWindow.showAsDropDown(anchorView);
                    }
                    // Shown popups are added to the activity's list so any page can dismiss them
                    // in showTextPopup; nothing is added while paused.
                    if (popupWindows != null && !paused) {
                        popupWindows.add(popupWindow);
                    }
                    break;
                case MSG_SHOW_POPUP_ABOVE://短文显示
                    if (anchorView != null && popupWindow != null && anchorView.isAttachedToWindow() && !paused) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // Placed at the area's x and at its y minus 15 dp, so the upward bubble
                        // sits above the area.
                        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, (int) anchorView.getX(),
                                (int) anchorView.getY() - DensityUtil.dip2px(15));
                    }
                    if (popupWindows != null && !paused) {
                        popupWindows.add(popupWindow);
                    }
                    break;
                case MSG_SHOW_PLAY_STATE://加载布局
                    if (playStateView != null && playStateParams != null && !paused) {
                        // Removing the view first keeps addView from receiving a view that still
                        // has a parent, which it rejects.
                        rootView.removeView(playStateView);
                        rootView.addView(playStateView, playStateParams);
                    }
                    break;
                case MSG_PLAY_PAGE:
                    // pendingClickId holds the index from the last tap that survived the delay.
                    playPage(pendingClickId);//单击会播放当前句并显示短文
                    break;
                case MSG_STOP_AUDIO:
                    // Queued by playAudio, so playing and the sentence popup are cleared before
                    // added audio plays.
                    playing = false;
                    stopPlayback();
                    break;
                case MSG_PROGRESS:
                    // arg1 carries the value passed to onProgress.
                    progressBar.setProgress(msg.arg1);
                    break;
                case MSG_REPLAY://移除一页多资源动画
                    if (getActivity() == null) {
                        break;// the reader is closed (its stop reports here): nothing plays after it
                    }

                    // Each finished sentence clears the play state. Mode 1 plays the same sentence
                    // again until replayCount reaches 3, which gives three plays per tap counting
                    // the first. Mode 2 moves to the next index, and any other mode stops.
                    playing = false;
                    stopPlayback();

                    replayCount++;
                    if (BookActivity.playMode == 1) {//循环播放
                        if (replayCount < 3) {
                            playPage(currentAudioIndex);
                        }
                    } else if (BookActivity.playMode == 2) {
                        playPage(currentAudioIndex + 1);//全部播放
                    }
                    if (animatingView != null) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) animatingView.getDrawable();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        animatingView.setImageResource(itemIcons[TYPE_AUDIO]);
                        animatingView = null;
                    }
                    break;
                case MSG_AUDIO_END:
                    // When added audio ends, the animation, progress bar and loading text are
                    // removed.
                    removeAnimImage();
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Offsets for the play-state view, in pixels converted from 30 dp.
     */
    private int offsetX = DensityUtil.dip2px(30);
    private int offsetY = DensityUtil.dip2px(30);


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by this point, so optionsBuilder exists for loadPageImage.
        loadPageImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A sentence of this page still playing ends with the page's view, and so does the chain
        // that would play its next one.
        if (MediaPlayerUtils.isPlayingFor(audioEndListener)) {
            MediaPlayerUtils.stop();
        }
        messageHandler.removeMessages(MSG_REPLAY);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending shows and a pending tap are dropped so nothing appears on a stopped page; the
        // sound is not stopped here.
        messageHandler.removeMessages(MSG_SHOW_POPUP);
        messageHandler.removeMessages(MSG_SHOW_POPUP_ABOVE);
        messageHandler.removeMessages(MSG_SHOW_PLAY_STATE);
        messageHandler.removeMessages(MSG_PLAY_PAGE);
        stopPlayback();
    }

    /**
     * 加载页面图片
     */
    void loadPageImage() {

        // The arguments from newInstance supply the page and the folder; the image path is the
        // folder, File.separator and the page's image name.
        bookPage = (MyBookPage) getArguments().getSerializable("data");
        String image = bookPage.getPageImage();

        bookDir = getArguments().getString(BookActivity.EXTRA_BOOK_DIR);

        final String fullPath = bookDir + File.separator + image;
        // Decodes at the file's own size, which FilePathUtil.getImageSize returns as width then
        // height.
        int[] bounds = FilePathUtil.getImageSize(fullPath);
        final ImageOptions imageOptions = optionsBuilder
                .setSize(bounds[0], bounds[1])
                .build();
        x.image().loadDrawable(fullPath, imageOptions, new Callback.CommonCallback<Drawable>() {
            /** A page image that fails is loaded once more, then left. */
            private boolean retried;

            @Override
            public void onSuccess(Drawable result) {
                showPageImage(result);
            }

            // Scales page coordinates by the view size divided by the image's intrinsic size. The
            // first non-zero view size in each orientation is cached in static fields and used for
            // every later page in that orientation. Example: a view 1080 wide and an image 2160
            // wide give scaleX 0.5.
            public void showPageImage(Drawable drawable) {
                if (drawable != null) {

                    // As a background, the drawable fills the view's bounds, so x and y are scaled
                    // separately below.
                    pageImage.setBackgroundDrawable(drawable);

                    Log.d(logTag, "onSuccess: pageImage=" + pageImage);
                    Log.d(logTag, "onSuccess: result=" + drawable);
                    int imgHeight = drawable.getIntrinsicHeight();
                    int imgWidth = drawable.getIntrinsicWidth();
                    int controlHeight = pageImage.getHeight();
                    int controlWidth = pageImage.getWidth();
                    if (BookActivity.landscape) {
                        if (landscapeHeight == 0) {
                            landscapeHeight = controlHeight;
                        }

                        if (landscapeWidth == 0) {
                            landscapeWidth = controlWidth;
                        }
                        scaleX = (float) landscapeWidth / imgWidth;
                        scaleY = (float) landscapeHeight / imgHeight;

                    } else {
                        if (portraitHeight == 0) {
                            portraitHeight = controlHeight;
                        }

                        if (portraitWidth == 0) {
                            portraitWidth = controlWidth;
                        }
                        scaleX = (float) portraitWidth / imgWidth;
                        scaleY = (float) portraitHeight / imgHeight;
                    }
                    // The area views are added through the handler once the scales are set.
                    messageHandler.sendEmptyMessage(MSG_SHOW_POINTS);
                } else if (!retried) {
                    // A null drawable or an error starts the load once more.
                    retried = true;
                    // Passing this same callback again keeps the retried flag, so a second failure
                    // ends the attempts.
                    x.image().loadDrawable(fullPath, imageOptions, this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.d(logTag, "onError: ");
                // Errors and a null result share the single retry.
                if (!retried) {
                    retried = true;
                    x.image().loadDrawable(fullPath, imageOptions, this);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the shared views and executor from the host, which must be BookActivity, and sizes
        // the icons from the screen width before the superclass builds the layout.
        optionsBuilder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY);
        multiItemStore = MultiItemDao.getInstance();
        BookActivity activity = (BookActivity) getActivity();

        mode = BookActivity.playMode;


        deleteButton = activity.deleteButton;
        arcMenu = activity.arcMenu;
        menuBar = activity.menuBar;
        executor = activity.executor;
        progressBar = activity.progressBar;
        loadingText = activity.loadingText;
        // A tap on the loading text cancels loading: it hides the loading views, stops the player
        // and removes the animation.
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                MediaPlayerUtils.stop();
                removeAnimImage();
            }
        });

        // Icon width is 6/75 of the screen width, and height is 88/68 of the width. Example: a
        // width of 1080 gives 86 and 111. A screen width under 13 gives 0, which is replaced by 30
        // dp.
        itemWidth = MainActivity.screenWidth * 6 / 75;
        if (itemWidth == 0) {
            itemWidth = DensityUtil.dip2px(30);
        }
        itemHeight = itemWidth * 88 / 68;

        return super.onCreateView(inflater, container, savedInstanceState);

    }


    public TextView loadingText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Empty text after trimming adds nothing; the confirm button closes the dialog either way.
     */
    private void showTextDialog() {

        View dialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.book_text_dialog_layout, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.edit_txt);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).setView(dialogView).create();
        dialogView.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {

                    MultiItem item = new MultiItem(BookActivity.bookId, 0, pageIndex, 0, 0, TYPE_TEXT, content);
                    addItemView(item);
                }
                dialog.dismiss();

            }
        });
        dialogView.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showLinkDialog() {


        View dialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.book_link_dialog_layout, null);

        final EditText editText = (EditText) dialogView.findViewById(R.id.edit_txt);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).setView(dialogView).create();
        dialogView.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }


                    MultiItem item = new MultiItem(BookActivity.bookId, 0, pageIndex, 0, 0, TYPE_LINK, url);
                    addItemView(item);
                }
                dialog.dismiss();

            }
        });
        dialogView.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Offers recording through TakeVideo or choosing a stored video; both results return to the
     * activity, with TYPE_VIDEO and REQUEST_LOCAL_VIDEO as the codes.
     */
    public void showVideoDialog() {
        Log.d(logTag, "videoDialog: ");

        View dialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.multi_video, null);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).setView(dialogView).create();

        dialogView.findViewById(R.id.btn_start_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //开启相机
                Intent cameraIntent = new Intent(getActivity(), TakeVideo.class);
                getActivity().startActivityForResult(cameraIntent, TYPE_VIDEO);
            }
        });
        dialogView.findViewById(R.id.btn_local_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //选择本地视频
                Intent localVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                localVideoIntent.setType("video/*");
                localVideoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(localVideoIntent, REQUEST_LOCAL_VIDEO);
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the video chooser layout with relabelled buttons: the camera button starts TakePhoto
     * with TYPE_IMAGE, and the gallery pick uses REQUEST_LOCAL_IMAGE.
     */
    public void showImageDialog() {

        View dialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.multi_video, null);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).setView(dialogView).create();

        Button btnCamera = (Button) dialogView.findViewById(R.id.btn_start_video);
        btnCamera.setText(context.getResources().getString(R.string.start_camera));
        Button localImageButton = (Button) dialogView.findViewById(R.id.btn_local_video);
        localImageButton.setText(context.getResources().getString(R.string.local_pic));
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //开启相机
                Intent cameraIntent = new Intent(getActivity(), TakePhoto.class);
                getActivity().startActivityForResult(cameraIntent, TYPE_IMAGE);
            }
        });
        localImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //选择本地图片
                Intent localVideoIntent = new Intent(Intent.ACTION_PICK);
                // ACTION_PICK on the external images collection lists only images from the media
                // store.
                localVideoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                getActivity().startActivityForResult(localVideoIntent, REQUEST_LOCAL_IMAGE);
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Recording happens in an AudioView dialog, and the result is added as an item when it
     * finishes; choosing a stored file goes through the activity with REQUEST_LOCAL_AUDIO.
     */
    public void showAudioDialog() {

        View dialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.multi_video, null);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).setView(dialogView).create();

        Button btnRecord = (Button) dialogView.findViewById(R.id.btn_start_video);
        btnRecord.setText(context.getResources().getString(R.string.click_audio));
        Button btnLocal = (Button) dialogView.findViewById(R.id.btn_local_video);
        btnLocal.setText(context.getResources().getString(R.string.local_audio));
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String path = StorageUtils.getAppDirPath() + "audio/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file is named by the current time in milliseconds, with no extension, inside
                // the app's audio folder, which is created first if needed.
                final String audioPath = path + System.currentTimeMillis();
                AudioView audioView = new AudioView(context, audioPath);
                audioView.audioDialog();
                audioView.setOnAudioFinishListener(new AudioView.OnAudioFinishListener() {
                    @Override
                    public void onFinish() {
                        MultiItem item = new MultiItem(BookActivity.bookId, 0, pageIndex, 0, 0, TYPE_AUDIO, audioPath);
                        addItemView(item);
                    }
                });

            }
        });
        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //选择本地音频
                Intent localVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                localVideoIntent.setType("audio/*");
                localVideoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(localVideoIntent, REQUEST_LOCAL_AUDIO);
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 录制视频
     */
    private void showFaceVideoDialog() {
        // Creates the faceVideo folder if needed and records to a .3gp file named by the current
        // time in milliseconds.
        String path = StorageUtils.getAppDirPath() + "faceVideo/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String videoPath = path + System.currentTimeMillis() + ".3gp";

        FaceVideoView faceVideoView = new FaceVideoView(context, videoPath);
        faceVideoView.videoDialog(false);
        faceVideoView.setOnVideoFinishListener(new FaceVideoView.OnVideoFinishListener() {
            @Override
            public void onFinish() {

            }
        });
    }

    private void updateDropZone() {
        deleteButton.setVisibility(View.VISIBLE);
        // Stores the button bounds on the screen, as the touch code compares them with raw screen
        // coordinates.
        int[] location = new int[2];
        deleteButton.getLocationOnScreen(location);
        dropLeft = location[0];
        dropTop = location[1];
        dropRight = location[0] + deleteButton.getWidth();
        dropBottom = location[1] + deleteButton.getHeight();
    }


    /**
     * Cached view sizes for the page image in each orientation; they are static, so every page
     * shares them, and 0 means not yet measured.
     */
    public static int portraitHeight;
    public static int portraitWidth;
    public static int landscapeHeight;
    public static int landscapeWidth;

}
