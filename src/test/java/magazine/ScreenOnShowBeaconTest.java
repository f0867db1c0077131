package magazine;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static magazine.LockScreenTests.screenOff;
import static magazine.LockScreenTests.startHost;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.transsion.lockscreen.common.bean.BeaconBean;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import analytics.util.AppRun;
import app.utils.LockScreenSettings;
import example.SystemUiHost;

/**
 * Each time the screen comes on over the lock screen, the shown wallpaper's showStartEvent goes
 * from the system UI's thread through MagazineService (what 101) to its source's show beacon.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenOnShowBeaconTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachScreenOnSendsTheShownWallpapersShowBeacon() throws Exception {
        AppRun.startBackend(folder.getRoot().toPath());
        LockScreenSettings.setPrivacyAgreed(true);
        storeSources("[{\"requestSource\":\"a\",\"enabled\":1}]", "{\"a\":1}");
        store("a", beaconed("a1"), beaconed("a2"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUiHost host = startHost(activity);

        List<String> shown = new ArrayList<>();
        for (int turn = 0; turn < 3; turn++) {
            // screenOff gives the file name, e.g. "a1.png". Dropping the extension leaves the id
            // that the beacon URL carries in its query.
            shown.add(screenOff(host).replace(".png", ""));
            activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            // For each id shown so far, the requests recorded with query "id=<id>" must equal how
            // often that id was shown. For example, after a1, a2, a1 that is two requests for a1
            // and one for a2. await keeps polling until this holds.
            await(() -> shown.stream().allMatch(id -> AppRun.requests("/beacon/show").stream()
                    .filter(r -> ("id=" + id).equals(r.get("query"))).count() == shown.stream().filter(id::equals).count()));
        }
        // Three turns over two wallpapers must show each of them at least once; the message gives
        // the order actually seen.
        assertTrue(shown.toString(), shown.containsAll(List.of("a1", "a2")));
        assertTrue("the system UI's thread lives", host.getOutHandlerThread().isAlive());
        host.stop();
        AppRun.stopBackend();
    }

    private static OnlineWp beaconed(String id) throws Exception {
        OnlineWp wp = wp("a", id);
        wp.showStartBeacons = new ArrayList<>(List.of(new BeaconBean("https://track.example/beacon/show?id=" + id, "GET", "a")));
        return wp;
    }
}
