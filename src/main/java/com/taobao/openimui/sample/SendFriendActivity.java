/*
 * Picks a cached contact either to forward the message passed under SEND_MESSAGE or, when started
 * with INVITETOJOIN set to true, to return that contact's id to the caller. onCreate closes at
 * once if there is no IM kit; otherwise it shows every cached contact in one list and prepares a
 * second list for search results. Typing runs setSearchKey, which refills searchItems in place,
 * the list searchAdapter shares. Tapping a contact other than the logged-in user either sets an
 * ACTION_INVITETOJOIN result carrying the id or forwards msg and opens the chat; both paths then
 * finish.
 */
package com.taobao.openimui.sample;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.renvevik.android.R;
import com.renvevik.android.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendFriendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SendFriendActivity";

    /**
     * 之前传递消息的key
     */
    public static final String SEND_MESSAGE = "send_message";
    private View resultLayout;
    private EditText editText;
    private Adapter searchAdapter;
    /**
     * The list returned by getContactsFromCache, used directly as the main list's data and as the
     * search source.
     */
    private List<IYWDBContact> allItems;
    /**
     * Shared by reference with searchAdapter and refilled in place by setSearchKey.
     */
    private List<IYWDBContact> searchItems;
    private Map<String, String> mNameMap;
    private Map<String, String> mIconMap;

    private TextView textView;

    /**
     * 要发送的消息
     */
    private YWMessage msg;
    private String prefix;
    /**
     * Boolean extra that switches row taps to invite mode.
     */
    public static final String INVITETOJOIN = "invitetojoin";
    /**
     * Result extra key under which the chosen contact's user id is returned in invite mode.
     */
    public static final String INVITETOJOIN_USERID = "invitetojoin_userid";

    /**
     * Used as the result code instead of RESULT_OK; its value equals Activity.RESULT_FIRST_USER.
     */
    public static final int ACTION_INVITETOJOIN = 1;
    /**
     * Read at the end of onCreate and checked on every row tap.
     */
    private boolean isInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_friend);

        resultLayout = findViewById(R.id.search_result_layout);
        editText = (EditText) this.findViewById(R.id.aliwx_search_key);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.send_cancel).setOnClickListener(this);
        findViewById(R.id.aliwx_search_layout).setOnClickListener(this);
        findViewById(R.id.aliwx_cancel_search).setOnClickListener(this);
        textView = (TextView) this.findViewById(R.id.title);

        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();

        // Unlike SendChoiceActivity, a missing IM kit closes the screen without offering login.
        if (imKit == null) {
            finish();
        } else {
            prefix = imKit.getAccount().getWxAccount().getPrefix();

            searchItems = new ArrayList<>();
            //需要显示的是联系人，获取缓存联系人
            allItems = imKit.getContactService().getContactsFromCache();

            // The main list wraps the cache list itself, with no copy or filtering.
            Adapter adapter = new Adapter(allItems);
            ListView itemListView = (ListView) this.findViewById(R.id.menu_listview);
            itemListView.setSelector(new ColorDrawable(0));
            itemListView.setAdapter(adapter);

            searchAdapter = new Adapter(searchItems);
            ListView searchListView = (ListView) this.findViewById(R.id.send_friend_listview);
            searchListView.setSelector(new ColorDrawable(0));
            searchListView.setAdapter(searchAdapter);

            // Forwarded only outside invite mode.
            msg = (YWMessage) getIntent().getSerializableExtra(SEND_MESSAGE);
            View deleteIcon = findViewById(R.id.delete_icon);
            deleteIcon.setOnClickListener(this);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String key = s.toString();
                    Log.d(TAG, "afterTextChanged: key=" + key);
                    // An empty key only hides the delete icon; the last results stay in
                    // searchItems and on screen.
                    if (!TextUtils.isEmpty(key)) {
                        setSearchKey(key);
                        deleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        deleteIcon.setVisibility(View.GONE);
                    }
                }
            });
            isInvite = getIntent().getBooleanExtra(INVITETOJOIN, false);
        }
    }

    /**
     * Keeps contacts whose non-null display name contains the key, case-sensitively, and
     * deduplicates by name: if two contacts both show "Li", the key "L" lists only the first in
     * cache order.
     */
    private void setSearchKey(String searchKey) {
        searchItems.clear();
        Set<String> ids = new HashSet<>();
        for (IYWDBContact item: allItems) {

            if (item.getShowName() != null && item.getShowName().contains(searchKey)) {
                if (!ids.contains(item.getShowName())) {
                    ids.add(item.getShowName());
                    searchItems.add(item);
                }
            }
        }
        searchAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // Back and cancel both close the screen with no result set; the delete icon clears the
        // text, which runs the watcher's empty branch.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.send_cancel:
                finish();
                break;
            case R.id.aliwx_search_layout:
                resultLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.aliwx_cancel_search:
                resultLayout.setVisibility(View.GONE);
                break;
            case R.id.delete_icon:
                editText.setText("");
                break;
        }
    }

    /**
     * Serves both lists; it keeps a reference to the given list, so changes show after
     * notifyDataSetChanged.
     */
    class Adapter extends BaseAdapter {
        List<IYWDBContact> list;

        public Adapter(List<IYWDBContact> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final IYWDBContact item = list.get(position);
            Log.d(TAG, "getView: item=" + item);
            Log.d(TAG, "getView: position=" + position);

            // Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated with a
            // null parent.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.send_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.contact_name);
                holder.img = (ImageView) convertView.findViewById(R.id.send_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row shows the same default head; no avatar is loaded.
            holder.img.setImageResource(R.drawable.aliwx_head_default);
            String showName = item.getShowName();
            if (showName != null) {
                holder.tv.setText(showName);
            }

            // Set on each bind so the listener captures this position's contact, replacing the
            // listener of a recycled row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty id only shows a toast; the screen stays open.
                    if (TextUtils.isEmpty(item.getUserId())) {
                        IMNotificationUtils.getInstance().showToast(getApplicationContext(), "forward userid can't be empty!");
                    } else {
                        //先检测是否已经登录
                        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
                        // Without a logged-in IM core the tap is ignored.
                        if (imKit == null || imKit.getIMCore() == null) {
                            return;
                        }
                        String currentUserId = imKit.getIMCore().getLoginUserId();
                        // Tapping the logged-in user's own entry does nothing and keeps the screen
                        // open.
                        if (!item.getUserId().equals(currentUserId)) {
                                if (isInvite) {
                                    // Invite mode sends nothing; the caller receives the id
                                    // through the result intent once this activity finishes.
                                    Intent data = new Intent();
                                    data.putExtra(INVITETOJOIN_USERID,item.getUserId());
                                    setResult(ACTION_INVITETOJOIN,data);
                                } else {
                                    // Forward mode builds an app contact with this app's key,
                                    // forwards the message and opens the chat with that user.
                                    IYWContact con = YWContactFactory.createAPPContact(item.getUserId(), imKit.getIMCore().getAppKey());
                                    imKit.getConversationService().forwardMsgToContact(con, msg, null);
                                    Intent intent = imKit.getChattingActivityIntent(item.getUserId());
                                    startActivity(intent);
                                }
                                // Runs after either branch, so in invite mode the result set above
                                // goes back to the caller.
                                finish();
                        }
                    }
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        private TextView tv;
        private ImageView img;
    }

    class SendItem {
        private String userId;
        private String userName;
        private int type;
        private String icon;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public String toString() {
            return "SendItem{" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", type=" + type +
                    ", icon='" + icon + '\'' +
                    '}';
        }
    }
}
