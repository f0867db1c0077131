package magazine;

import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static magazine.LockScreenTests.screenOff;
import static magazine.LockScreenTests.startHost;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import example.SystemUiHost;

/**
 * The lock screen shows the app's stored wallpapers one after another: each time the screen goes
 * off the next one is on the lock-screen view, and the system UI hears of the switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncedWallpapersTest {

    @Test
    public void eachScreenOffShowsTheNextOfTheAppsWallpapers() throws Exception {
        storeSources("[{\"requestSource\":\"a\",\"enabled\":1}]", "{\"a\":1}");
        store("a", wp("a", "a1"), wp("a", "a2"), wp("a", "a3"));
        SystemUiHost host = startHost(Robolectric.buildActivity(Activity.class).setup().get());

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(screenOff(host));
        }

        assertEquals("[a1.png, a2.png, a3.png, a1.png]", shown.toString());
        assertEquals(4, host.wpSwitchesOS145.size());
        assertEquals("magazine_wp", host.wpSwitchesOS145.get(3).getString("to_lock_wp_type"));
        host.stop();
    }
}
