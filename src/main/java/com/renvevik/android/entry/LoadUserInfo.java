/*
 * Holds one user record of two ints and six strings, each behind a get and set pair that stores
 * and returns the value unchanged. Unlike LoginUser and PhoneRegistUser it does not implement
 * Serializable, and its string fields stay null until set.
 */
package com.renvevik.android.entry;

public class LoadUserInfo {
    private String USER_NAME;
    private String USER_ACCOUNT;
    private String USER_PHOTO;
    private String USER_PWD;
    private int USER_ID;
    /**
     * USER_AGE is an int with no range check, so a zero or negative value is stored as given.
     */
    private int USER_AGE;
    /**
     * USER_SEX is a String rather than an enum, so any text is accepted.
     */
    private String USER_SEX;
    private String STUDENT_NO;

    public String getUSER_PWD() {
        return USER_PWD;
    }

    public void setUSER_PWD(String USER_PWD) {
        this.USER_PWD = USER_PWD;
    }

    public String getUSER_SEX() {
        return USER_SEX;
    }

    public void setUSER_SEX(String USER_SEX) {
        this.USER_SEX = USER_SEX;
    }

    public String getSTUDENT_NO() {
        return STUDENT_NO;
    }

    public void setSTUDENT_NO(String STUDENT_NO) {
        this.STUDENT_NO = STUDENT_NO;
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

    public int getUSER_AGE() {
        return USER_AGE;
    }

    public void setUSER_AGE(int USER_AGE) {
        this.USER_AGE = USER_AGE;
    }

}
