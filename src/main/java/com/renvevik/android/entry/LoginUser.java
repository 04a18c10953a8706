/*
 * Holds one user record of two ints and six strings and implements Serializable; every field is an
 * int or a String, so an instance goes through Java serialization as is. Every field has a plain
 * get and set pair, and the setter for USER_NAME sits apart from its getter but behaves the same.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

public class LoginUser  implements Serializable {

    private int USER_ID;
    private String USER_NAME;
    private int USER_AGE;
    private String USER_ACCOUNT;
    private String USER_PHOTO;
    private String SHARED_CODE;

    private String TOKEN;
    private String IM_ACCOUNT_PWD;

    public String getIM_ACCOUNT_PWD() {
        return IM_ACCOUNT_PWD;
    }

    public void setIM_ACCOUNT_PWD(String IM_ACCOUNT_PWD) {
        this.IM_ACCOUNT_PWD = IM_ACCOUNT_PWD;
    }
    /**
     * The public no-argument constructor sets nothing, so every string field is null and both ints
     * are 0 until the setters run.
     */
    public LoginUser(){}

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public int getUSER_AGE() {
        return USER_AGE;
    }

    public void setUSER_AGE(int USER_AGE) {
        this.USER_AGE = USER_AGE;
    }

    public String getUSER_ACCOUNT() {
        return USER_ACCOUNT;
    }

    public void setUSER_ACCOUNT(String USER_ACCOUNT) {
        this.USER_ACCOUNT = USER_ACCOUNT;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String USER_PHOTO) {
        this.USER_PHOTO = USER_PHOTO;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getSHARED_CODE() {
        return SHARED_CODE;
    }

    public void setSHARED_CODE(String SHARED_CODE) {
        this.SHARED_CODE = SHARED_CODE;
    }

    public String getTOKEN() {
        return TOKEN;
    }

    public void setTOKEN(String TOKEN) {
        this.TOKEN = TOKEN;
    }

}
