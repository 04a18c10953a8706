/*
 * A banner view: a ViewPager fills the layout and a row of indicator dots sits at its bottom
 * centre. setPages stores the ads and installs an adapter that builds each page with a
 * BannerHolder from the HolderCreator. setPageIndicator makes one dot per stored ad, so it gives
 * no dots if called before setPages. startTurning posts a runnable that advances one page per
 * interval and wraps to the first page. stopTurning, or detaching from the window, ends the loop.
 */
package com.renvevik.android.adgallery.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvevik.android.entry.AdContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of ads that turns its pages by itself.
 */
public class ConvenientBanner extends RelativeLayout {

    /**
     * The only constant; setPageTransformer ignores its argument.
     */
    public enum PageTransformer {
        DefaultTransformer
    }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private int[] indicatorIds;
    private final List<AdContent> pages = new ArrayList<>();
    private HolderCreator creator;
    private long interval;
    /**
     * turnTask checks this flag, so a run already posted stops reposting itself after stopTurning.
     */
    private boolean turning;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Needs at least two pages, and with fewer the task ends without reposting. With 3
            // pages shown at item 2, (2 + 1) % 3 = 0 goes back to the first page.
            if (turning && pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
                // Reposts itself, so the loop continues until turning is cleared or the callback
                // is removed.
                postDelayed(this, interval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(indicator, params);
        // The dots follow every page selection, whether by swipe or by the timer.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    /** One dot a page: the first image for the others, the second for the page shown. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        // Dots are rebuilt from the current number of pages on each call.
        indicator.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            indicator.addView(new ImageView(getContext()));
        }
        // Marks the current page at once, without waiting for a page change.
        showIndicator(viewPager.getCurrentItem());
        return this;
    }

    private void showIndicator(int position) {
        // Until ids are set, the loop guard skips every dot.
        for (int i = 0; indicatorIds != null && i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    /**
     * A new adapter is made on each call. The creator stored here is used later by
     * instantiateItem.
     */
    public ConvenientBanner setPages(HolderCreator creator, List<AdContent> data) {
        this.creator = creator;
        pages.clear();
        pages.addAll(data);
        viewPager.setAdapter(new BannerAdapter());
        return this;
    }

    /** Only the default (sliding) transition exists. */
    public ConvenientBanner setPageTransformer(PageTransformer transformer) {
        return this;
    }

    public void startTurning(long interval) {
        // Any earlier post is removed, so repeated calls never run two loops at once.
        removeCallbacks(turnTask);
        this.interval = interval;
        turning = true;
        postDelayed(turnTask, interval);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped here so the task isn't posted again after the view leaves the window.
        turning = false;
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every instantiation makes a new holder and view; destroyItem removes the view again.
            BannerHolder holder = (BannerHolder) creator.createHolder();
            View view = holder.createView(container.getContext());
            holder.update(container.getContext(), position, pages.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
