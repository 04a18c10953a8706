/*
 * Builds a centred column of spinner, message and retry button and hands it to a pull-to-refresh
 * list as its empty view. The three show methods switch which parts are visible and which message
 * is shown: loading shows the spinner, empty shows only the text, and error shows the text with
 * the retry button. No part is hidden at construction, so until a show method runs, all three are
 * visible with no message text.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.renvevik.android.R;

/**
 * The empty view of a list: loading, nothing to show, or an error with a retry button. It shows
 * only while the list has no rows.
 */
public class EmptyLayout {
    private final ProgressBar progress;
    private final TextView message;
    private final Button retry;

    public EmptyLayout(Context context, PullToRefreshAdapterViewBase<?> listView) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        retry = new Button(context);
        retry.setText(R.string.retry);
        layout.addView(progress);
        layout.addView(message);
        layout.addView(retry);
        // From here on the list decides when this layout appears, so the show methods below only
        // change its contents.
        listView.setEmptyView(layout);
    }

    /**
     * This is the caller's retry action. Tapping retry does not switch this view to loading by
     * itself.
     */
    public void setErrorButtonClickListener(View.OnClickListener listener) {
        retry.setOnClickListener(listener);
    }

    public void showLoading() {
        show(true, R.string.loading, false);
    }

    public void showEmpty() {
        show(false, R.string.empty_nodata, false);
    }

    public void showError() {
        show(false, R.string.empty_error, true);
    }

    /**
     * text is a string resource id. Each state sets the visibility of both the spinner and the
     * button, so the order of earlier calls does not matter.
     */
    private void show(boolean loading, int text, boolean error) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        message.setText(text);
        retry.setVisibility(error ? View.VISIBLE : View.GONE);
    }
}
