/*
 * Drives the points screen against the local server: showing and refreshing the balance, spending
 * through a dialog, redeeming an invite code, renewing an expired session, and a hidden
 * merchant-orders entry. Tests change Accounts.User fields directly and read them back after UI
 * actions, so those objects hold the balances the screen shows and changes. open and spend are
 * package-level so that ScoreStoreActivityTest can reuse them. open needs a login first, and spend
 * returns before its request ends, leaving callers to wait.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.server.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the server that Wait.startServer
        // prepares.
        Wait.startServer();
    }

    /**
     * The balance arrives asynchronously; waiting until the score text equals user.points means
     * callers never read the screen before it has loaded.
     */
    static ScoreActivity open(Accounts.User user) {
        ScoreActivity activity = Robolectric.setupActivity(ScoreActivity.class);
        TextView score = activity.findViewById(R.id.score);
        Wait.until(() -> score.getText().toString().equals(String.valueOf(user.points)));
        return activity;
    }

    static void spend(ScoreActivity activity, String amount) {
        Wait.click(activity.findViewById(R.id.inputScore));
        // The spend dialog is the support-library AlertDialog, unlike the invite dialog below,
        // which is the framework one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.score_et)).setText(amount);
        Wait.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void showsTheBalanceAndReloadsOnChange() {
        // Without a login, the screen is expected to send the user to LoginActivity.
        ScoreActivity loggedOut = Robolectric.setupActivity(ScoreActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        LoginActivityTest.login("13800000001", "123456");
        Accounts.User user = Accounts.user(1);
        ScoreActivity activity = open(user);
        // Changing the points alone doesn't refresh the screen; the SCORE_CHANGE_ACTION broadcast
        // makes it reload, and the text must then reach the new value.
        user.points += 7;
        activity.sendBroadcast(new Intent(ScoreActivity.SCORE_CHANGE_ACTION));
        Wait.until(() -> ((TextView) activity.findViewById(R.id.score)).getText().toString().equals(String.valueOf(user.points)));
    }

    @Test
    public void spendingRoundsDownToHundredsAndNeverGoesBelowZero() {
        LoginActivityTest.login("13800000002", "654321");
        Accounts.User user = Accounts.user(2);
        user.points = 300;
        ScoreActivity activity = open(user);

        // Text that isn't a number is refused at once with the input_score toast, with no wait
        // needed.
        spend(activity, "2x0");
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.input_score)));

        // Starting from 300, spending 250 leaves 100; below, spending 50 from 100 leaves 0 and
        // never less.
        spend(activity, "250");
        Wait.until(() -> ShadowToast.showedToast(activity.getString(R.string.consume_success)));
        assertEquals(100, user.points);
        Wait.until(() -> ((TextView) activity.findViewById(R.id.score)).getText().toString().equals("100"));

        spend(activity, "50");
        Wait.until(() -> user.points == 0);
        // 12345678901 is beyond int's maximum of 2147483647; the expected answer is the literal
        // toast asserted below, with the balance still 0.
        spend(activity, "12345678901");
        Wait.until(() -> ShadowToast.showedToast("积分不足"));
        assertEquals(0, user.points);
    }

    @Test
    public void inviteCodeOnceGivesBothUsersPoints() {
        LoginActivityTest.login("13800000003", "111111");
        Accounts.User user = Accounts.user(3);
        Accounts.User inviter = Accounts.user(2);
        int before = user.points;
        int inviterBefore = inviter.points;
        ScoreActivity activity = open(user);

        // Confirming with the code box empty only gives the input_shared_code toast.
        Wait.click(activity.findViewById(R.id.share_code));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Wait.click(dialog.findViewById(R.id.txt_confirm));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.input_shared_code)));

        Wait.click(activity.findViewById(R.id.share_code));
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_txt)).setText("NOCODE");
        Wait.click(dialog.findViewById(R.id.txt_confirm));
        Wait.until(() -> ShadowToast.showedToast("邀请码无效"));

        Wait.click(activity.findViewById(R.id.share_code));
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_txt)).setText(inviter.sharedCode);
        Wait.click(dialog.findViewById(R.id.txt_confirm));
        Wait.until(() -> activity.findViewById(R.id.shared).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.share_success)));
        assertEquals(before + 100, user.points);
        assertEquals(inviterBefore + 100, inviter.points);

        // After a code is used, tapping again must open no further dialog, so the count of shown
        // dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Wait.click(activity.findViewById(R.id.share_code));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aSpendAndAnInviteCodeSentWithAnExpiredSessionGoThroughAfterRenewal() {
        LoginActivityTest.login("13800000002", "654321");
        Accounts.User user = Accounts.user(2);
        user.points = 300;
        ScoreActivity activity = open(user);
        // An invalid session id makes the next request need a new session; the spend should still
        // go through, taking 300 to 200.
        com.renvevik.android.AppContext.sessionId = "expired";
        spend(activity, "100");
        Wait.until(() -> ShadowToast.showedToast(activity.getString(R.string.consume_success)));
        assertEquals(200, user.points);

        // The same holds for the invite code: redeeming user 1's code takes the balance from 200
        // to 300 once the session is renewed.
        com.renvevik.android.AppContext.sessionId = "expired";
        Wait.click(activity.findViewById(R.id.share_code));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_txt)).setText(Accounts.user(1).sharedCode);
        Wait.click(dialog.findViewById(R.id.txt_confirm));
        Wait.until(() -> user.points == 300);
    }

    @Test
    public void threeQuickLongPressesOnTheStoreShowMerchantOrders() {
        LoginActivityTest.login("13800000001", "123456");
        ScoreActivity activity = open(Accounts.user(1));
        View store = activity.findViewById(R.id.store);
        assertEquals(View.GONE, activity.findViewById(R.id.order_business).getVisibility());
        // Two long presses keep the merchant entry hidden and the third shows it, with no delay
        // between the presses.
        store.performLongClick();
        store.performLongClick();
        assertEquals(View.GONE, activity.findViewById(R.id.order_business).getVisibility());
        store.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.order_business).getVisibility());
        Wait.click(activity.findViewById(R.id.business_order));
        assertEquals(BusinessOrderListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
