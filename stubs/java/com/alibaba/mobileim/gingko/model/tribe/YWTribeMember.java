/*
 * Stand-in for a member of an OpenIM tribe.
 */
package com.alibaba.mobileim.gingko.model.tribe;

import java.io.Serializable;

public class YWTribeMember implements Serializable {
    private final String userId;

    public YWTribeMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
