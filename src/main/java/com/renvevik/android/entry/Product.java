/*
 * Carries one product record as seven private fields, each read and written through a plain getter
 * and setter pair with no checks, conversion or derived values. A field left unset keeps its Java
 * default: 0 for the ints, 0.0 for the price and null for the strings.
 */
package com.renvevik.android.entry;

/**
 * 积分兑换中的单个产品信息的实体类
 */
public class Product {
    private int PRODUCT_ID;
    /**
     * Price is a double, unlike the int fields around it, so a fractional value such as 12.5 is
     * kept as given.
     */
    private double PRODUCT_PRICE;
    private int PRODUCT_BILL;
    private int PRODUCT_CAN_MAIL;
    private String PRODUCT_NAME;
    private String PRODUCT_EXPIRE_DATE;
    private String PRODUCT_IMAGE;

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

    public int getPRODUCT_CAN_MAIL() {
        return PRODUCT_CAN_MAIL;
    }

    public void setPRODUCT_CAN_MAIL(int PRODUCT_CAN_MAIL) {
        this.PRODUCT_CAN_MAIL = PRODUCT_CAN_MAIL;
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
}
