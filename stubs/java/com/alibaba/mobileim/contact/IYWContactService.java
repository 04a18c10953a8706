/*
 * Stand-in for OpenIM's contact service of one account: every other account of its app key that
 * the IM service knows.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.YWAPI;

import java.util.ArrayList;
import java.util.List;

public class IYWContactService {
    private final String userId;
    private final String appKey;

    public IYWContactService(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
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
