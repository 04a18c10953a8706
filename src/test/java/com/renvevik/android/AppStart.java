/*
 * Walks the app from its launcher screen to MainActivity under Robolectric. It starts the app
 * server through Wait.startServer, then builds each activity from the intent that started it, lets
 * the main looper run and prints the visible texts of that screen. After each screen it polls for
 * the next started activity and stops at MainActivity or when no further screen starts. print and
 * collect walk the view tree depth-first.
 */
package com.renvevik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README): runs the app from its launcher with the stand-in server, follows it to
 * the main screen and prints each screen it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Wait.startServer();
        // The launcher intent's component names the first activity to build.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The real-time sleep gives work on other threads time to finish before the main
            // looper runs what they posted.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
            // Reaching the main screen ends the walk successfully.
            if (type.getSimpleName().equals("MainActivity")) {
                return;
            }
            intent = null;
            // Polls up to 20 times at 500 ms of looper time, 10 s in all; if no activity starts,
            // intent stays null, the outer loop ends and the method returns.
            for (int i = 0; i < 20 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // getNextStartedActivity consumes the recorded intent, so each started screen is
                // taken only once.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("  texts: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        // Buttons and edit fields are TextViews too, so their non-empty texts are listed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in child order, so texts appear in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
