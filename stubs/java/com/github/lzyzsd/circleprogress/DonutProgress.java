/*
 * Stand-in for CircleProgress's DonutProgress (the changed copy the app used, with setText, can't
 * be had): a drawn ring filled to the progress, with a text in its middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String text = "";

    /**
     * The attributes reach only View, so ring colours, stroke width and text size stay fixed; the
     * library's DonutProgress takes them from its donut_ styled attributes.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6);
        label.setTextAlign(Paint.Align.CENTER);
        label.setColor(Color.DKGRAY);
        label.setTextSize(24);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextSize(float size) {
        label.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ring.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, ring);
        ring.setColor(Color.rgb(0xE5, 0x41, 0x3C));
        canvas.drawArc(bounds, -90, progress * 3.6f, false, ring);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (label.ascent() + label.descent()) / 2, label);
    }
}
