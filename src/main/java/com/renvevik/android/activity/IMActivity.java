/*
 * Lists the IM conversations of the user logged in through the shared login helper, and opens the
 * chat for a tapped row. The list is rebuilt on every resume in one of three states: login failed,
 * no kit or no logged-in user, or the user id with one row for each conversation. Rows and
 * conversations are filled in the same order, so a row's position picks its conversation. Group
 * chats open by a numeric group id and the rest by the other party's id.
 */
package com.renvevik.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.renvevik.android.R;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The IM home: the logged-in user's conversations, each by the other party's or the group's
 * name, opening its chat; or that the IM login failed.
 */
@ContentView(R.layout.activity_im)
public class IMActivity extends BaseActivity {
    /** Set by the IM login: whether its last attempt failed. */
    public static boolean imLoginFailed;

    @ViewInject(R.id.im_state)
    private TextView stateView;
    @ViewInject(R.id.im_list)
    private ListView listView;

    @Override
    protected void onResume() {
        super.onResume();
        final YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        List<String> rows = new ArrayList<>();
        final List<YWConversation> conversations = new ArrayList<>();
        // The failure flag is checked first, so it wins even when a kit with a logged-in user
        // exists.
        if (imLoginFailed) {
            stateView.setText(R.string.im_login_failed);
        } else if (kit == null || kit.getIMCore().getLoginUserId() == null) {
            stateView.setText(R.string.im_not_login);
        } else {
            stateView.setText(kit.getIMCore().getLoginUserId());
            conversations.addAll(kit.getConversationService().getConversationList());
            for (YWConversation conversation : conversations) {
                rows.add(nameOf(kit, conversation));
            }
        }
        // In the first two states the list is empty, so no click can reach the listener.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YWConversation conversation = conversations.get(position);
                String other = otherId(kit, conversation);
                // Group ids must parse as a long, or Long.parseLong throws NumberFormatException.
                startActivity(conversation.getConversationType() == YWConversationType.Tribe
                        ? kit.getTribeChattingActivityIntent(Long.parseLong(other)) : kit.getChattingActivityIntent(other));
            }
        });
    }

    /** The other party's user id, or the group's id, as the pickers read them from the conversation id. */
    private static String otherId(YWIMKit kit, YWConversation conversation) {
        // String.replace removes every occurrence of the account prefix and of the word tribe;
        // e.g. an id of tribe42 that holds no prefix gives 42.
        return conversation.getConversationId().replace(kit.getAccount().getPrefix(), "").replace("tribe", "");
    }

    /** The other party's name, or the group's. */
    private static String nameOf(YWIMKit kit, YWConversation conversation) {
        String other = otherId(kit, conversation);
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            // A linear scan over all groups; a group that is not found shows its bare id.
            for (YWTribe tribe : kit.getTribeService().getAllTribes()) {
                if (other.equals(tribe.getTribeId() + "")) {
                    return tribe.getTribeName();
                }
            }
            return other;
        }
        return YWContactFactory.createAPPContact(other, kit.getIMCore().getAppKey()).getShowName();
    }

    @Event(R.id.back_btn)
    private void onBackClick(View v) {
        finish();
    }
}
