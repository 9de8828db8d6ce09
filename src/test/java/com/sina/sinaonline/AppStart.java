/*
 * Runs the real launch path once: MainActivity, then the activity named by its next started
 * intent, so both go through their setup under Robolectric.
 */
package com.sina.sinaonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host (see README): the launcher activity is created and
 * shown, 3 s pass on the main looper, and the activity it started is created and shown. Not a test:
 * the test command leaves it out, and it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances main-looper time by the splash delay so the posted start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(SinaOnlineBundleActivity.class, next).setup();
    }
}
