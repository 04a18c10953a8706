/*
 * Checks for a newer release of the app. checkUpdate sends the channel id from resources to the
 * update endpoint, decrypts and parses the reply, and compares its version code with the installed
 * one. When the server reports success with a higher code, a dialog shows the new version's name
 * and notes, and its positive button opens the app location in a viewer. Otherwise, only a manual
 * check tells the user the app is current, and network errors likewise show only for a manual
 * check.
 */
package com.renvevik.android.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.entry.UpdateInfo;
import com.renvevik.android.utils.BookUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Asks the server for the channel's newest version; offers it when it is newer than this one.
 */
public class AppUpdater {
    private static final String APP_UPDATE = ApiEndpoints.BASE_URL + ApiEndpoints.APP_UPDATE;
    private final Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /** manual: the user asked, so "no newer version" is said too. */
    public void checkUpdate(final boolean manual) throws PackageManager.NameNotFoundException {
        // The installed version code is read before the request so the reply can be compared with
        // it; a missing package throws to the caller and no request is sent.
        final int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        RequestParams params = new RequestParams(APP_UPDATE);
        params.addBodyParameter("channelid", context.getString(R.string.suny_channel));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    UpdateInfo info = new Gson().fromJson(BookUtils.decryptJson(result), new TypeToken<UpdateInfo>() {
                    }.getType());
                    // Both conditions must hold, and a nonzero error code counts as no update.
                    // With version 12 installed, a successful reply with 13 shows the dialog,
                    // while a reply with 12 only shows a toast on a manual check.
                    if (info.getErrorCode() == 0 && info.getVERSION_CODE() > versionCode) {
                        showUpdateDialog(info);
                    } else if (manual) {
                        Toast.makeText(context, R.string.update_latest, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that fails to decrypt or parse is only logged, so even a manual
                    // check shows nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (manual) {
                    Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showUpdateDialog(final UpdateInfo info) {
        new AlertDialog.Builder(context).setTitle(info.getVERSION_NAME()).setMessage(info.getVERSION_DETAIL())
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAPP_LOCATION())));
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
