/*
 * Runs the app as RestartedApp, which writes api_source_v4_enabled into DataBox before MsApp's own
 * onCreate, so the flag is already present when start-up reads it. The test lets the main looper
 * run 2 s past the scheduler's first tick and waits for a /feed/daily request. It then checks that
 * no v3 source-config request went out and that the v4 request was a GET whose query includes
 * scene=online.
 */
package analytics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.transsion.magazineservice.MsApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

/**
 * Remote-config rule: api_source_v4_enabled, read when the app starts, sends the source-config
 * request as GET to /source/v4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SourceConfigV4Test.RestartedApp.class)
public class SourceConfigV4Test {

    /** MsApp starting again after a run that fetched the remote config: the flag is in DataBox. */
    public static class RestartedApp extends MsApp {
        @Override
        public void onCreate() {
            AppUtils.init(this);
            // Writing the flag after super.onCreate() would come too late, because start-up would
            // already have picked the request form.
            LockScreenSettings.getDataBox().putBoolean("api_source_v4_enabled", true);
            super.onCreate();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        AppRun.startBackend(folder.getRoot().toPath());
    }

    @After
    public void stop() {
        AppRun.stopBackend();
    }

    @Test
    public void v4FlagSendsTheSourceConfigRequestAsGet() throws Exception {
        // Runs the main looper 2 s ahead, so the scheduler's first tick makes its requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppRun.await(() -> !AppRun.requests("/feed/daily").isEmpty());
        // An empty v3 list shows that the flag replaced the request; it did not add a second one.
        assertTrue(AppRun.requests("/adAggreg/lockscreen/api/source/v3").isEmpty());
        // Takes the first recorded v4 request; get(0) fails the test if none was made.
        Map<String, Object> sent = AppRun.requests("/adAggreg/lockscreen/api/source/v4").get(0);
        assertEquals("GET", sent.get("method"));
        assertTrue(sent.get("query").toString().contains("scene=online"));
    }
}
