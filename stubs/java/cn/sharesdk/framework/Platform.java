/*
 * Stand-in for a ShareSDK platform (QQ, WeChat, Sina Weibo). No platform app or server exists
 * here: the account on the platform is the one handed in with authorize(), and showUser() asks
 * the user to allow the sign-in, as the platform's own page would, then reports to the listener.
 * A share is taken as the platform's app would take it, and reported done.
 */
package cn.sharesdk.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    /** What to share: a web page with its title, text and picture. */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imageUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    Context context;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    /** The account signed in to the platform's own app. */
    public void authorize(String userId, String userName, String userIcon) {
        db.userId = userId;
        db.userName = userName;
        db.userIcon = userIcon;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (!isValid()) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + ": no account"));
            return;
        }
        new AlertDialog.Builder(context).setMessage(name + ": " + db.userName)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("id", db.userId);
                        result.put("nickname", db.userName);
                        listener.onComplete(Platform.this, ACTION_USER_INFOR, result);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                }).show();
    }

    /** The platform's app takes the share and reports it done. */
    public void share(ShareParams params) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("url", params.url);
        listener.onComplete(this, ACTION_SHARE, result);
    }

    public boolean isValid() {
        return db.userId != null;
    }

    public void removeAccount() {
        db.userId = null;
        db.userName = null;
        db.userIcon = null;
    }

    public PlatformDb getDb() {
        return db;
    }
}
