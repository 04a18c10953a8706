/*
 * Stand-in for OpenIM's customer-service contact: an account and its service group.
 */
package com.alibaba.mobileim.conversation;

public class EServiceContact {
    private final String userId;
    private final int groupId;

    public EServiceContact(String userId, int groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }
}
