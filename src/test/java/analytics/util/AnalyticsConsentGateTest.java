package analytics.util;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Analytics rule: with the system's user-experience programme switched off and no privacy consent,
 * the events the system UI reports are dropped; switched on again, they are tracked and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsConsentGateTest {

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
    public void eventsAreDroppedWithoutUserExperienceOrConsent() throws Exception {
        userExperience(0);
        click("d1");
        // Lets the d1 click be handled while the setting is still 0.
        AppRun.settle();
        userExperience(1);
        click("d2");

        AppRun.await(() -> {
            AppRun.networkChanged();
            return AppRun.uploaded("artical_click_mag", "ID", "d2") != null;
        });
        assertNull(AppRun.uploaded("artical_click_mag", "ID", "d1"));
    }

    private static void userExperience(int on) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, "user_experience", on);
        // notifyChange tells observers of the setting, and idling the main looper runs them before
        // the next click is sent.
        resolver.notifyChange(Settings.System.getUriFor("user_experience"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(String id) throws Exception {
        OnlineWp wp = new OnlineWp();
        wp.magazine_id = id;
        wp.source = "daily";
        AppRun.sendEvent("click", wp.toBundle());
    }
}
