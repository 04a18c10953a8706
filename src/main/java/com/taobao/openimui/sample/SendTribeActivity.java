/*
 * Shows the user's tribes in a list and sends a message passed in the starting intent under
 * SEND_MESSAGE to the tapped tribe. onCreate closes at once if no one is logged in to IM;
 * otherwise it stores the message and a snapshot of all tribes in fields that the inner Adapter
 * reads by position. A row tap forwards the message, opens that tribe's chat and finishes this
 * screen.
 */
package com.taobao.openimui.sample;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.renvevik.android.R;
import com.renvevik.android.activity.BaseActivity;

import java.util.List;

/**
 * Lists the user's tribes. Tapping one forwards msg into it and opens the tribe chat.
 */
public class SendTribeActivity extends BaseActivity {

    /**
     * 之前传递消息的key
     */
    public static final String SEND_MESSAGE = "send_message";

    /**
     * Taken from the intent's SEND_MESSAGE extra and forwarded as is; it is null when the extra is
     * absent.
     */
    private YWMessage msg;
    /**
     * Fetched once in onCreate, so tribes joined later do not appear until the screen is reopened.
     */
    private List<YWTribe> tribes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_tribe);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        // Finishing before the adapter is set means the list never reads tribes, which stays null
        // here.
        if (imKit == null) {
            finish();
        } else {
            msg = (YWMessage) getIntent().getSerializableExtra(SEND_MESSAGE);
            tribes = imKit.getTribeService().getAllTribes();
            ListView listView = (ListView) findViewById(R.id.menu_listview);
            // Colour 0 is fully transparent, so rows show no pressed highlight.
            listView.setSelector(new ColorDrawable(0));
            listView.setAdapter(new Adapter());
        }
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tribes.size();
        }

        @Override
        public Object getItem(int position) {
            return tribes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position stands in.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final YWTribe tribe = tribes.get(position);
            // Recycled rows are reused, and the icon, name and listener are set again on every
            // call, so a reused row always shows and acts for the tribe at this position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.send_item, null);
            }
            ((ImageView) convertView.findViewById(R.id.send_icon)).setImageResource(R.drawable.aliwx_tribe_head_default);
            ((TextView) convertView.findViewById(R.id.contact_name)).setText(tribe.getTribeName());
            // The listener captures this position's final tribe, replacing the one a recycled row
            // had before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The kit is looked up again at tap time instead of being kept from onCreate.
                    YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
                    imKit.getConversationService().forwardMsgToTribe(tribe.getTribeId(), msg, null);
                    // The message is forwarded before the tribe chat opens, and finish() removes
                    // this list so Back does not return to it.
                    Intent intent = imKit.getTribeChattingActivityIntent(tribe.getTribeId());
                    startActivity(intent);
                    finish();
                }
            });
            return convertView;
        }
    }
}
