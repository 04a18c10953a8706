/*
 * Lets the user choose where to forward the message passed under SEND_MESSAGE: a list of recent
 * conversations, a name search over cached contacts and tribes, and buttons that open dedicated
 * friend and tribe pickers. When no IM kit exists, onCreate starts login under request 888, and
 * onActivityResult then recreates or closes the screen. Otherwise onCreate builds allItems and
 * mNameMap from contacts and tribes, then keeps only recent conversations whose id maps to a name.
 * Typing in the search box runs setSearchKey, which refills searchItems in place; searchAdapter
 * shares that list. Tapping a row forwards msg to the tribe or contact, opens that chat and
 * finishes.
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
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.renvevik.android.R;
import com.renvevik.android.activity.BaseActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.widget.MenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the debug logging in this activity and its adapter.
     */
    private static final String TAG = "SendChoiceActivity";

    /**
     * 之前传递消息的key
     */
    public static final String SEND_MESSAGE = "send_message";
    /**
     * Search results panel, shown by tapping the search bar and hidden by its cancel button.
     */
    private View resultLayout;
    private EditText editText;
    private Adapter searchAdapter;
    /**
     * Every cached contact followed by every tribe, built once in onCreate; this is the list
     * setSearchKey scans.
     */
    private List<SendItem> allItems;
    /**
     * The same list object searchAdapter wraps, so it is cleared and refilled in place and then
     * followed by notifyDataSetChanged.
     */
    private List<SendItem> searchItems;
    /**
     * Maps a contact user id or a tribe id (as a string) to its display name; used to name recent
     * conversations and to filter out those without a name.
     */
    private Map<String, String> mNameMap;
    private Map<String, String> mIconMap;

    /**
     * 要发送的消息
     */
    private YWMessage msg;
    /**
     * Account prefix, stripped from conversation ids so they match the keys in mNameMap.
     */
    private String prefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendchoice);

        resultLayout = findViewById(R.id.search_result_layout);
        editText = (EditText) this.findViewById(R.id.aliwx_search_key);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.send_cancel).setOnClickListener(this);
        findViewById(R.id.choice_friend).setOnClickListener(this);
        findViewById(R.id.choice_tribe).setOnClickListener(this);
        findViewById(R.id.aliwx_search_layout).setOnClickListener(this);
        findViewById(R.id.aliwx_cancel_search).setOnClickListener(this);
        TextView textView = (TextView) this.findViewById(R.id.recent);

        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        if(imKit == null){
            // Without an IM kit, opens login; its result rebuilds or closes this screen.
            startActivityForResult(new Intent(this, LoginActivity.class),888);
        }else {
            prefix = imKit.getAccount().getWxAccount().getPrefix();
            if (imKit == null) {
                finish();
            } else {
                // Recent conversations; they become the rows of the main list after the name
                // lookup below.
                List<YWConversation> list = imKit.getConversationService().getConversationList();
                List<SendItem> sendItems = new ArrayList<>();
                allItems = new ArrayList<>();
                searchItems = new ArrayList<>();
                SendItem item = null;
                List<IYWDBContact> contacts = imKit.getContactService().getContactsFromCache();
                mNameMap = new HashMap<>();
                // Each contact becomes a P2P item and records its name under its user id.
                for (IYWDBContact contact : contacts) {
                    mNameMap.put(contact.getUserId(),contact.getShowName());
                    item = new SendItem();
                    item.setUserName(contact.getShowName());
                    item.setUserId(contact.getUserId());
                    item.setIcon(contact.getAvatarPath());
                    item.setType(YWConversationType.P2P.getValue());
                    allItems.add(item);
                }
                List<YWTribe> tribes = imKit.getTribeService().getAllTribes();
                for (YWTribe tribe : tribes) {
                    // Numeric tribe ids become strings so they key the map the same way user ids
                    // do.
                    mNameMap.put(tribe.getTribeId()+"",tribe.getTribeName());
                    item = new SendItem();
                    item.setUserName(tribe.getTribeName());
                    item.setUserId(tribe.getTribeId() + "");
                    item.setType(YWConversationType.Tribe.getValue());
                    item.setIcon(tribe.getTribeIcon());
                    allItems.add(item);
                }

                // Recent rows carry only type, id and name; no icon is set for them.
                for (YWConversation conversation : list) {
                    item = new SendItem();
                    item.setType(conversation.getConversationType().getValue());
                    String id = conversation.getConversationId();
                    // String.replace removes every occurrence, not just a leading one: with prefix
                    // "px", "pxalice" becomes "alice", and a tribe conversation id "tribe123"
                    // becomes "123".
                    item.setUserId(id.replace(prefix, "").replace("tribe", ""));
                    item.setUserName(mNameMap.get(item.getUserId()));
                    // A conversation whose id has no non-empty name in the map, for example a chat
                    // with someone absent from the cached contacts, is left out of the list.
                    if (!TextUtils.isEmpty(mNameMap.get(item.getUserId()))) {
                        sendItems.add(item);
                    }
                }

                // The "recent" label follows the raw conversation count, taken before the name
                // filter above.
                if (list.size() > 0) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }

                Adapter adapter = new Adapter(sendItems);
                MenuListView listView = (MenuListView) this.findViewById(R.id.menu_listview);
                // A transparent selector removes the default press highlight on rows.
                listView.setSelector(new ColorDrawable(0));
                listView.setAdapter(adapter);

                searchAdapter = new Adapter(searchItems);
                listView = (MenuListView) this.findViewById(R.id.search_listview);
                listView.setSelector(new ColorDrawable(0));
                listView.setAdapter(searchAdapter);

                // The message to forward; it is passed on to the friend and tribe pickers and sent
                // when a row is tapped.
                msg = (YWMessage) getIntent().getSerializableExtra(SEND_MESSAGE);
                View deleteIcon = findViewById(R.id.delete_icon);
                deleteIcon.setOnClickListener(this);
                // Only afterTextChanged reacts; the other two callbacks are required by the
                // interface.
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
                        // A non-empty key refilters and shows the delete icon; an empty key hides
                        // the icon and empties the result list.
                        if (!TextUtils.isEmpty(key)) {
                            setSearchKey(key);
                            deleteIcon.setVisibility(View.VISIBLE);
                        } else {
                            deleteIcon.setVisibility(View.GONE);
                            searchItems.clear();
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the login request started in onCreate; recreate runs onCreate again so the lists
        // are built with the new IM kit.
        if (requestCode == 888) {
            if (LoginSampleHelper.getInstance().getIMKit() == null) {
                finish();
            } else {
                recreate();
            }
        }
    }

    /**
     * Fills searchItems with items whose display name contains the key, case-sensitively: key "an"
     * matches "Dan" and "Jane" but not "Andy". Duplicates are dropped by name, not id, so the
     * first item in allItems order wins, and contacts come before tribes.
     */
    private void setSearchKey(String searchKey) {
        searchItems.clear();
        Set<String> ids = new HashSet<>();
        for (SendItem item: allItems) {
            if (item.getUserName().contains(searchKey)) {
                if (!ids.contains(item.getUserName())) {
                    ids.add(item.getUserName());
                    searchItems.add(item);
                }
            }
        }
        searchAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // Back and cancel both just close the screen; clearing the text via the delete icon
        // triggers the watcher's empty branch, which hides the icon and clears the results.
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
            case R.id.choice_friend:
                // Both keys hold the string "send_message", so the friend picker reads msg under
                // its own constant.
                Intent friendIntent = new Intent(getApplicationContext(), SendFriendActivity.class);
                friendIntent.putExtra(SendFriendActivity.SEND_MESSAGE, msg);
                startActivity(friendIntent);
                break;
            case R.id.choice_tribe:
                Intent tribeIntent = new Intent(getApplicationContext(), SendTribeActivity.class);
                tribeIntent.putExtra(SEND_MESSAGE, msg);
                startActivity(tribeIntent);
                break;
        }
    }

    /**
     * Backs both the recent list and the search list; it keeps a reference to the given list, so
     * later changes show after notifyDataSetChanged.
     */
    class Adapter extends BaseAdapter {
        List<SendItem> list;

        public Adapter(List<SendItem> list) {
            this.list = list;
            for (SendItem item : list) {
                Log.d(TAG, "Adapter: item=" + item);
            }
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
            // The position doubles as the row id; nothing else identifies rows.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SendItem item = list.get(position);
            Log.d(TAG, "getView: item=" + item);
            Log.d(TAG, "getView: position=" + position);

            SendChoiceActivity.ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its two child views cached in a
            // ViewHolder tag, while a reused row takes the cached holder back.
            if (convertView == null) {
                holder = new SendChoiceActivity.ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.send_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.contact_name);
                holder.img = (ImageView) convertView.findViewById(R.id.send_icon);
                convertView.setTag(holder);
            } else {
                holder = (SendChoiceActivity.ViewHolder) convertView.getTag();
            }
            // The image is a built-in default chosen by type; the item's stored icon is not drawn,
            // and any other type leaves the image as it was.
            if (item.getType() == YWConversationType.P2P.getValue()) {
                holder.img.setImageResource(R.drawable.aliwx_head_default);
            }else if (item.getType() == YWConversationType.Tribe.getValue()) {
                holder.img.setImageResource(R.drawable.aliwx_tribe_head_default);
            }
            String showName = item.getUserName();
            // A null name leaves the text view as it was.
            if (showName != null) {
                holder.tv.setText(showName);
            }

            // A fresh listener is set on every bind so that it captures this position's item,
            // replacing the one a recycled row had.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty id only shows a toast; nothing is forwarded.
                    if (TextUtils.isEmpty(item.getUserId())) {
                        IMNotificationUtils.getInstance().showToast(getApplicationContext(), "forward userid can't be empty!");
                    } else {
                        //先检测是否已经登录
                        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
                        // Without a logged-in IM core the tap is ignored silently.
                        if (imKit == null || imKit.getIMCore() == null) {
                            return;
                        }
                        String currentUserId = imKit.getIMCore().getLoginUserId();
                        // Tapping a row whose id is the logged-in user's own id does nothing.
                        if (!item.getUserId().equals(currentUserId)) {
                                if ("id".compareTo("e") == 0) {
                                    EServiceContact con = YWContactFactory.createEServiceContact("openim官方客服",0);
                                    imKit.getConversationService().forwardMsgToEService(con, msg, null);
                                    Intent intent = imKit.getChattingActivityIntent(con);
                                    startActivity(intent);
                                    finish();
                                } else if (item.getType() == YWConversationType.Tribe.getValue()) {
                                    try {
                                        // The id parsed here is the tribe id stripped of prefix
                                        // and "tribe" in onCreate, or the tribe id string stored
                                        // from the tribe list.
                                        Long tribeId = Long.valueOf(item.getUserId());
                                        imKit.getConversationService().forwardMsgToTribe(tribeId, msg, null);
                                        Intent intent = imKit.getTribeChattingActivityIntent(tribeId);
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception e) {
                                        // Tribe id is not long
                                    }
                                } else if (item.getType() == YWConversationType.P2P.getValue()) {
                                    // For a contact, builds an app contact with this app's key,
                                    // forwards the message, opens that chat and closes the
                                    // chooser.
                                    IYWContact con = YWContactFactory.createAPPContact(item.getUserId(), imKit.getIMCore().getAppKey());
                                    imKit.getConversationService().forwardMsgToContact (con, msg, null);
                                    Intent intent = imKit.getChattingActivityIntent(item.getUserId());
                                    startActivity(intent);
                                    finish();
                                }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the name and icon views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        private TextView tv;
        private ImageView img;
    }

    /**
     * One row's data: type holds a YWConversationType value, and icon holds an avatar path or
     * tribe icon that getView does not read.
     */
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

        /**
         * Used by the debug logs in the adapter.
         */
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
