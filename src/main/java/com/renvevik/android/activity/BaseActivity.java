package com.renvevik.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.renvevik.android.ActivityStack;
import com.renvevik.android.helper.TokenHelper;

import java.util.ArrayList;

import org.xutils.x;

/**
 * Parent of the app's screens: binds the annotated layout and views, keeps the screen on the
 * activity stack, and offers the session helper, toasts, login and runtime permissions.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Results that arrive under any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 0x7f00;
    protected Context mContext;
    protected TokenHelper mHelper;
    private PermissionCallback permissionCallback;

    /** The answer to requestPermission: granted when every permission asked for is. */
    public static abstract class PermissionCallback {
        public void onGranted() {
        }

        public void onDenied() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout, the @ViewInject fields and the @Event handlers.
        // Subclasses use their views right after super.onCreate, so this must come first.
        x.view().inject(this);
        ActivityStack.getInstance().push(this);
        mContext = this;
        mHelper = TokenHelper.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack holds only screens that are alive.
        ActivityStack.getInstance().finishActivity(this);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void gotoLogin(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    /**
     * Asks for the permissions not yet held; the callback hears at once when all are held.
     */
    public void requestPermission(ArrayList<String> permissions, boolean request, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
        } else if (request) {
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        } else {
            callback.onDenied();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with no waiting callback is dropped.
        if (requestCode != REQUEST_PERMISSIONS || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        // Cleared before the callback runs, so each callback hears only once.
        permissionCallback = null;
        // One refused permission makes the whole request denied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        callback.onGranted();
    }
}
