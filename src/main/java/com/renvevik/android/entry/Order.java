/*
 * Holds one order record of four ints and five strings, with an unchecked get and set pair for
 * each field. It has the same seven order fields as Exchange, plus an image string and an address
 * string, but it does not extend ErrorCode and has no type relation to Exchange.
 */
package com.renvevik.android.entry;

public class Order {

    private int ORDER_ID;
    /**
     * ORDER_STATUS is a bare int; this class defines no named values for it and accepts any int.
     */
    private int ORDER_STATUS;
    private int ORDER_PRODUCT_ID;
    private int ORDER_PRODUCT_BILL;
    private String ORDER_TRADE_NO;
    /**
     * ORDER_CREATE_TIME is stored as a String, so no date parsing or checking happens in this
     * class.
     */
    private String ORDER_CREATE_TIME;
    private String PRODUCT_NAME;
    private String P_IMAGE;
    private String SHOP_ADDRESS;

    public String getSHOP_ADDRESS() {
        return SHOP_ADDRESS;
    }

    public void setSHOP_ADDRESS(String SHOP_ADDRESS) {
        this.SHOP_ADDRESS = SHOP_ADDRESS;
    }

    public String getP_IMAGE() {
        return P_IMAGE;
    }

    public void setP_IMAGE(String P_IMAGE) {
        this.P_IMAGE = P_IMAGE;
    }

    public int getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(int ORDER_ID) {
        this.ORDER_ID = ORDER_ID;
    }

    public int getORDER_STATUS() {
        return ORDER_STATUS;
    }

    public void setORDER_STATUS(int ORDER_STATUS) {
        this.ORDER_STATUS = ORDER_STATUS;
    }

    public int getORDER_PRODUCT_ID() {
        return ORDER_PRODUCT_ID;
    }

    public void setORDER_PRODUCT_ID(int ORDER_PRODUCT_ID) {
        this.ORDER_PRODUCT_ID = ORDER_PRODUCT_ID;
    }

    public int getORDER_PRODUCT_BILL() {
        return ORDER_PRODUCT_BILL;
    }

    public void setORDER_PRODUCT_BILL(int ORDER_PRODUCT_BILL) {
        this.ORDER_PRODUCT_BILL = ORDER_PRODUCT_BILL;
    }

    public String getORDER_TRADE_NO() {
        return ORDER_TRADE_NO;
    }

    public void setORDER_TRADE_NO(String ORDER_TRADE_NO) {
        this.ORDER_TRADE_NO = ORDER_TRADE_NO;
    }

    public String getORDER_CREATE_TIME() {
        return ORDER_CREATE_TIME;
    }

    public void setORDER_CREATE_TIME(String ORDER_CREATE_TIME) {
        this.ORDER_CREATE_TIME = ORDER_CREATE_TIME;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public void setPRODUCT_NAME(String PRODUCT_NAME) {
        this.PRODUCT_NAME = PRODUCT_NAME;
    }

}
