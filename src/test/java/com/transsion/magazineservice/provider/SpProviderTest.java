/*
 * Checks the settings link between the system UI and the app from both ends. The first test writes
 * through ProviderDataBox and reads the app's own DataBox, then the reverse, with the system UI's
 * listener collecting changed keys. The second sets a series of calling packages and checks which
 * reads and writes SpProvider lets through. callingPackage() must run before any provider call,
 * because it builds the provider that the calls reach with that caller set.
 */
package com.transsion.magazineservice.provider;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data.DataBox;
import app.data.ProviderDataBox;
import app.databox.DataBoxFactory;
import app.databox.DataBoxProviderHelper;

/**
 * The system UI's ProviderDataBox (through DataBoxProviderHelper) against the app's real
 * SpProvider, and the provider's caller rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SpProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's own side: its preferences, read and written directly. */
    private final DataBox appBox = DataBoxFactory.createDataBox(app);

    @Test
    public void systemUiAndAppShareSettingsThroughTheProvider() throws Exception {
        // Must run before ProviderDataBox is built, so its calls reach a provider that sees the
        // system UI as its caller.
        callingPackage("com.android.systemui");
        ProviderDataBox systemUi = new ProviderDataBox(app);
        List<String> changed = new CopyOnWriteArrayList<>();
        // The listener adds each changed key it is told about; the list is copy-on-write because
        // notifications and the polling reads can run on different threads.
        systemUi.addListener(changed::add);

        systemUi.putString("lockscreen_ribbon_status", "on");
        systemUi.putLong("mgz_config_request_time", 7L);
        // Polled, because the write reaches the app's preferences through the provider rather than
        // at once.
        await(() -> appBox.getLong("mgz_config_request_time") == 7L);
        assertEquals("on", appBox.getString("lockscreen_ribbon_status"));
        assertEquals(1, appBox.getInt("SP_LISTENER_REGISTER_STATE"));

        appBox.putBoolean("is_agree_privacy", true);
        appBox.putInt("mgz_is_open_app", 4);
        // Both keys must have been reported to the listener before their values are read back on
        // the system UI side.
        await(() -> changed.contains("is_agree_privacy") && changed.contains("mgz_is_open_app"));
        assertTrue(systemUi.getBoolean("is_agree_privacy"));
        assertEquals(4, systemUi.getInt("mgz_is_open_app"));

        systemUi.removeValue("lockscreen_ribbon_status");
        // The null default tells removal apart from an empty value: the one-argument getString
        // gives "" for a key that is missing, as the check below shows.
        await(() -> appBox.getString("lockscreen_ribbon_status", null) == null);
    }

    @Test
    public void onlyTheSystemsPackagesGetInAndAndroidCannotTurnTheCarouselOff() {
        // Starts out true, so a refused write from the android caller can be seen below.
        appBox.putBoolean("mgz_lockscreen_carousel_enabled", true);

        callingPackage("com.example.other");
        // An unknown package's write reports false and its read gets the caller's default "def"
        // back, while the app's own value stays unset ("").
        assertFalse(DataBoxProviderHelper.putString(app, "lockscreen_ribbon_status", "on"));
        assertEquals("def", DataBoxProviderHelper.getString(app, "lockscreen_ribbon_status", "def"));
        assertEquals("", appBox.getString("lockscreen_ribbon_status"));

        callingPackage("android");
        // The call reports success, yet the next line shows the value still true: this key is not
        // changed for the android caller.
        assertTrue(DataBoxProviderHelper.putBoolean(app, "mgz_lockscreen_carousel_enabled", false));
        assertTrue(appBox.getBoolean("mgz_lockscreen_carousel_enabled"));
        // Other keys are accepted from the android package.
        assertTrue(DataBoxProviderHelper.putString(app, "lockscreen_ribbon_status", "on"));

        callingPackage("com.transsion.server");
        // This package may turn the carousel off, and it reads the ribbon value written earlier by
        // the android caller.
        assertTrue(DataBoxProviderHelper.putBoolean(app, "mgz_lockscreen_carousel_enabled", false));
        assertFalse(appBox.getBoolean("mgz_lockscreen_carousel_enabled"));
        assertEquals("on", DataBoxProviderHelper.getString(app, "lockscreen_ribbon_status", "def"));
    }

    private void callingPackage(String pkg) {
        // A fresh provider is built for each caller, and the calling package is set on that
        // instance.
        SpProvider provider = Robolectric.buildContentProvider(SpProvider.class)
                .create("com.transsion.magazineservice.lockScreenProvider").get();
        shadowOf(provider).setCallingPackage(pkg);
    }
}
