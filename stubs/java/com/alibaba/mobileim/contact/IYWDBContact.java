/*
 * Stand-in for OpenIM's cached contact: a contact with the name and avatar to show.
 */
package com.alibaba.mobileim.contact;

public interface IYWDBContact extends IYWContact {
    String getShowName();

    String getAvatarPath();
}
