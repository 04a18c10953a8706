/*
 * Drives the points-shop order flow against the local test server started before each test. A user
 * exchanges a product on its page, then the customer's and the merchant's order lists are opened
 * and their rows checked, tapped and reopened to see that state changes persist on the server. Two
 * helpers carry the shared steps: exchange opens a product page and leaves its confirmation dialog
 * open for the test to answer, and row finds a list row by product name and order state. One test
 * checks instead that points are taken and that a repeat exchange is refused.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.entry.Order;
import com.renvevik.server.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Before
    public void setUp() {
        // Each test needs the server for login, product pages and order lists.
        Wait.startServer();
    }

    /** Exchanges a product on its page; the dialog that asks to confirm is left open. */
    private static ProductDetailActivity exchange(int productId) {
        Intent intent = new Intent().putExtra(ProductDetailActivity.EXTRA_PRODUCT_ID, productId);
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Waits for the exchange area to show, which the test takes as the page being ready to
        // exchange.
        Wait.until(() -> activity.findViewById(R.id.exchange).getVisibility() == View.VISIBLE);
        // Clearing the recorded dialogs first means the wait below can succeed only on a dialog
        // raised by this click, not on one left from an earlier step.
        ShadowAlertDialog.reset();
        Wait.click(activity.findViewById(R.id.tv_exchange_goods));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    /** The row of the order list showing the newest order of the product in the given state. */
    private static View row(android.app.Activity activity, String product, int status) {
        // The pull-to-refresh widget wraps the real ListView, and the adapter lives on that inner
        // list.
        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.voice_listview)).getRefreshableView();
        // Rows load in the background, so this waits until at least one order is listed before
        // scanning.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Scans from index 0 and returns the first item matching both name and status, so a
        // product with several orders in the same state yields whichever the adapter lists first.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Order order = (Order) rows.getAdapter().getItem(i);
            if (order.getPRODUCT_NAME().equals(product) && order.getORDER_STATUS() == status) {
                // Builds a fresh row view with no recycled view, so what it shows is what the
                // adapter binds for that order.
                return rows.getAdapter().getView(i, null, rows);
            }
        }
        throw new AssertionError(product + " not listed in state " + status);
    }

    @Test
    public void myOrdersConfirmAnOrderInStateOne() {
        LoginActivityTest.login("13800000001", "123456");
        Accounts.user(1).points = 500;
        exchange(4);
        // Declining the dialog still leaves an order for the product in state 1, which the list
        // check below relies on.
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
        View row = row(list, "笔记本", 1);
        // An order in state 1 shows its confirm area; tapping confirm hides it and changes the
        // label, and the same order then lists in state 4 without a confirm area.
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_confirm_layout).getVisibility());
        Wait.click(row.findViewById(R.id.confirm));
        Wait.until(() -> row.findViewById(R.id.order_confirm_layout).getVisibility() == View.GONE);
        assertEquals(list.getString(R.string.order_no_get), ((TextView) row.findViewById(R.id.user_not_confirm)).getText().toString());
        assertEquals(View.GONE, row(list, "笔记本", 4).findViewById(R.id.order_confirm_layout).getVisibility());

        // A newly created list loads again from the server, so finding the order in state 4 here
        // shows the confirmation was stored and not only drawn.
        OrderListActivity again = Robolectric.setupActivity(OrderListActivity.class);
        row(again, "笔记本", 4);
    }

    @Test
    public void merchantHandsOverAnOrderInStateFour() {
        LoginActivityTest.login("13800000003", "111111");
        Accounts.user(3).points = 2000;
        exchange(5);
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // This time the exchange is confirmed, and the success toast marks it done before the
        // merchant side looks.
        Wait.until(() -> ShadowToast.showedToast("兑换成功"));

        BusinessOrderListActivity shop = Robolectric.setupActivity(BusinessOrderListActivity.class);
        // The merchant sees the new order in state 4; handing it over shows its state label and
        // moves it to state 3.
        View row = row(shop, "故事书", 4);
        Wait.click(row.findViewById(R.id.confirm));
        Wait.until(() -> row.findViewById(R.id.order_state).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("已交付"));
        assertEquals(View.VISIBLE, row(shop, "故事书", 3).findViewById(R.id.order_state).getVisibility());
        // Reopening the merchant list checks that state 3 came back from the server.
        row(Robolectric.setupActivity(BusinessOrderListActivity.class), "故事书", 3);
    }

    @Test
    public void aPullAfterTheSessionExpiredListsEachOrderOnceAndAFailedPullEnds() {
        LoginActivityTest.login("13800000001", "123456");
        Accounts.user(1).points = 500;
        exchange(4);
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        OrderListActivity list = Robolectric.setupActivity(OrderListActivity.class);
        row(list, "笔记本", 1);
        PullToRefreshListView pull = list.findViewById(R.id.voice_listview);
        ListView rows = pull.getRefreshableView();
        int count = rows.getAdapter().getCount();
        // Gives the list a size so a pull gesture has room to act on it.
        pull.layout(0, 0, 480, 800);
        // Replacing the session id makes the next request meet an expired session; the wait below
        // sees the id replaced once the app has renewed it.
        com.renvevik.android.AppContext.sessionId = "expired";
        com.renvevik.android.fragment.ModuleZiXunTest.pull(pull, 600);
        Wait.until(() -> !pull.isRefreshing() && !"expired".equals(com.renvevik.android.AppContext.sessionId));
        Wait.settle();
        // The count before and after the retried pull must match, so reloading after the renewal
        // must not append the same orders a second time.
        assertEquals(count, rows.getAdapter().getCount());

        // A pull the other way with the server down follows; the merchant list also shows the
        // customer's new order in state 1 and takes the same pull.
        com.renvevik.android.fragment.ModuleZiXunTest.pullWhileTheServerIsDown(pull, -600);
        BusinessOrderListActivity shop = Robolectric.setupActivity(BusinessOrderListActivity.class);
        row(shop, "笔记本", 1);
        com.renvevik.android.fragment.ModuleZiXunTest.pullWhileTheServerIsDown(shop.findViewById(R.id.voice_listview), 600);
    }

    @Test
    public void exchangeTakesThePointsAndARepeatIsRefused() {
        LoginActivityTest.login("13800000002", "654321");
        Accounts.User user = Accounts.user(2);
        user.points = 600;
        ProductDetailActivity activity = exchange(3);
        // With 600 points before and 300 while the dialog is still open, product 3 costs 300
        // points, and they are already gone before the dialog is answered.
        assertEquals(300, user.points);
        assertEquals("确认兑换自动铅笔?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.until(() -> ShadowToast.showedToast(activity.getString(R.string.exhcange_success)));

        // Tapping exchange again on the same page gives the refusal toast and leaves the balance
        // at 300.
        Wait.click(activity.findViewById(R.id.tv_exchange_goods));
        Wait.until(() -> ShadowToast.showedToast(activity.getString(R.string.exhcange_repeat)));
        assertEquals(300, user.points);
    }
}
