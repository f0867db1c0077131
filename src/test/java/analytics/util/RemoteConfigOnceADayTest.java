package analytics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.data.DataBox;
import app.utils.LockScreenSettings;

/**
 * Remote-config rule: its flags are fetched at most once a day, also across the app's restarts; a
 * load an earlier run made 23 hours ago keeps this run's config request from fetching them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigOnceADayTest {

    private static final String FLAG = "remoteconfig.athena_data_tracking";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        AppRun.startBackend(folder.getRoot().toPath());
        System.setProperty(FLAG, "true");
    }

    @After
    public void stop() {
        AppRun.stopBackend();
        System.clearProperty(FLAG);
    }

    @Test
    public void loadLessThanADayAgoIsNotRepeated() throws Exception {
        DataBox box = LockScreenSettings.getDataBox();
        long loaded = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23);
        box.putLong("online_config_last_loaded", loaded);

        // the scheduler's first tick, 2 s after start, makes the config request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppRun.await(() -> !AppRun.requests("/adAggreg/lockscreen/api/source/").isEmpty());
        AppRun.settle();
        assertFalse(box.getBoolean("athena_data_tracking", false));
        assertEquals(loaded, box.getLong("online_config_last_loaded", 0L));
    }
}
