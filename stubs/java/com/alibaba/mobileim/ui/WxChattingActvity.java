/*
 * Stand-in for OpenIM's chat screen: the messages of one conversation of the logged-in account,
 * and, in a tribe, the way to its @-message page. A "reply all" from that page lands here with the
 * members to answer, which the input then names. The app's chat operations (an advice bound to
 * CHATTING_FRAGMENT_OPERATION_POINTCUT) add a button under the input and hear taps on messages.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.ui.atmessage.AtMsgListActivity;

import java.util.ArrayList;
import java.util.List;

public class WxChattingActvity extends Activity {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_CONVERSATION_ID = "conversationId";
    public static final String EXTRA_CONVERSATION_TYPE = "conversationType";
    private static final String EXTRA_AT_LIST = "sendAtMsgUnreadList";

    /** The conversation of the chat screen last shown, or null when none is open. */
    private static YWConversation current;
    private YWConversation conversation;
    private ArrayAdapter<String> adapter;

    public static YWConversation getCurrentConversation() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
        boolean tribe = intent.getIntExtra(EXTRA_CONVERSATION_TYPE, 0) == YWConversationType.Tribe.getValue();
        YWIMKit kit = YWAPI.getIMKitInstance(userId, intent.getStringExtra(EXTRA_APP_KEY));
        conversation = kit.getConversationService()
                .getConversation(conversationId, tribe ? YWConversationType.Tribe : YWConversationType.P2P);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(tribe ? tribeName(kit, conversationId.replace("tribe", "")) : YWContactFactory.createAPPContact(
                conversationId.replace(kit.getAccount().getPrefix(), ""), kit.getIMCore().getAppKey()).getShowName());
        root.addView(title);
        if (tribe) {
            Button atButton = new Button(this);
            atButton.setText("@");
            atButton.setOnClickListener(v -> startActivity(new Intent(this, AtMsgListActivity.class).putExtras(intent)));
            root.addView(atButton);
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Nothing here sends what is typed, unlike OpenIM's chat screen; the input only carries
        // the @-names of a reply all.
        EditText input = new EditText(this);
        List<?> atList = (List<?>) intent.getSerializableExtra(EXTRA_AT_LIST);
        if (atList != null) {
            StringBuilder text = new StringBuilder();
            for (Object member : atList) {
                text.append('@').append(YWContactFactory.createAPPContact(((YWTribeMember) member).getUserId(),
                        kit.getIMCore().getAppKey()).getShowName()).append(' ');
            }
            input.setText(text);
        }
        root.addView(input);
        final IMChattingPageOperateion operation =
                (IMChattingPageOperateion) AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);
        if (operation != null && operation.getReplyBarItemTitle() != null) {
            Button item = new Button(this);
            item.setText(operation.getReplyBarItemTitle());
            item.setOnClickListener(v -> operation.onReplyBarItemClick(this));
            root.addView(item);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (operation != null) {
                operation.onMessageClick(this, conversation.getMessages().get(position));
            }
        });
        setContentView(root);
    }

    /** The name of the account's tribe of that id, or the id when it has none. */
    public static String tribeName(YWIMKit kit, String tribeId) {
        for (YWTribe tribe : kit.getTribeService().getAllTribes()) {
            if ((tribe.getTribeId() + "").equals(tribeId)) {
                return tribe.getTribeName();
            }
        }
        return tribeId;
    }

    /**
     * The rows are rebuilt only here, so messages that arrive while the screen shows stay out of
     * the list until it resumes; OpenIM's chat screen shows them as they come.
     */
    @Override
    protected void onResume() {
        super.onResume();
        current = conversation;
        conversation.markRead();
        adapter.clear();
        for (YWMessage message : conversation.getMessages()) {
            adapter.add(YWContactFactory.createAPPContact(message.getAuthorUserId(), getIntent().getStringExtra(EXTRA_APP_KEY)).getShowName() + ": " + (message.getSummary() != null ? message.getSummary() : message.getContent()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == conversation) {
            current = null;
        }
    }
}
