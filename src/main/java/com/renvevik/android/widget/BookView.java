/*
 * Shows a book cover that, when tapped, plays an opening animation in a full-screen window overlay
 * and then opens the downloaded book in a reader activity. A click checks the download state and
 * the files on disk, then startOpenBookAnimation copies the cover into views in a WindowManager
 * window and startIndividualAnim runs property animators on them. The view counts their ends in
 * onAnimationEnd and, once all have ended, marks itself open and calls the listener or
 * startActivity. startCloseBookAnimation runs the reverse animators, and the overlay is removed
 * when they end or while the static BOOKCLOSE flag is set.
 */
package com.renvevik.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.renvevik.android.R;
import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.reader.Read;
import com.renvevik.android.utils.FileUtils2;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BookView extends RelativeLayout implements Animator.AnimatorListener {
    /**
     * Holds the BookView most recently opened by a click.
     */
    public static BookView sOpenedBookView;

    private static final String TAG = "BookView";
    /**
     * Public and mutable; a value of zero or less makes startCloseBookAnimation remove the overlay
     * at once instead of animating.
     */
    public static int CLOSE_ANIMATION_DURATION = 800;
    private static final int OPEN_ANIMATION_DURATION = 700;
    // 父控件
    private static GridView mGridParent = null;
    private static ListView mListParent = null;
    //关闭动画是否完成
    public static boolean BOOKCLOSE = false;
    private Context mContext;
    /**
     * Window coordinates of this view's top-left corner, filled by getLocationInWindow and used as
     * the start translation so the overlay copies begin exactly over the cover.
     */
    private int[] mLocation = new int[2];
    private ImageView mCover = null;
    private AtomicBoolean mIsOpen = new AtomicBoolean(false);
    /**
     * Counts ended animators: incremented while opening and decremented while closing.
     */
    private AtomicInteger mAnimationCount = new AtomicInteger(0);
    private FrameLayout mWmRootView;
    /**
     * Final translation of the overlay views; X is moved left to centre an image wider than the
     * screen, and Y stays 0.
     */
    private float mOpenBookEndBgX = 0;
    private float mOpenBookEndBgY = 0;
    private float mBgScaleX;
    private float mBgScaleY;
    private float mCoverScaleX;
    private float mCoverScaleY;

    /**
     * Number of animators started by the current open or close run; reset to 0 before each run and
     * compared with mAnimationCount.
     */
    private int mTotalOpenBookAnim;
    private WindowManager mWindowManager;
    private ImageView mAnimBackground;
    private ImageView mAnimCover;
    private ImageView mLoadingIcon;
    private OpenBookAnimEndListener mOpenBookAnimEndListener;
    private DownloadInfo mDownloadInfo;
    private DownloadManager downloadManager;

    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Only this constructor sets mWindowManager; the other two reach it through this(...).
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        initListener();
    }

    public BookView(Context context) {
        // Chains to the three-argument constructor, which already calls initListener, so the
        // repeated call replaces the click listener with an equal one.
        this(context, null);
        mContext = context;
        initListener();
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initListener();
    }

    private void initListener() {
        this.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens only while this view is closed and the shared
                                        // BOOKCLOSE flag is true; clearing the flag once the
                                        // animation starts makes clicks on every BookView do
                                        // nothing until the flag is set true again.
                                        if (!mIsOpen.get() && BOOKCLOSE) {
                                            sOpenedBookView = BookView.this;
                                            downloadManager = DownloadManager.getInstance();
                                            // mDownloadInfo must be set through setDownLoadInfo
                                            // before the first click; the save path is checked
                                            // both as a book file and as a directory with the
                                            // _suny100 suffix.
                                            String savePath = mDownloadInfo.getFileSavePath();
                                            File file = new File(savePath + "_suny100");
                                            File bookFile = new File(savePath);
                                            // A click on a book whose download has not finished
                                            // does nothing; a finished download with neither the
                                            // file nor the directory on disk is downloaded again
                                            // instead of opened.
                                            if (mDownloadInfo.getState().value() == DownloadState.FINISHED.value()) {
                                                if ((file.exists() && file.isDirectory()) || bookFile.exists()) {
                                                    startOpenBookAnimation();
                                                    BOOKCLOSE = false;
                                                } else {
                                                    downloadManager.download(mContext, downloadManager, mDownloadInfo);

                                                }
                                            }
                                        }
                                    }
                                }
        );
    }

    public synchronized void startOpenBookAnimation() {
        startOpenBookAnimation(null, getParent());
    }


    @SuppressLint("NewApi")
    public synchronized void startOpenBookAnimation(OpenBookAnimEndListener listener, final ViewParent parent) {
        mOpenBookAnimEndListener = listener;
        if (mIsOpen.get()) {
            return;
        }
        // Needs a child ImageView with id book_image; without it no overlay is shown and the view
        // never becomes open.
        mCover = (ImageView) findViewById(R.id.book_image);
        if (mCover != null) {
            mWmRootView = new FrameLayout(mContext);
            getLocationInWindow(mLocation);
            // The overlay is a separate window filling the screen, so the copies can grow beyond
            // the bounds of this view's parent.
            mWindowManager.addView(mWmRootView, getDefaultWindowParams());
            mAnimCover = new ImageView(mContext);
            mAnimCover.setScaleType(mCover.getScaleType());
            mAnimCover.setImageDrawable(mCover.getDrawable());
            mAnimBackground = new ImageView(mContext);
            mAnimBackground.setScaleType(mCover.getScaleType());
            mAnimBackground.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mLoadingIcon = new ImageView(mContext);
            mLoadingIcon.setBackgroundResource(R.drawable.book_defual_loading);
            mLoadingIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconLayoutParams.gravity = Gravity.CENTER;

            // Both copies take the cover's layout size, so at scale 1 and translation mLocation
            // they sit exactly over the original.
            ViewGroup.LayoutParams params = mCover.getLayoutParams();
            mWmRootView.addView(mAnimBackground, params);
            mWmRootView.addView(mAnimCover, params);
            mWmRootView.addView(mLoadingIcon, iconLayoutParams);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            float bgScaleX = widthPixels / (float) mCover.getWidth();
            float bgScaleY = heightPixels / (float) mCover.getHeight();
            // Example: a 1080x1920 screen and a 200x300 cover give bgScaleX 5.4 and bgScaleY 6.4,
            // so scale is 6.4 and the background covers the whole screen at 1280x1920; the cover's
            // X scale is 6.4/3, about 2.13.
            float scale = Math.max(bgScaleX, bgScaleY);
            mBgScaleX = scale;
            mBgScaleY = scale;
            mCoverScaleX = scale / 3;
            mCoverScaleY = scale;
            // When the height ratio is larger the scaled image is wider than the screen and is
            // shifted left to centre it: (1080 - 6.4*200)/2 = -100. Otherwise the field keeps its
            // earlier value, 0 at first.
            if (bgScaleX < bgScaleY) {
                mOpenBookEndBgX = (widthPixels - (bgScaleY * mCover.getWidth())) / 2;
            }

            startFlipCoverAnimation();
        }
    }

    private void startFlipCoverAnimation() {
        // Pivots at the top-left corner make translation place that corner and make scaling grow
        // right and down, so the cover turns about its left edge.
        ViewHelper.setPivotX(mAnimBackground, 0f);
        ViewHelper.setPivotY(mAnimBackground, 0f);
        ViewHelper.setPivotX(mAnimCover, 0f);
        ViewHelper.setPivotY(mAnimCover, 0f);
        mTotalOpenBookAnim = 0;
        // 持续时间700ms的loading图标动画
        startIndividualAnim(mLoadingIcon, "scaleX", 0, 1, true);
        startIndividualAnim(mLoadingIcon, "scaleY", 0, 1, true);
        // 封面飞动并展开
        startIndividualAnim(mAnimBackground, "translationX", mLocation[0], mOpenBookEndBgX, true);
        startIndividualAnim(mAnimBackground, "translationY", mLocation[1], mOpenBookEndBgY, true);
        startIndividualAnim(mAnimBackground, "scaleX", 1, mBgScaleX, true);
        startIndividualAnim(mAnimBackground, "scaleY", 1, mBgScaleY, true);

        startIndividualAnim(mAnimCover, "translationX", mLocation[0], mOpenBookEndBgX, true);
        startIndividualAnim(mAnimCover, "translationY", mLocation[1], mOpenBookEndBgY, true);
        startIndividualAnim(mAnimCover, "scaleX", 1, mCoverScaleX, true);
        startIndividualAnim(mAnimCover, "scaleY", 1, mCoverScaleY, true);
        // Rotating to -200 degrees turns the cover past 180 degrees, leaving its back toward the
        // viewer.
        startIndividualAnim(mAnimCover, "rotationY", 0, -200, true);
    }

    private WindowManager.LayoutParams getDefaultWindowParams() {
        return new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, // 宽高
                0, 0, // 坐标
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, // 窗口类型
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, // 不限制布局范围
                PixelFormat.RGBA_8888);
    }

    public synchronized void startCloseBookAnimation() {
        Log.d("BookAnimation", "startCloseBookAnimation: ");
        // Only an open view closes; a call after removeWindowView has cleared the flag returns
        // here.
        if (!mIsOpen.get()) {
            return;
        }
        if (mLoadingIcon != null) {
            mLoadingIcon.setVisibility(View.GONE);
        }
        // The close run starts nine animators, the open run's eleven minus the two loading-icon
        // ones, each going from its open end value back to its start value.
        if (CLOSE_ANIMATION_DURATION > 0) {
            mTotalOpenBookAnim = 0;
            startIndividualAnim(mAnimBackground, "translationX", mOpenBookEndBgX, mLocation[0], false);
            startIndividualAnim(mAnimBackground, "translationY", mOpenBookEndBgY, mLocation[1], false);
            startIndividualAnim(mAnimBackground, "scaleX", mBgScaleX, 1, false);
            startIndividualAnim(mAnimBackground, "scaleY", mBgScaleY, 1, false);

            startIndividualAnim(mAnimCover, "translationX", mOpenBookEndBgX, mLocation[0], false);
            startIndividualAnim(mAnimCover, "translationY", mOpenBookEndBgY, mLocation[1], false);
            startIndividualAnim(mAnimCover, "scaleX", mCoverScaleX, 1, false);
            startIndividualAnim(mAnimCover, "scaleY", mCoverScaleY, 1, false);
            startIndividualAnim(mAnimCover, "rotationY", -200, 0, false);
        } else {
            removeWindowView();
        }
    }

    private void startIndividualAnim(View view, String property, float startValue, float endValue, boolean isOpen) {
        // Each call counts one more animator in the current run and registers this view as its
        // listener, so every end reaches onAnimationEnd.
        mTotalOpenBookAnim += 1;
        System.out.println("property=" + property + "    endValue=" + endValue);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, startValue, endValue).setDuration(
                isOpen ? OPEN_ANIMATION_DURATION : CLOSE_ANIMATION_DURATION);
        animator.addListener(this);
        animator.start();
    }

    /**
     * Returns the live AtomicBoolean object, so callers see later changes and can also set it.
     */
    public AtomicBoolean isOpen() {
        return mIsOpen;
    }

    public void hideLoadingView() {
        if (mLoadingIcon != null) {
            mLoadingIcon.setVisibility(View.GONE);
        }
    }

    public void removeWindowView() {
        // Clearing the flag lets a later click open the book again, and nulling the root makes
        // repeated calls skip removeView.
        mIsOpen.set(false);
        if (mWmRootView != null) {
            Log.d(TAG, "removeWindowView: mWindowManager.removeView(mWmRootView);");
            mWindowManager.removeView(mWmRootView);
            mWmRootView = null;
        }
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        // While BOOKCLOSE is set, every animator end calls removeWindowView; the null check there
        // makes the ends after the first do nothing more.
        if (BOOKCLOSE) {
            removeWindowView();
        } else if (!mIsOpen.get()) {
            int count = mAnimationCount.incrementAndGet();
            // The opening completes only when the count reaches the number of animators started,
            // 11 for an open run.
            if (count >= mTotalOpenBookAnim) {
                mIsOpen.set(true);
                if (mOpenBookAnimEndListener != null) {
                    mOpenBookAnimEndListener.onOpenBookAnimEnd();
                } else {
                    startActivity();
                }
            }
        } else {
            // During closing the count runs down from its value after opening, and the overlay is
            // removed once it is zero or below.
            int count = mAnimationCount.decrementAndGet();
            if (count <= 0) {
                removeWindowView();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationStart(Animator arg0) {
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    public interface OpenBookAnimEndListener {
        void onOpenBookAnimEnd();
    }

    public void setDownLoadInfo(DownloadInfo info) {
        mDownloadInfo = info;
    }

    /**
     * Called when the opening ends with no listener set; requires mDownloadInfo.
     */
    private void startActivity() {
        Intent intent = new Intent();
        Log.d(TAG, "startActivity: mDownloadInfo.getBookType()" + mDownloadInfo.getBookType());
        // Type 5 books open in Read using the unpacked "_suny100" directory. If it is missing a
        // download starts that unpacks it again, and Read says the text is missing till then.
        if (mDownloadInfo.getBookType() == 5) {
            intent.setClass(mContext, Read.class);
            String filePath = FileUtils2.getBookFilePath(mDownloadInfo.getFileSavePath() + "_suny100");
            File file = new File(filePath);
            intent.putExtra("title", mDownloadInfo.getBookName());
            intent.putExtra("path", filePath);
            if (!file.exists()) {
                downloadManager = DownloadManager.getInstance();
                downloadManager.download(mContext, downloadManager, mDownloadInfo);
            }

        } else {
            // Other book types open in BookActivity with the save path and the type number.
            intent.putExtra(BookActivity.EXTRA_BOOK_PATH, mDownloadInfo.getFileSavePath());
            intent.putExtra(BookActivity.EXTRA_BOOK_TYPE, mDownloadInfo.getBookType());
            intent.setClass(mContext, BookActivity.class);
        }

        // mContext must be an Activity, since the next line casts it to apply the fade transition.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
