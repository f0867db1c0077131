package magazine;

import static magazine.LockScreenTests.screenOff;
import static magazine.LockScreenTests.startHost;
import static com.transsion.magazineservice.service.ServiceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.transsion.lockscreen.widget.LockscreenWidgetManager;
import com.transsion.lockscreen.widget.WidgetBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import analytics.util.AppRun;
import app.magazine.SettingsProviderUtil;
import app.resids.LsResIds;
import example.SystemUiHost;
import launcher.DeviceHost;

/**
 * The widget job from the app's start: the plugin config of the sample data brings lock-screen
 * widget w1, WorkManager's WidgetDownloadWorker fetches its icon from the stand-in, MagazineService
 * shares it with the system UI (what 10011) and the lock screen's ribbon shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetFromStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theConfiguredWidgetReachesTheLockScreensRibbon() throws Exception {
        AppRun.startBackend(folder.getRoot().toPath());
        DeviceHost.start(RuntimeEnvironment.getApplication());
        // the scheduler's first tick comes 2 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the user has seen the ribbon's one-time article tips, which take the widget's place
        SettingsProviderUtil.setShownArticleTips(activity);
        SystemUiHost host = startHost(activity);

        LockscreenWidgetManager widgets = host.getMagazineManager().getWidget();
        await(() -> widgets.getCurrentWidget() != null);
        WidgetBean widget = widgets.getCurrentWidget();
        assertEquals("w1", widget.getTraceId());
        assertTrue(widget.getLocalPath(), widget.getLocalPath().startsWith("content://"));
        assertFalse(AppRun.requests("/images/widget.png").isEmpty());

        assertNotNull(screenOff(host));
        ImageView icon = activity.findViewById(LsResIds.widget_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
        host.stop();
        AppRun.stopBackend();
    }
}
