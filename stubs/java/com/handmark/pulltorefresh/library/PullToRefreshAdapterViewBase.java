/*
 * Stand-in for PullToRefresh's base of list and grid views: adapter, clicks and empty view pass
 * on to the list; it is at its start or end when the first or last item shows whole.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) refreshableView).setAdapter(adapter);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    /** The view shown in the list's place while the list has no rows. */
    public final void setEmptyView(View emptyView) {
        // A null view, or one that already has a parent, throws here; the library accepts null and
        // detaches the view first.
        addView(emptyView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        refreshableView.setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getChildCount() == 0
                || (refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = refreshableView.getCount();
        int last = refreshableView.getLastVisiblePosition();
        return count == 0 || (last == count - 1 && refreshableView.getChildAt(refreshableView.getChildCount() - 1)
                .getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom());
    }
}
