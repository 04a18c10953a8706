/*
 * Stand-in for OpenIM's customisation of the tribe @-message page: its title bar and the intent of
 * its "reply all" button. Null keeps the page's own.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

import java.util.ArrayList;

public abstract class IMTribeAtPageUI {

    public IMTribeAtPageUI(Pointcut pointcut) {
    }

    public View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        return null;
    }

    public Intent getAtAgainIntent(Context context, ArrayList<YWTribeMember> selectedUsers, String tribeId,
                                   String tribeName, long conversationTime) {
        return null;
    }
}
