package com.renvevik.android.adgallery.ui;

/**
 * Makes the holder of each banner page.
 */
public abstract class HolderCreator {

    /**
     * Delegates to newHolder, which subclasses may override to supply the holder.
     */
    public Object createHolder() {
        return newHolder();
    }

    public BannerHolder newHolder() {
        return new BannerHolder();
    }
}
