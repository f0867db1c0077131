package magazine;

import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static magazine.LockScreenTests.screenOff;
import static magazine.LockScreenTests.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.SystemUiHost;

/**
 * The example host (example.SystemUiHost) does the system UI's part over the app started from its
 * manifest: it binds the lock-screen layer, which gets the app's wallpapers from its real
 * MagazineService; a screen-off shows one and a click on the lock screen opens the magazine.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenHostTest {

    @Test
    public void lockScreenClickOpensTheMagazine() throws Exception {
        storeSources("[{\"requestSource\":\"a\",\"enabled\":1}]", "{\"a\":1}");
        store("a", wp("a", "a1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUiHost host = startHost(activity);
        assertEquals("a1.png", screenOff(host));

        host.clickLockscreen();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.transsion.magazineservice.wallpaper.MgzWallpaperActivity",
                started.getComponent().getClassName());
        host.stop();
    }
}
