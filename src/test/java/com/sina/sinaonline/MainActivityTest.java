/*
 * Checks the splash screen. Its first content view is an ImageView showing start_img. Nothing
 * starts and the activity isn't finishing until 3 s of main-looper time pass; after that it has
 * started the bundle activity for the rec page and is finishing.
 */
package com.sina.sinaonline;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void splashShowsStartImageThenOpensRecPageAfter3Seconds() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        ImageView img = (ImageView) content.getChildAt(0);
        assertEquals(R.drawable.start_img, shadowOf(img.getDrawable()).getCreatedFromResId());

        // Before the delay elapses, no intent is queued.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Advances the looper clock by exactly the delay so the posted start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SinaOnlineBundleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Pages.RN + "rec", next.getStringExtra("module_name"));
        assertTrue(splash.isFinishing());
    }
}
