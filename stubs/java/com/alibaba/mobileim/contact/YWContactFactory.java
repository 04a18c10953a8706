/*
 * Stand-in for OpenIM's contact factory. Users are shown by the name and avatar their app gave
 * (IYWContactService), or by their ids.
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
                IYWContact profile = IYWContactService.profileOf(appKey, userId);
                return profile == null || profile.getShowName() == null ? userId : profile.getShowName();
            }

            public String getAvatarPath() {
                IYWContact profile = IYWContactService.profileOf(appKey, userId);
                return profile == null ? null : profile.getAvatarPath();
            }
        };
    }

    public static EServiceContact createEServiceContact(String userId, int groupId) {
        return new EServiceContact(userId, groupId);
    }
}
