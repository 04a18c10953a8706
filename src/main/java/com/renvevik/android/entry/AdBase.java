package com.renvevik.android.entry;

import java.util.List;

/**
 * The advertisement reply: the address the ad images are relative to, and the ads.
 */
public class AdBase extends ErrorCode {
    /**
     * The ads' image paths are relative to this base. Nothing here sets either field.
     */
    private String imageBase;
    private List<AdContent> ads;

    public String getImageBase() {
        return imageBase;
    }

    public List<AdContent> getAds() {
        return ads;
    }
}
