/*
 * Robolectric tests of the application object's start-up and of the activity stack. The first test
 * checks what AppContext's onCreate leaves behind: the shared instance and context, the feedback
 * key read from resources, an initialised ImageLoader and empty cached cookies. The second test
 * starts two screens and checks that destroying the top one makes the first one the top again.
 */
package com.renvevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void onCreateRunsWhole() {
        // Robolectric creates the manifest's application class and runs its onCreate before the
        // test, hence the cast to AppContext.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getInstance());
        assertNotNull(AppContext.getContext());
        assertEquals(app.getString(R.string.feedback_key), AppContext.feedbackKey);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("", AppContext.cacheCookies);
    }

    @Test
    public void aClosedScreenLeavesTheActivityStack() {
        org.robolectric.android.controller.ActivityController<com.renvevik.android.activity.SettingActivity> first =
                org.robolectric.Robolectric.buildActivity(com.renvevik.android.activity.SettingActivity.class).setup();
        org.robolectric.android.controller.ActivityController<com.renvevik.android.activity.SharedActivity> second =
                org.robolectric.Robolectric.buildActivity(com.renvevik.android.activity.SharedActivity.class).setup();
        // setup() runs create, start and resume, so the screen built last is on top.
        assertSame(second.get(), ActivityStack.getInstance().getTopActivity());
        second.get().finish();
        // finish() alone does not run the remaining lifecycle under Robolectric; driving the
        // controller to destroy is what must take the screen off the stack.
        second.pause().stop().destroy();
        assertSame(first.get(), ActivityStack.getInstance().getTopActivity());
    }
}
