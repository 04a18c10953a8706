/*
 * Stand-in for OpenIM's tribe service: the tribes of an app key and their members, in memory.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IYWTribeService {
    private static final Map<String, YWTribe> TRIBES = new HashMap<>();
    private static final Map<String, List<String>> MEMBERS = new HashMap<>();
    private static long lastTribeId = 10000;
    private final String userId;
    private final String appKey;

    public IYWTribeService(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    /** Creates a tribe of this account and the given members. */
    public YWTribe createTribe(String tribeName, List<String> memberIds) {
        synchronized (TRIBES) {
            YWTribe tribe = new YWTribe(++lastTribeId, tribeName);
            List<String> members = new ArrayList<>(memberIds);
            members.add(0, userId);
            TRIBES.put(appKey + ":" + tribe.getTribeId(), tribe);
            MEMBERS.put(appKey + ":" + tribe.getTribeId(), members);
            return tribe;
        }
    }

    public List<YWTribe> getAllTribes() {
        synchronized (TRIBES) {
            List<YWTribe> tribes = new ArrayList<>();
            for (Map.Entry<String, YWTribe> entry : TRIBES.entrySet()) {
                if (entry.getKey().startsWith(appKey + ":") && MEMBERS.get(entry.getKey()).contains(userId)) {
                    tribes.add(entry.getValue());
                }
            }
            return tribes;
        }
    }

    public List<String> getMembers(long tribeId) {
        synchronized (TRIBES) {
            List<String> members = MEMBERS.get(appKey + ":" + tribeId);
            return members == null ? new ArrayList<String>() : new ArrayList<>(members);
        }
    }
}
