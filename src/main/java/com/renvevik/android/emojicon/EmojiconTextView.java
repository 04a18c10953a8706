package com.renvevik.android.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for user text; the platform's fonts draw its emoji.
 */
public class EmojiconTextView extends TextView {

    /**
     * Adds nothing to TextView: same constructors, same drawing.
     */
    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
