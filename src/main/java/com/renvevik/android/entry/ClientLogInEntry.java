/*
 * Pairs an int mType and a ClientUserEntry with what ErrorCode supplies; the class is
 * Serializable, which works because ClientUserEntry is Serializable too.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

public class ClientLogInEntry extends ErrorCode implements Serializable{
    private int mType;
    private ClientUserEntry userInfo;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public ClientUserEntry getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ClientUserEntry userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * For a fresh instance this gives ClientLogInEntry{mType=0, userInfo=null}; once userInfo is
     * set, its own toString output is embedded instead.
     */
    @Override
    public String toString() {
        return "ClientLogInEntry{" +
                "mType=" + mType +
                ", userInfo=" + userInfo +
                '}';
    }

}
