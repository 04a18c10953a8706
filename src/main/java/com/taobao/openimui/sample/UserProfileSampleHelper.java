package com.taobao.openimui.sample;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.renvevik.android.AppContext;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.utils.PreferenceUtils;

import org.xutils.x;

/**
 * Tells the IM how to show the app's users.
 */
public class UserProfileSampleHelper {

    /**
     * Hands the IM the name and avatar that the app has of a user: those of the user logged in,
     * saved at login. Called at IM login, after the kit is made.
     */
    public static void initProfileCallback() {
        // The kit must already exist, so this must run after initIMKit.
        final YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        kit.getContactService().setContactProfileCallback(new IYWContactProfileCallback() {
            @Override
            public IYWContact onFetchContactInfo(final String userId) {
                // Only the logged-in user, matched by the id saved at login, gets a profile. Every
                // other id gets null.
                if (!userId.equals(String.valueOf(PreferenceUtils.getPreference(x.app(), AppContext.USER_ID_KEY, "")))) {
                    return null;
                }
                // Name and avatar are read on each lookup. Unset values become "".
                final String name = String.valueOf(PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_NAME, ""));
                final String avatar = String.valueOf(PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_IMAGE, ""));
                return new IYWContact() {
                    @Override
                    public String getUserId() {
                        return userId;
                    }

                    @Override
                    public String getAppKey() {
                        // The app key comes from the kit held when the callback was set, not from
                        // a later one.
                        return kit.getIMCore().getAppKey();
                    }

                    @Override
                    public String getShowName() {
                        return name;
                    }

                    @Override
                    public String getAvatarPath() {
                        return avatar;
                    }
                };
            }
        });
    }
}
