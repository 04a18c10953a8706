/*
 * Holds three int ids, four doubles and two Strings, filled only through the empty constructor and
 * per-field setters. Ints default to 0, doubles to 0.0 and Strings to null, so an unset value
 * cannot be told apart from a real zero.
 */
package com.renvevik.android.entry;

public class CustomPoints {
    private int P_ID;
    private int PAGE_ID;
    private int THIRD_BOOK_ID;
    /**
     * P_X, P_Y, P_W and P_H are doubles, so fractional values are kept without rounding, and their
     * setters store each argument as given, with no range check.
     */
    private double P_X;
    private double P_Y;
    private double P_W;
    private double P_H;
    private String P_MP3;
    private String P_CHINESE;

    public CustomPoints() {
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

    /**
     * This and the other P_ setters assign without this, because the parameter's lowercase first
     * letter keeps it from shadowing the field.
     */
    public void setP_ID(int p_ID) {
        P_ID = p_ID;
    }

    public double getP_X() {
        return P_X;
    }

    public void setP_X(double p_X) {
        P_X = p_X;
    }

    public double getP_Y() {
        return P_Y;
    }

    public void setP_Y(double p_Y) {
        P_Y = p_Y;
    }

    public double getP_W() {
        return P_W;
    }

    public void setP_W(double p_W) {
        P_W = p_W;
    }

    public double getP_H() {
        return P_H;
    }

    public void setP_H(double p_H) {
        P_H = p_H;
    }

    public int getTHIRD_BOOK_ID() {
        return THIRD_BOOK_ID;
    }

    public void setTHIRD_BOOK_ID(int THIRD_BOOK_ID) {
        this.THIRD_BOOK_ID = THIRD_BOOK_ID;
    }

    public String getP_MP3() {
        return P_MP3;
    }

    public void setP_MP3(String p_MP3) {
        P_MP3 = p_MP3;
    }

    public String getP_CHINESE() {
        return P_CHINESE;
    }

    public void setP_CHINESE(String p_CHINESE) {
        P_CHINESE = p_CHINESE;
    }
}
