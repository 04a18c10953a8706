package com.renvevik.android.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.entry.ErrorCode;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.PreferenceUtils;

import java.net.HttpCookie;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * Renews an expired server session (errorCode 10) with the token stored at login. The screen's
 * listener then repeats its request, or sends the user to login when there is no token or the
 * server refuses it.
 */
public class TokenHelper {
    private static final String TAG = "TokenHelper";
    private static final String TOKEN_ASYNC = ApiEndpoints.BASE_URL + ApiEndpoints.TOKEN_ASYNC;
    /**
     * Created on first use; the same helper then serves every screen.
     */
    private static TokenHelper instance;
    /**
     * Only one listener: each setOnTokenListener call replaces the last.
     */
    private TokenListener listener;
    /** Renewals under way, by listener and request code: the same one asked twice is renewed once. */
    private final Set<String> renewing = new HashSet<>();

    public interface TokenListener {
        /** The session is renewed: repeat the request of this code. */
        void onTokenCallback(int requestCode);

        /** No renewal is possible: the user has to log in. */
        void onTokenFailed(int requestCode);

        /** The server refused the stored token, which is now cleared. */
        void onTokenCleared();
    }

    public static TokenHelper getInstance() {
        if (instance == null) {
            instance = new TokenHelper();
        }
        return instance;
    }

    public void setOnTokenListener(TokenListener listener) {
        this.listener = listener;
    }

    /**
     * The screen asking hears the answer when it is a listener itself; otherwise the listener set
     * last does (a fragment's, whose activity asks).
     */
    public void refreshToken(final int requestCode, final Activity activity) {
        // Chosen now, so a listener set during the renewal does not receive this reply.
        final TokenListener target = activity instanceof TokenListener ? (TokenListener) activity : listener;
        String userId = PreferenceUtils.getPreference(activity, AppContext.USER_ID_KEY, "").toString();
        String token = PreferenceUtils.getPreference(activity, AppContext.TOKEN_KEY, "").toString();
        // Without both values the renewal cannot be signed, so the screen goes straight to login.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            target.onTokenFailed(requestCode);
            return;
        }
        // Key by listener and request code. A second ask while the first is running is dropped and
        // gets no answer of its own.
        final String renewal = System.identityHashCode(target) + "/" + requestCode;
        if (!renewing.add(renewal)) {
            return;
        }
        String cTime = String.valueOf(System.currentTimeMillis());
        RequestParams params = new RequestParams(TOKEN_ASYNC);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("token", token);
        params.addBodyParameter("cTime", cTime);
        // The sign is the MD5 of userId, token and cTime joined by "|" in that order. The server
        // has to build it the same way.
        params.addBodyParameter("sign", MD5.md5(userId + "|" + token + "|" + cTime));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is encrypted. Anything that fails to decrypt or parse lands in the
                    // catch.
                    ErrorCode reply = new Gson().fromJson(BookUtils.decryptJson(result), new TypeToken<ErrorCode>() {
                    }.getType());
                    // Success also needs the new JSESSIONID cookie. Without it the token counts as
                    // refused.
                    if (reply.getErrorCode() == 0 && saveSession(activity)) {
                        target.onTokenCallback(requestCode);
                        return;
                    }
                    // The token is cleared, so every later call fails at once on the empty token.
                    PreferenceUtils.putPreference(activity, AppContext.TOKEN_KEY, "");
                    target.onTokenCleared();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a refusal or an exception. A refusal therefore calls
                // onTokenCleared and then onTokenFailed.
                target.onTokenFailed(requestCode);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: " + ex.getMessage());
                target.onTokenFailed(requestCode);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the same request can be renewed again.
                renewing.remove(renewal);
            }
        });
    }

    private boolean saveSession(Activity activity) {
        // The cookies the renewal reply set for this address.
        for (HttpCookie cookie : DbCookieStore.INSTANCE.get(URI.create(TOKEN_ASYNC))) {
            if ("JSESSIONID".equals(cookie.getName())) {
                AppContext.sessionId = cookie.getValue();
                // Kept in memory and also in preferences, so the session outlives a restart.
                PreferenceUtils.putPreference(activity, AppContext.SESSION_ID_KEY, cookie.getValue());
                return true;
            }
        }
        return false;
    }
}
