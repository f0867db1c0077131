/*
 * Clicks RibbonSettingActivity's three rows in turn, starting from ribbon mode 1 stored in setUp.
 * After each click the test checks the stored lockscreen_ribbon_status and that the matching radio
 * is selected. The order is articles only, then off, then articles and widgets, so each click
 * changes the value and each assertion sees a new write.
 */
package com.transsion.magazineservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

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
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The ribbon screen's three rows store the ribbon mode: articles and widgets 1, articles only 2,
 * off 0; the chosen row's radio shows selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RibbonSettingActivityTest {

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // Starting at 1 means the first click must write 2, and the last click must write 1 again
        // after the 0 before it.
        LockScreenSettings.getDataBox().putInt("lockscreen_ribbon_status", 1);
    }

    @Test
    public void rowsStoreRibbonStatus() {
        ActivityController<RibbonSettingActivity> controller = Robolectric.buildActivity(RibbonSettingActivity.class).setup();
        RibbonSettingActivity activity = controller.get();

        click(activity, R.id.rl_ribbon_articles_only);
        // The -1 default shows up if the key was never written.
        assertEquals(2, LockScreenSettings.getDataBox().getInt("lockscreen_ribbon_status", -1));
        assertTrue(activity.findViewById(R.id.iv_ribbon_articles_only_radio).isSelected());

        click(activity, R.id.rl_ribbon_off);
        assertEquals(0, LockScreenSettings.getDataBox().getInt("lockscreen_ribbon_status", -1));
        assertTrue(activity.findViewById(R.id.iv_ribbon_off_radio).isSelected());

        click(activity, R.id.rl_ribbon_articles_widgets);
        assertEquals(1, LockScreenSettings.getDataBox().getInt("lockscreen_ribbon_status", -1));
        assertTrue(activity.findViewById(R.id.iv_ribbon_articles_widgets_radio).isSelected());
        // Takes the activity through pause, stop and destroy so its teardown runs as well.
        controller.pause().stop().destroy();
    }

    /** Taps apart by more than the screen's fast-click window (400 ms). */
    private static void click(RibbonSettingActivity activity, int id) {
        // Moving the test clock one second before each tap keeps taps outside the fast-click
        // window, so none is ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }
}
