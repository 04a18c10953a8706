package com.renvevik.android.adgallery.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renvevik.android.activity.WelComeActivity;
import com.renvevik.android.entry.AdContent;

import org.xutils.x;

/**
 * One banner page: the ad's image, relative to the image base of the last ad reply.
 */
public class BannerHolder {
    private ImageView imageView;

    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public void update(Context context, int position, AdContent data) {
        // Reads the static base when the page is bound, so a page uses the base of the latest ad
        // reply. createView must run first, because it sets imageView.
        x.image().bind(imageView, WelComeActivity.imageBaseUrl + data.getADV_IMAGE());
    }
}
