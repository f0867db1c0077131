/*
 * Sets remoteconfig.* system properties for two flags and lets the main looper run past the
 * scheduler's first tick. It waits for the config-load timestamp, then expects the two matching
 * DataBox flags to be true and two flags it did not set to be false. A screenOnEvent must then be
 * uploaded as lockscreen_ex_type. The properties are cleared after each test so they don't carry
 * over to other tests in the same JVM.
 */
package analytics.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.data.DataBox;
import app.utils.LockScreenSettings;

/**
 * Remote Config: the app's first config request fetches it and copies its flags into DataBox,
 * where they gate other jobs; here athena_data_tracking lets the data-line events through to the
 * upload.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        AppRun.startBackend(folder.getRoot().toPath());
        System.setProperty("remoteconfig.athena_data_tracking", "true");
        System.setProperty("remoteconfig.web_support_multiple_windows", "true");
    }

    @After
    public void stop() {
        AppRun.stopBackend();
        System.clearProperty("remoteconfig.athena_data_tracking");
        System.clearProperty("remoteconfig.web_support_multiple_windows");
    }

    @Test
    public void flagsFetchedWithTheConfigRequestGateTheDataLine() throws Exception {
        DataBox box = LockScreenSettings.getDataBox();
        // the scheduler's first tick, 2 s after start, makes the config request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // online_config_last_loaded reads 0 in a fresh box, so any positive value means the load
        // has finished and the flags were written.
        AppRun.await(() -> box.getLong("online_config_last_loaded", 0L) > 0);
        assertTrue(box.getBoolean("athena_data_tracking", false));
        assertTrue(box.getBoolean("web_support_multiple_windows", false));
        // The default is true here, so these assertions pass only if false was actually stored for
        // the flags without a property.
        assertFalse(box.getBoolean("firebase_data_tracking", true));
        assertFalse(box.getBoolean("network_enhance_enabled", true));

        Bundle data = new Bundle();
        data.putString("screenOnTime", "1000");
        AppRun.sendEvent("screenOnEvent", data);
        // Each poll signals the network again, until the data-line event has been uploaded.
        AppRun.await(() -> {
            AppRun.networkChanged();
            return AppRun.uploaded("lockscreen_ex_type", null, null) != null;
        });
    }
}
