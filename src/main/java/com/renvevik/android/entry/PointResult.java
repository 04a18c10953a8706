/*
 * Holds one point record of five ints, four doubles and a time string, each field with a plain get
 * and set pair. It shares PAGE_ID, P_ID, the four position and size doubles, X_TYPE, X_EXT_ID and
 * USER_ID with DianduPoint but lacks that class's two strings and book id, and it adds
 * P_CREATE_TIME. It does not implement Comparable, so a list of these has no natural order to sort
 * by.
 */
package com.renvevik.android.entry;

public class PointResult {
    private int PAGE_ID;
    private int P_ID;
    private double P_X;
    private double P_Y;
    private double P_W;
    private double P_H;
    private int X_TYPE;
    private int X_EXT_ID;
    private int USER_ID;
    /**
     * P_CREATE_TIME is kept as a String, so no date parsing or checking happens here.
     */
    private String P_CREATE_TIME;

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

    public String getP_CREATE_TIME() {
        return P_CREATE_TIME;
    }

    public void setP_CREATE_TIME(String P_CREATE_TIME) {
        this.P_CREATE_TIME = P_CREATE_TIME;
    }


}
