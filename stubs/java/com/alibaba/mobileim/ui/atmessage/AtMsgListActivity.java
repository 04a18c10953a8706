/*
 * Stand-in for OpenIM's tribe @-message page: the messages others sent into the tribe, under the
 * title bar of the bound IMTribeAtPageUI advice, and a "reply all" button that answers their
 * authors through the advice's intent, or back in the tribe chat when the advice gives none.
 */
package com.alibaba.mobileim.ui.atmessage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageUI;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.ui.WxChattingActvity;

import java.util.ArrayList;
import java.util.List;

public class AtMsgListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AtMsgFragment()).commit();
        }
    }

    public static class AtMsgFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Intent chat = getActivity().getIntent();
            String userId = chat.getStringExtra(WxChattingActvity.EXTRA_USER_ID);
            String appKey = chat.getStringExtra(WxChattingActvity.EXTRA_APP_KEY);
            final String conversationId = chat.getStringExtra(WxChattingActvity.EXTRA_CONVERSATION_ID);
            final String tribeId = conversationId.replace("tribe", "");
            YWIMKit kit = YWAPI.getIMKitInstance(userId, appKey);
            YWConversation conversation = kit.getConversationService().getConversation(conversationId, YWConversationType.Tribe);
            final String tribeName = WxChattingActvity.tribeName(kit, tribeId);
            List<String> rows = new ArrayList<>();
            final ArrayList<YWTribeMember> authors = new ArrayList<>();
            List<String> authorIds = new ArrayList<>();
            for (YWMessage message : conversation.getMessages()) {
                if (!userId.equals(message.getAuthorUserId())) {
                    rows.add(YWContactFactory.createAPPContact(message.getAuthorUserId(), appKey).getShowName() + ": " + message.getSummary());
                    if (!authorIds.contains(message.getAuthorUserId())) {
                        authorIds.add(message.getAuthorUserId());
                        authors.add(new YWTribeMember(message.getAuthorUserId()));
                    }
                }
            }

            final IMTribeAtPageUI advice = (IMTribeAtPageUI) AdviceBinder.getAdvice(PointCutEnum.TRIBE_ACTIVITY_AT_MSG_UI);
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            View title = advice == null ? null : advice.getCustomTitle(this, getActivity(), inflater);
            if (title != null) {
                root.addView(title);
            }
            ListView list = new ListView(getActivity());
            list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            Button replyAll = new Button(getActivity());
            replyAll.setText("reply all");
            replyAll.setOnClickListener(v -> {
                Intent intent = advice == null ? null : advice.getAtAgainIntent(getActivity(), authors, tribeId,
                        tribeName, System.currentTimeMillis());
                if (intent == null) {
                    intent = new Intent(getActivity(), WxChattingActvity.class).putExtra("sendAtMsgUnreadList", authors);
                }
                // The page answers in the chat it came from.
                intent.replaceExtras(new Intent().putExtras(chat).putExtras(intent));
                startActivity(intent);
            });
            root.addView(replyAll);
            return root;
        }
    }
}
