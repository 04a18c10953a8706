/*
 * Stand-in for OpenIM's contact factory. Users are shown by their ids; no avatars are known.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.conversation.EServiceContact;

public class YWContactFactory {

    public static IYWContact createAPPContact(final String userId, final String appKey) {
        return new IYWDBContact() {
            public String getUserId() {
                return userId;
            }

            public String getAppKey() {
                return appKey;
            }

            public String getShowName() {
                return userId;
            }

            public String getAvatarPath() {
                return null;
            }
        };
    }

    public static EServiceContact createEServiceContact(String userId, int groupId) {
        return new EServiceContact(userId, groupId);
    }
}
