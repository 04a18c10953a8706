/*
 * Stand-in for OpenIM's contact: an account of an app key.
 */
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();
}
