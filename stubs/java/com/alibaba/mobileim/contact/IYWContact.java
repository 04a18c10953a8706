/*
 * Stand-in for OpenIM's contact: an account of an app key, with the name and avatar to show.
 */
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();

    String getShowName();

    String getAvatarPath();
}
