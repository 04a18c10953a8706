/*
 * A centred spinner and message text that cover content while it loads. showLoading picks the
 * state. A tap on the message switches back to the spinner and asks the reload listener to load
 * again.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevik.android.R;

/**
 * Covers a page while its content loads: a spinner (0), or a message to tap and load again after
 * an error (1) or without a network (2).
 */
public class LoadingView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView messageText;
    private OnReloadLinstener reloadListener;

    /**
     * Called after the tap has already switched the view back to the spinner.
     */
    public interface OnReloadLinstener {
        void onReload();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageText = new TextView(context);
        addView(progressBar);
        addView(messageText);
        messageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the message stays up.
                if (reloadListener != null) {
                    showLoading(0);
                    reloadListener.onReload();
                }
            }
        });
    }

    public void setOnReloadLinstener(OnReloadLinstener listener) {
        this.reloadListener = listener;
    }

    /**
     * State 0 shows only the spinner, and any other value shows only the message. The message is
     * the load-error text for 1 and the no-network text for every other value, including 2. The
     * text is set even in state 0, where it stays hidden.
     */
    public void showLoading(int state) {
        progressBar.setVisibility(state == 0 ? VISIBLE : GONE);
        messageText.setVisibility(state == 0 ? GONE : VISIBLE);
        messageText.setText(state == 1 ? R.string.load_error : R.string.no_network);
    }
}
