/*
 * Turns a list of strings into tappable text views and places them left to right, starting a new
 * row when the next tag would pass the width. onMeasure and onLayout apply the same wrapping rule
 * to the children in order, so the rows that are measured are the rows that are laid out.
 * Measuring fixes each tag's size, and layout only places it. A tap reports the tag's index in the
 * list last passed to setTags.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags laid out in rows, each as wide as its text; a tap on one tells its position.
 */
public class TagCloudView extends ViewGroup {
    private OnTagClickListener tagClickListener;

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        // Old tags are removed first, so each call replaces the whole set.
        removeAllViews();
        // 8dp of padding on the sides and 4dp at top and bottom; at density 2 that is 16 and 8
        // pixels.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setPadding(padding, padding / 2, padding, padding / 2);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(position);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A tag may be at most the full width, and as tall as its text needs.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // A tag that does not fit starts a new row unless it is first in its row, so a tag
            // wider than the row gets a row of its own. With width 300 and tags 120, 120 and 100,
            // x is 240 after two tags; 240 + 100 > 300, so the third tag starts the second row at
            // x 0.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the rows above plus the tallest tag of the last row, which is 0 with no
        // tags. The width is always the full width offered.
        setMeasuredDimension(width, y + rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are broken against the width this view was given, using the same rule as onMeasure.
        int width = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Positions are relative to this view, and tags have no spacing between them beyond
            // their own padding.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
