/*
 * Sends one system-UI "click" event for a daily wallpaper and checks where it ends up. Firebase
 * Analytics must get an event whose name ends in the wallpaper's source, with the channel user
 * property set. After a network change, the tracker's upload must carry the tracker id, the
 * channel and the renamed event params. The TemporaryFolder rule gives each run a fresh backend
 * data directory, started before the test and stopped after it.
 */
package analytics.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The app's analytics: an event the system UI reports reaches the event SDK's tracker (app id
 * 2490, channel "prev", set up by the app's start), is stored, and is uploaded to the stand-in when
 * the network comes back; Firebase Analytics gets its events too.
 */
@RunWith(RobolectricTestRunner.class)
public class AthenaUploadTest {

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
    public void clickReportedBySystemUiIsUploaded() throws Exception {
        OnlineWp wp = new OnlineWp();
        wp.magazine_id = "d1";
        wp.source = "daily";
        Bundle data = wp.toBundle();
        // Together with the two OnlineWp fields, this makes three values; the upload below renames
        // them: magazine_id "d1" becomes ID, source "daily" becomes SOURCE, clickPosition "2"
        // becomes TYPE.
        data.putString("clickPosition", "2");
        AppRun.sendEvent("click", data);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The source "daily" is appended to the event name, which gives lockscreen_cl_fb_daily;
        // the test waits until Firebase has recorded it.
        AppRun.await(() -> firebase.events.stream().map(Map.Entry::getKey).anyMatch("lockscreen_cl_fb_daily"::equals));
        assertEquals("prev", firebase.userProperties.get("channel"));

        // Stored events go out only after the network change is signalled.
        AppRun.networkChanged();
        AppRun.await(() -> AppRun.uploaded("artical_click_mag", "ID", "d1") != null);
        JSONObject eparam = AppRun.uploaded("artical_click_mag", "ID", "d1").getJSONObject("data").getJSONObject("eparam");
        assertEquals("daily", eparam.getString("SOURCE"));
        assertEquals("2", eparam.getString("TYPE"));
        List<Map<String, Object>> uploads = AppRun.requests("/athena/event/upload");
        // Only the last upload request is read, because earlier uploads may already have been
        // recorded.
        JSONObject body = new JSONObject((String) uploads.get(uploads.size() - 1).get("body"));
        assertEquals(2490, body.getLong("tid"));
        assertEquals("prev", body.getJSONObject("head").getString("channel"));
        // The batch's count field must equal the number of events actually sent.
        assertEquals(body.getInt("count"), body.getJSONArray("events").length());
    }
}
