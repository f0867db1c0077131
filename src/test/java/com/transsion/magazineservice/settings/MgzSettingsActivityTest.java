/*
 * Exercises the carousel row of MgzSettingsActivity. setUp resets the stored values to carousel
 * off and ribbon 0. The test taps the row twice through click, which moves the clock one second
 * first so no tap is dropped. The first tap stores carousel on and ribbon 1. The second opens the
 * latest dialog, and only after its positive button do the switch and the setting read off.
 */
package com.transsion.magazineservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Switch;

import com.transsion.brandstyle.BrandIds;
import com.transsion.magazineservice.R;

import java.time.Duration;

import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The settings screen's carousel switch, with the privacy terms agreed: turning it on stores the
 * carousel on and the ribbon mode 1; turning it off asks first, and only OK stores it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MgzSettingsActivityTest {

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // Set before the test builds the activity, so the screen starts with the terms agreed.
        LockScreenSettings.setPrivacyAgreed(true);
        // Fixed start values, so the reads after the first tap can only pass if the screen wrote
        // them; the reads use -1 or the opposite boolean as defaults to catch a missing write.
        LockScreenSettings.getDataBox().putBoolean("mgz_lockscreen_carousel_enabled", false);
        LockScreenSettings.getDataBox().putInt("lockscreen_ribbon_status", 0);
    }

    @Test
    public void carouselSwitchStoresCarouselAndRibbon() {
        ActivityController<MgzSettingsActivity> controller = Robolectric.buildActivity(MgzSettingsActivity.class).setup();
        MgzSettingsActivity activity = controller.get();
        Switch carousel = activity.findViewById(R.id.carousel_switch);
        // The switch shows the stored off value when the screen opens.
        assertFalse(carousel.isChecked());

        click(activity);
        assertTrue(carousel.isChecked());
        assertTrue(LockScreenSettings.getDataBox().getBoolean("mgz_lockscreen_carousel_enabled", false));
        assertEquals(1, LockScreenSettings.getDataBox().getInt("lockscreen_ribbon_status", -1));

        click(activity);
        // getLatestDialog returns the most recently shown dialog, which is the confirmation opened
        // by this tap.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // While the dialog is open, the stored carousel value is still on.
        assertTrue(LockScreenSettings.getDataBox().getBoolean("mgz_lockscreen_carousel_enabled", false));
        confirm.findViewById(BrandIds.positiveButton).performClick();
        // Idles so the work after OK runs before the switch and the setting are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(carousel.isChecked());
        assertFalse(LockScreenSettings.getDataBox().getBoolean("mgz_lockscreen_carousel_enabled", true));
        controller.pause().stop().destroy();
    }

    /** Taps apart by more than the screen's fast-click window (400 ms). */
    private static void click(MgzSettingsActivity activity) {
        // One second on the test clock is well past the 400 ms window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.rl_wallpaper_carousel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
