/*
 * Stores three wallpapers a1, a2 and a3 for one enabled source and starts the example host over
 * them. It then calls CreativeStore.addWallpaper for a2 with false, waits until a second receiver
 * of the same broadcast has run, and idles the main looper. Finally it reads the wallpaper shown
 * after each of three screen-offs.
 */
package magazine;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static magazine.LockScreenTests.screenOff;
import static magazine.LockScreenTests.startHost;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.transsion.magazineservice.creative.CreativeStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import example.SystemUiHost;
import magazine.compat.ReceiverCompat;

/**
 * A wallpaper the user hides in the app (its hide broadcast) leaves the lock screen's turn.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenWallpaperTest {

    @Test
    public void aHiddenWallpaperIsNoLongerShown() throws Exception {
        storeSources("[{\"requestSource\":\"a\",\"enabled\":1}]", "{\"a\":1}");
        store("a", wp("a", "a1"), wp("a", "a2"), wp("a", "a3"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUiHost host = startHost(activity);

        // the lock screen takes the app's broadcast on its broadcast thread; a receiver there after it tells when
        CountDownLatch taken = new CountDownLatch(1);
        ReceiverCompat.registerReceiver(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                taken.countDown();
            }
        }, new IntentFilter("com.transsion.magazineservice.wps.hide.changed"));

        // The store change under test; the assertion below expects a2 to be missing from the lock
        // screen's turn after it.
        CreativeStore.getInstance().addWallpaper("a", "a2", false);
        // The latch counts down off the main looper, so the test polls it instead of only idling
        // that looper.
        await(() -> taken.getCount() == 0);
        // Once the broadcast has been taken, this runs whatever it posted to the main looper
        // before the first screen-off reads the wallpaper.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(screenOff(host));
        }

        // Three screen-offs over the two wallpapers left give a1, then a3, then back to a1. This
        // shows both that a2 is skipped and that the turn wraps around.
        assertEquals("[a1.png, a3.png, a1.png]", shown.toString());
        host.stop();
    }
}
