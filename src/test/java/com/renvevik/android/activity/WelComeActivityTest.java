/*
 * Checks the launch splash screen. It must be the package's launcher activity and show the
 * server's two ads with a skip button. It then moves on to MainActivity after a delay, at once on
 * skip, not at all after back and teardown, and still when the server is down. Main-looper time is
 * advanced by hand to pin the bounds of the delay. tearDown restarts the server because
 * withoutServerStillGoesToMain stops it.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.adgallery.ui.ConvenientBanner;
import com.renvevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @After
    public void tearDown() {
        Wait.startServer();
    }

    private ActivityController<WelComeActivity> launch() {
        Intent launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renvevik.android");
        // The package's launch intent must resolve to this class, which ties the test to the
        // manifest's launcher entry.
        assertEquals(WelComeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(WelComeActivity.class, launcher).setup();
    }

    private static Intent nextStarted(WelComeActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsServerAdsThenGoesToMain() {
        WelComeActivity activity = launch().get();
        ConvenientBanner banner = activity.findViewById(R.id.convenientBanner);
        // The banner's first child is its ViewPager; its adapter appears once the ads have loaded,
        // and two ads give a count of 2.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        Wait.until(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skip).getVisibility());
        assertNull(nextStarted(activity));

        // Nothing has started after 2000 ms, but after 1300 ms more, 3300 ms in all from this
        // point, MainActivity has been started, so the delay falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(nextStarted(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheSplashGoesNowhereLater() {
        ActivityController<WelComeActivity> controller = launch();
        WelComeActivity activity = controller.get();
        // Back and the full teardown both happen before any delay runs; advancing 6 seconds must
        // then start nothing, so the pending move to main is dropped.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(nextStarted(activity));
    }

    @Test
    public void skipGoesToMainAtOnce() {
        WelComeActivity activity = launch().get();
        View skip = activity.findViewById(R.id.skip);
        Wait.until(() -> skip.getVisibility() == View.VISIBLE);
        Wait.click(skip);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutServerStillGoesToMain() {
        AppServer.stop();
        WelComeActivity activity = launch().get();
        // Waits until a WelComeActivity log beginning with onFinished appears; 2000 ms later
        // MainActivity must have started, so a failed ad request does not keep the splash open.
        Wait.until(() -> ShadowLog.getLogsForTag("WelComeActivity").stream()
                .anyMatch(log -> log.msg.startsWith("onFinished")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
