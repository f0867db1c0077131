package com.transsion.lockscreen.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The lock screen's ribbon touch layer follows the ribbon when it moves out of the way of the
 * fingerprint tip or the battery-low line.
 */
@RunWith(RobolectricTestRunner.class)
public class RibbonEventViewTest {

    @Test
    public void anAnimatedMoveSlidesFromWhereTheLayerStood() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RibbonEventView view = new RibbonEventView(activity, null);

        view.updateTranslation(true, 120, false);
        // the slide's first value is set as it starts
        assertEquals(0f, view.getTranslationY(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RibbonContentView.animDuration));
        assertEquals(120f, view.getTranslationY(), 0f);
    }
}
