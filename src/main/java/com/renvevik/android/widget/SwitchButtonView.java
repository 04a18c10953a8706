package com.renvevik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch of the reader's bar.
 */
public class SwitchButtonView extends View {

    /**
     * Adds nothing to View. This is only the constructor used when inflating from a layout.
     */
    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
