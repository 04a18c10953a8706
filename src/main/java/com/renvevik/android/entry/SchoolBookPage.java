/*
 * Pairs an int page ID with an image string and prints both in toString. For PAGE_ID 3 and
 * PAGE_IMAGE "p3.jpg" it gives SchoolBookPage{PAGE_ID=3, PAGE_IMAGE='p3.jpg'}, and an unset image
 * prints as 'null'.
 */
package com.renvevik.android.entry;

/**
 * ClassName:SchoolBookPage 页面实体类
 */
public class SchoolBookPage {
    /**
     * 页码
     */
    private int PAGE_ID;
    /**
     * 图片地址
     */
    private String PAGE_IMAGE;

    public int getPAGE_ID() {
        return PAGE_ID;
    }

    public void setPAGE_ID(int PAGE_ID) {
        this.PAGE_ID = PAGE_ID;
    }

    public String getPAGE_IMAGE() {
        return PAGE_IMAGE;
    }

    public void setPAGE_IMAGE(String PAGE_IMAGE) {
        this.PAGE_IMAGE = PAGE_IMAGE;
    }

    @Override
    public String toString() {
        return "SchoolBookPage{" +
                "PAGE_ID=" + PAGE_ID +
                ", PAGE_IMAGE='" + PAGE_IMAGE + '\'' +
                '}';
    }
}
