/*
 * Stand-in for OpenIM's entry point: one IM kit per account of an app key, all kept in memory.
 */
package com.alibaba.mobileim;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static final Map<String, YWIMKit> KITS = new HashMap<>();

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = appKey + ":" + userId;
        YWIMKit kit = KITS.get(key);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            KITS.put(key, kit);
        }
        return kit;
    }
}
