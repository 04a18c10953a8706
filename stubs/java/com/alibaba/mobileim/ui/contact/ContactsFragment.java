/*
 * Stand-in for OpenIM's contacts screen: only its contact type, which the app keeps a list of.
 */
package com.alibaba.mobileim.ui.contact;

public class ContactsFragment {

    public static class ContactImpl {
    }
}
