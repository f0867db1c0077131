/*
 * Sets two device-state flags in DataBox, then sends a lockscreen_button event with a status and a
 * source, as the system UI reports a carousel switch. It keeps signalling network changes until
 * that event is uploaded. It then checks that the uploaded params hold the sent status next to the
 * type_* fields, which come from the device's state.
 */
package analytics.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.utils.LockScreenSettings;

/**
 * The system UI tells the app that the user switched the lock-screen carousel: the app reports the
 * switch with the device's state as one event, which is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselSwitchTrackerTest {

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
    public void switchChangeIsReportedWithTheDeviceState() throws Exception {
        // The flags are written before the event is sent, so the device state read during
        // reporting already includes them.
        LockScreenSettings.getDataBox().putBoolean("is_agree_privacy", true);
        LockScreenSettings.getDataBox().putInt("mgz_is_open_app", 1);
        Bundle data = new Bundle();
        data.putString("status", "close");
        data.putString("source", "lockscreen_setting");
        AppRun.sendEvent("lockscreen_button", data);

        // networkChanged runs on every poll, so the upload is retried until an event with source
        // lockscreen_setting has arrived.
        AppRun.await(() -> {
            AppRun.networkChanged();
            return AppRun.uploaded("lockscreen_button", "source", "lockscreen_setting") != null;
        });
        JSONObject eparam = AppRun.uploaded("lockscreen_button", "source", "lockscreen_setting")
                .getJSONObject("data").getJSONObject("eparam");
        assertEquals("close", eparam.getString("status"));
        // These three values are what the test expects with privacy agreed and mgz_is_open_app set
        // to 1; type_three is not set here and reads "false".
        assertEquals("true", eparam.getString("type_four"));
        assertEquals("open", eparam.getString("type_seven"));
        assertEquals("false", eparam.getString("type_three"));
    }
}
