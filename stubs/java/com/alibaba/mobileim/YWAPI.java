/*
 * Stand-in for OpenIM's entry point: one IM kit per account of an app key, all kept in memory.
 */
package com.alibaba.mobileim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** The accounts of an app key that have logged in to the IM service. */
    public static synchronized List<String> getAccounts(String appKey) {
        List<String> ids = new ArrayList<>();
        for (YWIMKit kit : KITS.values()) {
            if (kit.getIMCore().getAppKey().equals(appKey) && YWIMCore.isKnown(appKey, kit.getIMCore().getUserId())) {
                ids.add(kit.getIMCore().getUserId());
            }
        }
        return ids;
    }
}
