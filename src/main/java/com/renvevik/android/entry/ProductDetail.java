/*
 * Carries the full detail of one product: the fields also found in Product, plus an exchange int,
 * the user's current score, detail text, an extra URL string, an explanation and a user-exchange
 * boolean. It extends ErrorCode, so each instance also carries whatever that type declares
 * alongside these fields. Every accessor is a direct get or set with no checks. Unset fields stay
 * at their Java defaults: 0 for ints, 0.0 for the price, null for strings and false for the
 * boolean.
 */
package com.renvevik.android.entry;

/**
 * 商品详情的实体类
 */
public class ProductDetail extends ErrorCode {
    private int PRODUCT_ID;
    private String PRODUCT_NAME;

    private double PRODUCT_PRICE;
    private int PRODUCT_BILL;
    /**
     * Exchange eligibility appears twice, as this int and as the boolean USER_CAN_EXCHANGE below.
     * The class never links the two, so setting one leaves the other unchanged.
     */
    private int PRODUCT_CAN_EXCHANGE;
    private int PRODUCT_CAN_MAIL;
    /**
     * The class never compares this value with PRODUCT_BILL or PRODUCT_PRICE; it only holds
     * whatever number the setter received.
     */
    private int USER_CURRENT_SCORE;

    private String PRODUCT_EXPIRE_DATE;
    private String PRODUCT_IMAGE;
    private String PRODUCT_DETAIL;
    private String PRODUCT_EXTRA_URL;
    private String PRODUCT_EXPLAIN;
    private boolean USER_CAN_EXCHANGE;

    public int getPRODUCT_ID() {
        return PRODUCT_ID;
    }

    public void setPRODUCT_ID(int PRODUCT_ID) {
        this.PRODUCT_ID = PRODUCT_ID;
    }

    public double getPRODUCT_PRICE() {
        return PRODUCT_PRICE;
    }

    public void setPRODUCT_PRICE(double PRODUCT_PRICE) {
        this.PRODUCT_PRICE = PRODUCT_PRICE;
    }

    public int getPRODUCT_BILL() {
        return PRODUCT_BILL;
    }

    public void setPRODUCT_BILL(int PRODUCT_BILL) {
        this.PRODUCT_BILL = PRODUCT_BILL;
    }

    public int getPRODUCT_CAN_EXCHANGE() {
        return PRODUCT_CAN_EXCHANGE;
    }

    public void setPRODUCT_CAN_EXCHANGE(int PRODUCT_CAN_EXCHANGE) {
        this.PRODUCT_CAN_EXCHANGE = PRODUCT_CAN_EXCHANGE;
    }

    public int getPRODUCT_CAN_MAIL() {
        return PRODUCT_CAN_MAIL;
    }

    public void setPRODUCT_CAN_MAIL(int PRODUCT_CAN_MAIL) {
        this.PRODUCT_CAN_MAIL = PRODUCT_CAN_MAIL;
    }

    public int getUSER_CURRENT_SCORE() {
        return USER_CURRENT_SCORE;
    }

    public void setUSER_CURRENT_SCORE(int USER_CURRENT_SCORE) {
        this.USER_CURRENT_SCORE = USER_CURRENT_SCORE;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public void setPRODUCT_NAME(String PRODUCT_NAME) {
        this.PRODUCT_NAME = PRODUCT_NAME;
    }

    public String getPRODUCT_EXPIRE_DATE() {
        return PRODUCT_EXPIRE_DATE;
    }

    public void setPRODUCT_EXPIRE_DATE(String PRODUCT_EXPIRE_DATE) {
        this.PRODUCT_EXPIRE_DATE = PRODUCT_EXPIRE_DATE;
    }

    public String getPRODUCT_IMAGE() {
        return PRODUCT_IMAGE;
    }

    public void setPRODUCT_IMAGE(String PRODUCT_IMAGE) {
        this.PRODUCT_IMAGE = PRODUCT_IMAGE;
    }

    public String getPRODUCT_DETAIL() {
        return PRODUCT_DETAIL;
    }

    public void setPRODUCT_DETAIL(String PRODUCT_DETAIL) {
        this.PRODUCT_DETAIL = PRODUCT_DETAIL;
    }

    public String getPRODUCT_EXTRA_URL() {
        return PRODUCT_EXTRA_URL;
    }

    public void setPRODUCT_EXTRA_URL(String PRODUCT_EXTRA_URL) {
        this.PRODUCT_EXTRA_URL = PRODUCT_EXTRA_URL;
    }

    public String getPRODUCT_EXPLAIN() {
        return PRODUCT_EXPLAIN;
    }

    public void setPRODUCT_EXPLAIN(String PRODUCT_EXPLAIN) {
        this.PRODUCT_EXPLAIN = PRODUCT_EXPLAIN;
    }

    /**
     * The boolean getter uses the is prefix, so the accessor is isUSER_CAN_EXCHANGE while the
     * setter stays setUSER_CAN_EXCHANGE.
     */
    public boolean isUSER_CAN_EXCHANGE() {
        return USER_CAN_EXCHANGE;
    }

    public void setUSER_CAN_EXCHANGE(boolean USER_CAN_EXCHANGE) {
        this.USER_CAN_EXCHANGE = USER_CAN_EXCHANGE;
    }
}
