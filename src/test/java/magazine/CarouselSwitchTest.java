/*
 * Two tests of how the carousel setting stored in the DataBox reaches the lock screen run by
 * SystemUiHost. The first sets a user lock wallpaper through WallpaperManager and shows an app
 * wallpaper. It then turns the setting off and waits for the host to be told of a switch to
 * user_wp. The second writes the carousel and ribbon switches before the host starts and puts the
 * screen to sleep at once. It then drains the library's worker handler and the main looper before
 * checking the ribbon.
 */
package magazine;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.leftOpenBy;
import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static magazine.LockScreenTests.screenOff;
import static magazine.LockScreenTests.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.transsion.lockscreen.expression.userwp.SysWpUtil;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.data.DataBox;
import app.databox.DataBoxFactory;
import app.lockscreen.RibbonUtil;
import app.util2.SwitchUtil;
import app.utils2.AppUtils;
import example.ShadowUserWallpaperManager;
import example.SystemUiHost;
import launcher.DeviceHost;

/**
 * The carousel switched off in the app's settings is read by the lock screen: it puts back the
 * user's own lock wallpaper and shows none of the app's any more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUserWallpaperManager.class)
public class CarouselSwitchTest {

    @Test
    public void theCarouselSwitchedOffInTheAppStopsTheLockScreensTurn() throws Exception {
        storeSources("[{\"requestSource\":\"a\",\"enabled\":1}]", "{\"a\":1}");
        store("a", wp("a", "a1"), wp("a", "a2"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 8x8 bitmap, set with FLAG_LOCK only, gives the user a lock wallpaper of their own to
        // go back to.
        WallpaperManager.getInstance(activity).setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                null, true, WallpaperManager.FLAG_LOCK);
        SystemUiHost host = startHost(activity);
        assertEquals("a1.png", screenOff(host));

        // as the app's settings screen writes it
        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("mgz_lockscreen_carousel_enabled", false);
        // Reads the last OS145 switch bundle, since earlier ones report the app's wallpapers; the
        // wait ends when it names user_wp as the lock wallpaper type.
        await(() -> "user_wp".equals(host.wpSwitchesOS145.get(host.wpSwitchesOS145.size() - 1).getString("to_lock_wp_type")));

        // Neither the view nor a further screen-off shows an app wallpaper any more.
        assertNull(host.shownWallpaper());
        assertNull(screenOff(host));
        // the lock wallpaper's file was opened to see that it is there, and closed again
        assertEquals(List.of(), leftOpenBy(SysWpUtil.class.getName()));
        host.stop();
    }

    @Test
    public void withTheCarouselOnTheRibbonDoesNotShowAsRibbonOnly() throws Exception {
        storeSources("[{\"requestSource\":\"r\",\"enabled\":1}]", "{\"r\":1}");
        store("r", wp("r", "r1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the app's settings and the config fetch write them: carousel and ribbon both on
        DataBox box = DataBoxFactory.getDataBox(activity.getApplication());
        box.putBoolean("mgz_lockscreen_carousel_enabled", true);
        box.putBoolean("lockscreen_ribbon_function_switch", true);
        box.putInt("lockscreen_ribbon_status", 1);
        Settings.Global.putInt(activity.getContentResolver(), "third_wallpaper_show_enable", 1);
        // Unlike startHost, the host is built here step by step, so every switch is written before
        // start and goToSleep follows at once.
        DeviceHost.start(activity.getApplication());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SystemUiHost host = new SystemUiHost();

        host.start(activity, container);
        // the screen goes off before the lock screen has taken in the switches
        host.goToSleep();
        CountDownLatch switchesRead = new CountDownLatch(1);
        // A task posted to the worker handler runs after the ones already queued there, so its
        // countdown means the switch reads queued from start have run; the 10 s wait bounds a
        // stuck worker.
        WallpaperExecutors.workerHandler.post(switchesRead::countDown);
        assertTrue(switchesRead.await(10, TimeUnit.SECONDS));
        // Idling the main looper then runs what the worker posted back to it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the ribbon is on", SwitchUtil.isRibbonEnabled(activity));
        // The ribbon switch is on, yet with the carousel on it does not show as ribbon only.
        assertFalse("the ribbon shows as ribbon only", RibbonUtil.isRibbonShown());
        host.stop();
    }
}
