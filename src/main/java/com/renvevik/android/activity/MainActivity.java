package com.renvevik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;

import com.renvevik.android.R;
import com.renvevik.android.fragment.ModuleAFragment;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.fragment.ModuleCFragment;
import com.renvevik.android.fragment.ModuleDFragment;
import com.renvevik.android.fragment.ModuleZiXun;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The main screen: the tab bar and the fragment of the chosen tab.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /** Display size in pixels; the display's own values until this screen starts. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static float densityScale = Resources.getSystem().getDisplayMetrics().density;

    /**
     * The order must match fragments: the tab at index i shows fragments[i].
     */
    private static final int[] TAB_IDS = {R.id.tab_shelf, R.id.tab_store, R.id.tab_circle,
            R.id.tab_news, R.id.tab_me};
    /** One fragment a tab, in the tab bar's order. */
    private final Fragment[] fragments = {new ModuleAFragment(), new ModuleBFragment(), new ModuleCFragment(), new ModuleZiXun(), new ModuleDFragment()};
    /**
     * -1 means no tab is shown yet, so the first showTab hides nothing.
     */
    private int currentTab = -1;
    /** The count of unread IM messages, on the "me" tab. */
    @ViewInject(R.id.unread_count)
    public TextView unreadCountView;
    private PermissionResultListener permissionResultListener;

    /** Hears the answer to requestAppPermission. */
    public interface PermissionResultListener {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The static sizes are replaced with this screen's own metrics.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityScale = metrics.density;
        showTab(0);
        // Unregistered in onDestroy; the two calls are paired.
        registerReceiver(imLogoutReceiver, new IntentFilter(LoginActivity.ACTION_LOGOUT_IM));
    }

    @Override
    protected void onStart() {
        // Set before the fragments start, so the "me" tab copies the new count.
        countUnread();
        super.onStart();
    }

    private void countUnread() {
        YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        // With no IM kit the count is 0 and the badge is hidden.
        int unread = kit == null ? 0 : kit.getConversationService().getAllUnreadCount();
        unreadCountView.setText(String.valueOf(unread));
        unreadCountView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /** Logging out (SettingActivity's broadcast) ends the IM login too. */
    private final BroadcastReceiver imLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginSampleHelper.getInstance().logout();
            // Cleared so the IM screen shows "not logged in" after a logout, not the old failure.
            IMActivity.imLoginFailed = false;
            countUnread();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(imLogoutReceiver);
    }

    public void setOnPermissionResultListener(PermissionResultListener listener) {
        this.permissionResultListener = listener;
    }

    /** Asks for the permissions a tab's page needs; the listener set last hears the answer. */
    public void requestAppPermission(ArrayList<String> permissions, final int requestCode) {
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (permissionResultListener != null) {
                    permissionResultListener.onPermissionGranted(requestCode);
                }
            }

            @Override
            public void onDenied() {
                if (permissionResultListener != null) {
                    permissionResultListener.onPermissionDenied();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "me" tab's login for "my questions" answers here.
        if (requestCode == ModuleDFragment.loginRequestCode && resultCode == LoginActivity.RESULT_LOGIN_OK) {
            ((ModuleDFragment) fragments[4]).openMyQuestions();
        }
    }

    /**
     * The shelf in the shelf tab asks for storage through this screen, which hears the answer and
     * shows the shelf again once it is allowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super lets BaseActivity answer the waiting callback. The shelf refresh below runs as
        // well.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and only while the shelf tab is showing.
        if (currentTab == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((ModuleAFragment) fragments[0]).showShelf();
        }
    }

    @Event({R.id.tab_shelf, R.id.tab_store, R.id.tab_circle, R.id.tab_news, R.id.tab_me})
    private void onTabClicked(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == view.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Tapping the tab already shown does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tabs are hidden, not removed, so each fragment keeps its state. A fragment is added only
        // on its first showing.
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
        }
        Fragment fragment = fragments[index];
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.container, fragment);
        }
        transaction.commit();
        currentTab = index;
    }
}
