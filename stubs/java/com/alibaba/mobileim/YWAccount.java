/*
 * Stand-in for OpenIM's account of a kit: only the prefix its conversation ids carry.
 */
package com.alibaba.mobileim;

public class YWAccount {
    private final String prefix;

    YWAccount(String appKey) {
        prefix = "im" + appKey;
    }

    public YWAccount getWxAccount() {
        return this;
    }

    public String getPrefix() {
        return prefix;
    }
}
