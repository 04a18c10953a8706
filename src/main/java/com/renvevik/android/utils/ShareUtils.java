/*
 * Builds the app's download link from the current channel and the stored invite code. It also
 * shows a dialog that shares a web page to one of three platforms through ShareSDK. The dialog's
 * labels follow the same order as the platform names, so the tapped index picks both. The outcome
 * of each share is reported in a short toast on the application context from x.app(), not on the
 * dialog's context.
 */
package com.renvevik.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.xutils.x;

/**
 * Sharing a page to QQ, WeChat or Sina Weibo, and the app's download link.
 */
public class ShareUtils {
    /**
     * Index-aligned with PLATFORM_LABELS: entry i is the platform shown as label i.
     */
    private static final String[] PLATFORMS = {QQ.NAME, Wechat.NAME, SinaWeibo.NAME};
    /**
     * Rows shown in the dialog. Any change to their order or count must be matched in PLATFORMS.
     */
    private static final String[] PLATFORM_LABELS = {"QQ", "微信", "新浪微博"};

    /** The app's download page for this channel, carrying the user's invite code. */
    public static String buildDownloadUrl(Context context) {
        String channel = context.getResources().getString(com.renvevik.android.R.string.suny_channel);
        // The code is read with a String default, so it comes back as text. A missing code leaves
        // the query value empty.
        String sharedCode = PreferenceUtils.getPreference(context, ApiEndpoints.SHARED_CODE_KEY, "").toString();
        // With channel "abc" and code "X1" the result is APP_BASE_URL followed by
        // "ABC/download?sharedcode=X1", because the channel is uppercased.
        return ApiEndpoints.APP_BASE_URL + channel.toUpperCase() + "/download?sharedcode=" + sharedCode;
    }

    public static void showShareDialog(final Context context, final String text, final String url, final String imageUrl) {
        new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same text serves as both title and body. The share is of web-page
                        // type, so url and imageUrl are what the platform presents.
                        Platform.ShareParams params = new Platform.ShareParams();
                        params.setShareType(Platform.SHARE_WEBPAGE);
                        params.setTitle(text);
                        params.setText(text);
                        params.setUrl(url);
                        params.setImageUrl(imageUrl);
                        // which is the tapped row's index, and it selects the platform name from
                        // PLATFORMS.
                        Platform platform = ShareSDK.getPlatform(context, PLATFORMS[which]);
                        // The listener is set before share() is called, so each outcome (done,
                        // failed or cancelled) reaches one of the three toasts.
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                                Toast.makeText(x.app(), "分享成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Platform platform, int action, Throwable throwable) {
                                Toast.makeText(x.app(), "分享失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel(Platform platform, int action) {
                                Toast.makeText(x.app(), "取消分享", Toast.LENGTH_SHORT).show();
                            }
                        });
                        platform.share(params);
                    }
                }).show();
    }
}
