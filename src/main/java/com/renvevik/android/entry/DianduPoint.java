/*
 * Holds one point record of two strings, six ints and four doubles, with an ordering on P_Y only.
 * Apart from compareTo, every method is a plain get or set with no checks.
 */
package com.renvevik.android.entry;

import android.support.annotation.NonNull;

public class DianduPoint implements Comparable<DianduPoint>{

    private String P_MP3;//音频
    private String P_CHINESE;//中文
    private int THIRD_BOOK_ID;//书籍id
    private int PAGE_ID;//页面id
    private int P_ID;//P_id
    /**
     * The four doubles are stored as given; nothing here checks their range or that P_W and P_H
     * are non-negative.
     */
    private double P_X;//横坐标
    private double P_Y;//纵坐标
    private double P_W;//宽度
    private double P_H;//高度
    private int X_TYPE;
    private int X_EXT_ID;
    private int USER_ID;

    public String getP_MP3() {
        return P_MP3;
    }

    public void setP_MP3(String P_MP3) {
        this.P_MP3 = P_MP3;
    }

    public String getP_CHINESE() {
        return P_CHINESE;
    }

    public void setP_CHINESE(String P_CHINESE) {
        this.P_CHINESE = P_CHINESE;
    }

    public int getTHIRD_BOOK_ID() {
        return THIRD_BOOK_ID;
    }

    public void setTHIRD_BOOK_ID(int THIRD_BOOK_ID) {
        this.THIRD_BOOK_ID = THIRD_BOOK_ID;
    }

    public int getPAGE_ID() {
        return PAGE_ID;
    }

    public void setPAGE_ID(int PAGE_ID) {
        this.PAGE_ID = PAGE_ID;
    }

    public int getP_ID() {
        return P_ID;
    }

    public void setP_ID(int P_ID) {
        this.P_ID = P_ID;
    }

    public double getP_X() {
        return P_X;
    }

    public void setP_X(double P_X) {
        this.P_X = P_X;
    }

    public double getP_Y() {
        return P_Y;
    }

    public void setP_Y(double P_Y) {
        this.P_Y = P_Y;
    }

    public double getP_W() {
        return P_W;
    }

    public void setP_W(double P_W) {
        this.P_W = P_W;
    }

    public double getP_H() {
        return P_H;
    }

    public void setP_H(double P_H) {
        this.P_H = P_H;
    }

    public int getX_TYPE() {
        return X_TYPE;
    }

    public void setX_TYPE(int X_TYPE) {
        this.X_TYPE = X_TYPE;
    }

    public int getX_EXT_ID() {
        return X_EXT_ID;
    }

    public void setX_EXT_ID(int X_EXT_ID) {
        this.X_EXT_ID = X_EXT_ID;
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    // Orders points by their vertical position
    @Override
    public int compareTo(@NonNull DianduPoint o) {
        // Returns 0 on equal P_Y, 1 when this point's P_Y is larger and -1 otherwise, so P_Y 0.2
        // against 0.5 gives -1 and that point sorts first. Other fields are ignored, so two points
        // with the same P_Y but different P_X compare as equal, and a stable sort such as
        // Collections.sort keeps their existing order.
        return this.P_Y==o.P_Y?0:this.P_Y>o.P_Y?1:-1;
    }
}
