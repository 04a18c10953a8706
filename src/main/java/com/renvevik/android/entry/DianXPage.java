/*
 * Holds one page as an int id and an image string, with accessors and a text form.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * Both fields are an int and a String, so the whole object goes through Java serialization without
 * extra handling.
 */
public class DianXPage implements Serializable{
    private int PAGE_ID;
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
        return "DianXPage{" +
                "PAGE_ID=" + PAGE_ID +
                ", PAGE_IMAGE='" + PAGE_IMAGE + '\'' +
                '}';
    }
}
