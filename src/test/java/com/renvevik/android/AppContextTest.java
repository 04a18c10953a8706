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
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getInstance());
        assertNotNull(AppContext.getContext());
        assertEquals(app.getString(R.string.feedback_key), AppContext.feedbackKey);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("", AppContext.cacheCookies);
    }
}
