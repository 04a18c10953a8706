/*
 * Drives the share page end to end against the test server. A logged-in user shares through the
 * dialog and then opens the referral list. The test checks that a user whose inviterId points at
 * them is listed, that the list screen shows the referral heading instead of the usual title, and
 * that its left button finishes it.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.server.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharedActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @Test
    public void sharesTheAppAndListsMyReferrals() {
        LoginActivityTest.login("13800000001", "123456");
        // Makes user 2 the invitee of user 1, so the referral list opened below must hold exactly
        // that one row, which the wait counts on.
        Accounts.user(2).inviterId = 1;
        SharedActivity activity = Robolectric.setupActivity(SharedActivity.class);
        Wait.click(activity.findViewById(R.id.btn_share));
        // Picks the second item of the share dialog; only the success toast is checked afterwards,
        // not which target was used.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Wait.idle();
        assertTrue(ShadowToast.showedToast("分享成功"));

        Wait.click(activity.findViewById(R.id.btn_recommend));
        // The referral page is built from the intent the share page started, so it gets whatever
        // extras that click put in.
        RecommendDetailActivity referrals = Robolectric.buildActivity(RecommendDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) referrals.findViewById(R.id.voice_listview)).getRefreshableView();
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        TextView name = rows.getAdapter().getView(0, null, rows).findViewById(R.id.lv_item_tv);
        assertEquals(Accounts.user(2).name, name.getText().toString());
        assertEquals(referrals.getString(R.string.shared_person), ((TextView) referrals.findViewById(R.id.title_guess)).getText().toString());
        assertEquals(android.view.View.GONE, referrals.findViewById(R.id.title).getVisibility());
        Wait.click(referrals.findViewById(R.id.btn_left));
        assertEquals(android.view.View.VISIBLE, referrals.findViewById(R.id.btn_left).getVisibility());
        assertTrue(referrals.isFinishing());
    }
}
