/*
 * Stand-in for PullToRefresh's list view (the changed copy the app used can't be had).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelection(int position) {
        refreshableView.setSelection(position);
    }

    /** Scrolls the list smoothly until the row at this position shows. */
    public void smoothScrollTo(int position) {
        refreshableView.smoothScrollToPosition(position);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Layout attributes are not passed to this list, unlike the library's list, which takes
        // them.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }
}
