/*
 * Runs the swipe-left screen through one on-then-off cycle and checks what it stores and
 * broadcasts. Before each test, setUp sets the feature property, initialises AppUtils with the
 * application and resets mgz_is_open_app to 0. The test then clicks the row twice, confirms the
 * second click through the dialog's positive button, and reads the swipe_enable extras of the
 * matching broadcasts in the order they were sent.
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
import java.util.List;
import java.util.stream.Collectors;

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
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The swipe-left screen on a device with the swipe-left feature: turning the switch on stores
 * mgz_is_open_app 1 and tells SystemUI; turning it off asks first, then stores 0 and tells
 * SystemUI again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeLeftSwitchActivityTest {

    @Before
    public void setUp() {
        // read once, when the swipe-left manager class is first loaded
        ShadowSystemProperties.override("ro.os_mgz_service_feature_swipe", "1");
        AppUtils.init(RuntimeEnvironment.getApplication());
        // Each test starts from 0, so the switch opens unchecked and the first click turns it on.
        LockScreenSettings.getDataBox().putInt("mgz_is_open_app", 0);
    }

    @Test
    public void switchStoresOpenAppAndBroadcasts() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the switch is read.
        ActivityController<SwipeLeftSwitchActivity> controller = Robolectric.buildActivity(SwipeLeftSwitchActivity.class).setup();
        SwipeLeftSwitchActivity activity = controller.get();
        Switch swipeSwitch = activity.findViewById(R.id.left_swipe_browse_switch);
        assertFalse(swipeSwitch.isChecked());

        // Turning the switch on takes effect at once, with no dialog.
        click(activity);
        assertTrue(swipeSwitch.isChecked());
        assertEquals(1, LockScreenSettings.getDataBox().getInt("mgz_is_open_app", -1));

        // Turning it off only opens the confirmation dialog; the stored value stays at 1 until the
        // dialog is confirmed.
        click(activity);
        // nothing changes before the dialog's OK
        assertEquals(1, LockScreenSettings.getDataBox().getInt("mgz_is_open_app", -1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(BrandIds.positiveButton).performClick();
        // The positive button's work may be posted, so the main looper runs before the switch and
        // the stored value are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipeSwitch.isChecked());
        assertEquals(0, LockScreenSettings.getDataBox().getInt("mgz_is_open_app", -1));

        // The broadcast intents with the swipe action, in send order, mapped to their swipe_enable
        // extra; the false default applies only where the extra is missing.
        List<Boolean> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.transsion.magazineservice.magazine.swipe.enable".equals(i.getAction()))
                .map(i -> i.getBooleanExtra("swipe_enable", false))
                .collect(Collectors.toList());
        // Exactly two broadcasts, on and then off; a third one or a different order fails here.
        assertEquals(List.of(true, false), sent);
        controller.pause().stop().destroy();
    }

    /**
     * Moves the system clock on by a second, so consecutive clicks are a second apart on the
     * clock. It clicks the row around the switch rather than the switch itself, then runs the main
     * looper so that posted work completes.
     */
    private static void click(SwipeLeftSwitchActivity activity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.rl_left_swipe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
