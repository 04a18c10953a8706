/*
 * An image view that also carries the data of one page icon: its type, id, position and link, the
 * item it stands for, and the download ring, inner image and layout it works with. The class only
 * stores these values. Callers set them and read back the public ring field and the item.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.renvevik.android.entry.MultiItem;

/**
 * An icon on a book page: a page extra (with its download ring) or one of the user's notes.
 */
public class MultiView extends ImageView {
    /**
     * Public so callers can reach the ring directly; setCircleProgress writes the same field.
     */
    public DonutProgress circleProgress;
    private ImageView imageView;
    private RelativeLayout layout;
    private int type;
    private int pid;
    private double px;
    private double py;
    private String url;
    /**
     * The item this icon stands for, and the only value here with a getter.
     */
    private MultiItem item;

    public MultiView(Context context) {
        super(context);
    }

    public void setCircleProgress(DonutProgress circleProgress) {
        this.circleProgress = circleProgress;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPx(double px) {
        this.px = px;
    }

    public void setPy(double py) {
        this.py = py;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MultiItem getItem() {
        return item;
    }

    public void setItem(MultiItem item) {
        this.item = item;
    }
}
