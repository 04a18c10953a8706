/*
 * Covers the points store: the product list, the spending history with a retry after a failed
 * load, and the product detail page for affordable, too costly and unknown products. detail opens
 * a product by id and waits for its name to load. The history test reuses ScoreActivityTest's open
 * and spend to create an entry first, and ListActivityTest.rows supplies the loaded list rows.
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
import com.renvevik.server.Accounts;
import com.renvevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreStoreActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @After
    public void tearDown() {
        // Starting the server after each test as well means that a test which stops AppServer and
        // fails before restarting it doesn't leave the next test without one.
        Wait.startServer();
    }

    private static ProductDetailActivity detail(int productId) {
        Intent intent = new Intent().putExtra(ProductDetailActivity.EXTRA_PRODUCT_ID, productId);
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // A non-empty name shows that the product's details have loaded, so callers can read the
        // other fields right away.
        Wait.until(() -> ((TextView) activity.findViewById(R.id.name)).length() > 0);
        return activity;
    }

    @Test
    public void storeListsProductsAndATapOpensThatProduct() {
        LoginActivityTest.login("13800000001", "123456");
        ScoreStoreActivity activity = Robolectric.setupActivity(ScoreStoreActivity.class);
        ListView rows = ListActivityTest.rows(activity, R.id.listview, 3);
        Wait.tapRow(rows, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The second row (index 1) is expected to open product 4.
        assertEquals(4, next.getIntExtra(ProductDetailActivity.EXTRA_PRODUCT_ID, 0));
    }

    @Test
    public void historyShowsTheSpendingAndRetriesAfterAnError() {
        LoginActivityTest.login("13800000001", "123456");
        Accounts.user(1).points = 1000;
        ScoreActivity score = ScoreActivityTest.open(Accounts.user(1));
        // Spending 100 of 1000 puts a spending entry into the history before the history screen
        // opens.
        ScoreActivityTest.spend(score, "100");
        Wait.until(() -> Accounts.user(1).points == 900);

        // With the server stopped, the first history load fails. The empty view's second child
        // then shows empty_error, and its third child is the retry control tapped after the
        // restart.
        AppServer.stop();
        ScoreDetailActivity activity = Robolectric.setupActivity(ScoreDetailActivity.class);
        android.view.ViewGroup empty = (android.view.ViewGroup) ((PullToRefreshListView) activity.findViewById(R.id.voice_listview))
                .getRefreshableView().getEmptyView();
        Wait.until(() -> activity.getString(R.string.empty_error).contentEquals(((TextView) empty.getChildAt(1)).getText()));
        Wait.startServer();
        Wait.click(empty.getChildAt(2));
        // The first load is expected to show at most 50 rows: with 3 history entries it shows 3,
        // and with 80 it shows 50.
        ListView rows = ListActivityTest.rows(activity, R.id.voice_listview, Math.min(50, Accounts.user(1).history.size()));
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("消费", ((TextView) first.findViewById(R.id.score_detail)).getText().toString());
    }

    @Test
    public void productDetailShowsWhetherThePointsAreEnough() {
        LoginActivityTest.login("13800000001", "123456");
        Accounts.user(1).points = 400;
        // With 400 points, product 3 offers the exchange button, while product 5 shows less_gold
        // and hides it.
        ProductDetailActivity cheap = detail(3);
        assertEquals(View.VISIBLE, cheap.findViewById(R.id.exchange).getVisibility());
        assertEquals("截止日期: 2027-06-30", ((TextView) cheap.findViewById(R.id.produce)).getText().toString());
        assertEquals("http://www.learning-shop.example/product/3.htm", ((TextView) cheap.findViewById(R.id.link)).getText().toString());
        // Tapping the link opens the product page, passed in the "extra_url" extra.
        Wait.click(cheap.findViewById(R.id.link));
        assertEquals("http://www.learning-shop.example/product/3.htm",
                shadowOf(cheap).getNextStartedActivity().getStringExtra("extra_url"));

        ProductDetailActivity dear = detail(5);
        assertEquals(View.VISIBLE, dear.findViewById(R.id.less_gold).getVisibility());
        assertEquals(View.GONE, dear.findViewById(R.id.exchange).getVisibility());

        // An id the server doesn't know gives the literal toast checked below, and after that
        // neither the exchange tap nor the link tap may start an activity.
        ProductDetailActivity gone = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra(ProductDetailActivity.EXTRA_PRODUCT_ID, 99)).setup().get();
        Wait.until(() -> ShadowToast.showedToast("商品不存在"));
        Wait.click(gone.findViewById(R.id.tv_exchange_goods));
        Wait.click(gone.findViewById(R.id.link));
        assertEquals(null, shadowOf(gone).getNextStartedActivity());
    }
}
