/*
 * Stand-in for PullToRefresh's base view (the changed copy the app used can't be had): a vertical
 * frame around a scrolling view. Dragging down from its start or up from its end past a threshold
 * and letting go asks the listener to refresh or to load more; a line shows the refreshing label
 * until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH}

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Hears a pull let go: 0 after a pull down (the page above may show), 1 after a pull up. */
    public interface OnAnimListener {
        void onAnim(int delayTime);
    }

    private static final int THRESHOLD_DP = 60;

    protected final T refreshableView;
    private final Labels startLabels;
    private final Labels endLabels;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private OnAnimListener animListener;
    private float downY;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("ptrMode".equals(attrs.getAttributeName(i))) {
                // The attribute's value is used as an index into Mode, so 0 to 3 line up with the
                // library's disabled, pullFromStart, pullFromEnd and both; the library also reads
                // its other ptr attributes, which are ignored here.
                mode = Mode.values()[attrs.getAttributeIntValue(i, 1)];
            }
        }
        startLabels = new Labels(context);
        endLabels = new Labels(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(startLabels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(endLabels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the scrolling view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the scrolling view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void setOnAnimListener(OnAnimListener listener) {
        this.animListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) startLabels.lastUpdated = label;
                if (includeEnd) endLabels.lastUpdated = label;
            }

            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) startLabels.pull = label;
                if (includeEnd) endLabels.pull = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) startLabels.refreshing = label;
                if (includeEnd) endLabels.refreshing = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) startLabels.release = label;
                if (includeEnd) endLabels.release = label;
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        startLabels.setVisibility(GONE);
        endLabels.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && pullFor(event.getY() - downY) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return true;
        }
        Labels labels = pullFor(event.getY() - downY);
        if (labels == null) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The content stays in place and only this text line appears; the library's view
            // slides its header in with the finger, with an arrow and, once it is set, the
            // last-updated text under the label.
            labels.setVisibility(VISIBLE);
            labels.setText(Math.abs(event.getY() - downY) > threshold() ? labels.release : labels.pull);
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) > threshold()) {
            refreshing = true;
            labels.setText(labels.refreshing);
            if (animListener != null) {
                animListener.onAnim(labels == startLabels ? 0 : 1);
            }
            if (listener != null) {
                if (labels == startLabels) listener.onPullDownToRefresh(this);
                else listener.onPullUpToRefresh(this);
            }
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            labels.setVisibility(GONE);
        }
        return true;
    }

    private Labels pullFor(float dy) {
        if (refreshing) return null;
        boolean start = mode == Mode.BOTH || mode == Mode.PULL_FROM_START;
        boolean end = mode == Mode.BOTH || mode == Mode.PULL_FROM_END;
        if (dy > 0 && start && isReadyForPullStart()) return startLabels;
        if (dy < 0 && end && isReadyForPullEnd()) return endLabels;
        return null;
    }

    private float threshold() {
        return THRESHOLD_DP * getResources().getDisplayMetrics().density;
    }

    private static class Labels extends TextView {
        /**
         * The labels start empty, so a pull shows a blank line until they are set; the library
         * falls back to its own pull, release and refreshing strings.
         */
        CharSequence pull = "", refreshing = "", release = "", lastUpdated = "";

        Labels(Context context) {
            super(context);
            setGravity(android.view.Gravity.CENTER);
            setVisibility(GONE);
        }
    }
}
