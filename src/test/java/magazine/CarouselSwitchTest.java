package magazine;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static magazine.LockScreenTests.screenOff;
import static magazine.LockScreenTests.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.databox.DataBoxFactory;
import app.utils2.AppUtils;
import example.ShadowUserWallpaperManager;
import example.SystemUiHost;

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
        WallpaperManager.getInstance(activity).setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                null, true, WallpaperManager.FLAG_LOCK);
        SystemUiHost host = startHost(activity);
        assertEquals("a1.png", screenOff(host));

        // as the app's settings screen writes it
        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("mgz_lockscreen_carousel_enabled", false);
        await(() -> "user_wp".equals(host.wpSwitchesOS145.get(host.wpSwitchesOS145.size() - 1).getString("to_lock_wp_type")));

        assertNull(host.shownWallpaper());
        assertNull(screenOff(host));
        host.stop();
    }
}
