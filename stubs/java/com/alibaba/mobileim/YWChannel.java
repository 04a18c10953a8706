/*
 * Stand-in for OpenIM's channel: only its view of the network, read from the system.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.wxlib.util.SysUtil;

public class YWChannel {
    private static final YWChannel INSTANCE = new YWChannel();

    public static YWChannel getInstance() {
        return INSTANCE;
    }

    public NetWorkState getNetWorkState() {
        return new NetWorkState();
    }

    public static class NetWorkState {
        public boolean isNetWorkNull() {
            ConnectivityManager cm = (ConnectivityManager) SysUtil.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null || !info.isConnected();
        }
    }
}
