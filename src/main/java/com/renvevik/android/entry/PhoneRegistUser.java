/*
 * Holds one user record of an int id and three strings and implements Serializable; each field is
 * an int or a String, so the whole object can be serialized as is.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

public class PhoneRegistUser  implements Serializable {

    private int USER_ID;
    private String USER_NAME;
    private String USER_PHONE_NO;
    private String SHARED_CODE;

    public String getSHARED_CODE() {
        return SHARED_CODE;
    }

    public void setSHARED_CODE(String SHARED_CODE) {
        this.SHARED_CODE = SHARED_CODE;
    }
    /**
     * The public no-argument constructor leaves USER_ID at 0 and the three strings null until the
     * setters run.
     */
    public PhoneRegistUser(){}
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

    public String getUSER_PHONE_NO() {
        return USER_PHONE_NO;
    }

    public void setUSER_PHONE_NO(String USER_PHONE_NO) {
        this.USER_PHONE_NO = USER_PHONE_NO;
    }

}
