package com.renvevik.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.renvevik.android.R;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The IM home: the logged-in user's conversations, or that the IM login failed.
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
        YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        List<String> rows = new ArrayList<>();
        if (imLoginFailed) {
            stateView.setText(R.string.im_login_failed);
        } else if (kit == null || kit.getIMCore().getLoginUserId() == null) {
            stateView.setText(R.string.im_not_login);
        } else {
            stateView.setText(kit.getIMCore().getLoginUserId());
            for (YWConversation conversation : kit.getConversationService().getConversationList()) {
                rows.add(conversation.getConversationId());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Event(R.id.back_btn)
    private void onBackClick(View v) {
        finish();
    }
}
