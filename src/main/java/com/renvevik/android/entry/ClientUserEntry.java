/*
 * Holds one user record as an int USER_ID and nine Strings, filled through setters after the empty
 * constructor. It is Serializable, so it can travel inside the Serializable ClientLogInEntry, and
 * toString renders every field on one line.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form's version is computed from the class
 * shape and changes whenever a field is added, removed or retyped.
 */
public class ClientUserEntry implements Serializable {
    /**
     * USER_ID defaults to 0 and each String to null, so a record built with the empty constructor
     * reports 0 until setUSER_ID runs.
     */
    private int USER_ID;
    private String USER_NAME;
    private String USER_PWD;
    private String USER_PHONE_NO;
    private String USER_WECHAT_CHANNEL_NO;
    private String USER_WEIBO_CHANNEL_NO;
    private String USER_QQ_CHANNEL_NO;
    private String USER_PHOTO;
    private String USER_EMAIL;
    private String USER_SEX;

    public ClientUserEntry() {
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getUSER_PWD() {
        return USER_PWD;
    }

    public void setUSER_PWD(String USER_PWD) {
        this.USER_PWD = USER_PWD;
    }

    public String getUSER_PHONE_NO() {
        return USER_PHONE_NO;
    }

    public void setUSER_PHONE_NO(String USER_PHONE_NO) {
        this.USER_PHONE_NO = USER_PHONE_NO;
    }

    public String getUSER_WECHAT_CHANNEL_NO() {
        return USER_WECHAT_CHANNEL_NO;
    }

    public void setUSER_WECHAT_CHANNEL_NO(String USER_WECHAT_CHANNEL_NO) {
        this.USER_WECHAT_CHANNEL_NO = USER_WECHAT_CHANNEL_NO;
    }

    public String getUSER_WEIBO_CHANNEL_NO() {
        return USER_WEIBO_CHANNEL_NO;
    }

    public void setUSER_WEIBO_CHANNEL_NO(String USER_WEIBO_CHANNEL_NO) {
        this.USER_WEIBO_CHANNEL_NO = USER_WEIBO_CHANNEL_NO;
    }

    public String getUSER_QQ_CHANNEL_NO() {
        return USER_QQ_CHANNEL_NO;
    }

    public void setUSER_QQ_CHANNEL_NO(String USER_QQ_CHANNEL_NO) {
        this.USER_QQ_CHANNEL_NO = USER_QQ_CHANNEL_NO;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String USER_PHOTO) {
        this.USER_PHOTO = USER_PHOTO;
    }

    public String getUSER_EMAIL() {
        return USER_EMAIL;
    }

    public void setUSER_EMAIL(String USER_EMAIL) {
        this.USER_EMAIL = USER_EMAIL;
    }

    public String getUSER_SEX() {
        return USER_SEX;
    }

    public void setUSER_SEX(String USER_SEX) {
        this.USER_SEX = USER_SEX;
    }

    /**
     * Each String is wrapped in single quotes and USER_ID is not, and a null String prints as the
     * text null, so an empty record gives ClientUserEntry{USER_ID=0, USER_NAME='null', ...}.
     * ClientLogInEntry.toString embeds this output, so adding a field here also changes that
     * string.
     */
    @Override
    public String toString() {
        return "ClientUserEntry{" +
                "USER_ID=" + USER_ID +
                ", USER_NAME='" + USER_NAME + '\'' +
                ", USER_PWD='" + USER_PWD + '\'' +
                ", USER_PHONE_NO='" + USER_PHONE_NO + '\'' +
                ", USER_WECHAT_CHANNEL_NO='" + USER_WECHAT_CHANNEL_NO + '\'' +
                ", USER_WEIBO_CHANNEL_NO='" + USER_WEIBO_CHANNEL_NO + '\'' +
                ", USER_QQ_CHANNEL_NO='" + USER_QQ_CHANNEL_NO + '\'' +
                ", USER_PHOTO='" + USER_PHOTO + '\'' +
                ", USER_EMAIL='" + USER_EMAIL + '\'' +
                ", USER_SEX='" + USER_SEX + '\'' +
                '}';
    }
}
