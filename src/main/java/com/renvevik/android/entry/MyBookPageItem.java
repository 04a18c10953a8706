package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * A sentence hotspot of a downloaded page, in the page picture's pixels, with its recording and
 * translation.
 */
public class MyBookPageItem implements Serializable {
    /**
     * Numbers kept as text, as data.json has them; callers parse them. All four are in the page
     * picture's pixels, not the screen's.
     */
    private String pointX;
    private String pointY;
    private String pointW;
    private String pointH;
    private String mp3Url;
    private String chinese;

    public String getPointX() {
        return pointX;
    }

    public String getPointY() {
        return pointY;
    }

    public String getPointW() {
        return pointW;
    }

    public String getPointH() {
        return pointH;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public String getChinese() {
        return chinese;
    }
}
