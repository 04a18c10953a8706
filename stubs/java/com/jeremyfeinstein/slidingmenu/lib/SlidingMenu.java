/*
 * Stand-in for SlidingMenu (not served at all): the activity's content and a menu panel beside
 * it; showMenu() shows the panel over the left part of the content, showContent() hides it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private int behindOffset;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    /**
     * Ignored here, so no swipe opens the menu; in SlidingMenu, full-screen mode lets a swipe
     * anywhere open it.
     */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Puts the activity's content inside this view, with the menu panel above it. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = activity.findViewById(android.R.id.content);
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        LayoutParams params = new LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset,
                LayoutParams.MATCH_PARENT);
        addView(menu, params);
        menu.setVisibility(GONE);
    }

    public void addIgnoredView(View view) {
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        menu.setVisibility(VISIBLE);
    }

    public void showContent() {
        menu.setVisibility(GONE);
    }
}
