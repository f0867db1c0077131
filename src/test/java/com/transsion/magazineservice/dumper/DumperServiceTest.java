/*
 * Drives DumperService the way dumpsys does: each event goes through dump(), and the Intent that
 * call queues is then fed back to the same service as a start command. The first event is sent
 * before debug.magazine.dump is set, so only the disabled message may appear and neither global
 * flag may be on. After the property is overridden, the same event plus two more must switch on
 * ApiUrls.testMode and DebugLog and reach CreativeMgrImpl's dump log.
 */
package com.transsion.magazineservice.dumper;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;

import app.log.DebugLog;
import lockscreen.api.ApiUrls;

/**
 * dumpsys activity service …DumperService <event>: the service hands the event to itself and
 * acts on it only while debug.magazine.dump is open.
 */
@RunWith(RobolectricTestRunner.class)
public class DumperServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once per test instance, so dump() and the later start command both land on this one
     * service object.
     */
    private final ServiceController<DumperService> service = Robolectric.buildService(DumperService.class).create();

    @Test
    public void dumpEventsActOnlyWhileDumpingIsOpen() throws Exception {
        dump("server_debug");
        await(() -> logged("DumperService", "Dumper is disabled."));
        // This is the baseline for the second half: the disabled event must leave both flags off.
        assertFalse(ApiUrls.testMode || DebugLog.isEnabled());

        // Set before the next three dumps, so each of them runs with dumping open.
        ShadowSystemProperties.override("debug.magazine.dump", "open");
        dump("server_debug");
        dump("print_log#123456");
        dump("print_creative_mgr_wps");
        // All three conditions are polled together, since the events are acted on through the
        // started service rather than inside dump().
        await(() -> ApiUrls.testMode && DebugLog.isEnabled() && logged("CreativeMgrImpl", "onDump:print_creative_mgr_wps"));
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under the tag, so surrounding text in the log
        // line still counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private void dump(String event) {
        service.get().dump(new FileDescriptor(), new PrintWriter(new StringWriter()), new String[]{event});
        // Robolectric records a startService call but does not run the service, so the recorded
        // Intent is delivered here with flags 0 and start id 1; without this the event would never
        // be acted on.
        Intent started = shadowOf(app).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
    }
}
