/*
 * Stand-in for OpenIM's contact service of one account: every other account of its app key that
 * the IM service knows. The IM service keeps the profile (name, avatar) that each account's app
 * gave for its own user through the profile callback, and shows that user by it to everyone.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.YWAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IYWContactService {
    private static final Map<String, IYWContact> PROFILES = new HashMap<>();
    private final String userId;
    private final String appKey;

    public IYWContactService(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    /** Asks the app for this account's profile, which the IM service keeps. */
    public void setContactProfileCallback(IYWContactProfileCallback callback) {
        IYWContact profile = callback.onFetchContactInfo(userId);
        synchronized (PROFILES) {
            if (profile != null) PROFILES.put(appKey + ":" + userId, profile);
        }
    }

    /** The profile an account's app gave, or null. */
    static IYWContact profileOf(String appKey, String userId) {
        synchronized (PROFILES) {
            return PROFILES.get(appKey + ":" + userId);
        }
    }

    public List<IYWDBContact> getContactsFromCache() {
        List<IYWDBContact> contacts = new ArrayList<>();
        for (String id : YWAPI.getAccounts(appKey)) {
            if (!id.equals(userId)) {
                contacts.add((IYWDBContact) YWContactFactory.createAPPContact(id, appKey));
            }
        }
        return contacts;
    }
}
