package com.renvevik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A main button that opens and closes a row of item buttons (its other children in the layout);
 * a tap on an item closes the menu and reports the item's position, from 0.
 */
public class ArcMenu extends LinearLayout {

    public interface OnMenuItemClickListener {
        void onClick(View view, int pos);
    }

    private boolean open;
    private OnMenuItemClickListener listener;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is the main button. Children 1 and on are items, reported as positions from 0.
        // Only children present at inflation get these listeners.
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
            }
        });
        for (int i = 1; i < getChildCount(); i++) {
            final int pos = i - 1;
            View item = getChildAt(i);
            // Items start hidden to match open being false.
            item.setVisibility(GONE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the listener runs, so the listener sees isOpen() as
                    // false.
                    clickMenu();
                    if (listener != null) listener.onClick(v, pos);
                }
            });
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /** Opens the menu, or closes it. */
    public void clickMenu() {
        open = !open;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
    }
}
