/*
 * Sends a show event for the same synced wallpaper twice: once before and once after the
 * is_agree_privacy flag is set. The backend that AppRun starts in a temporary folder must record
 * no beacon for the first event and one /beacon/show request for the second.
 */
package com.transsion.magazineservice.config;

import static org.junit.Assert.assertEquals;


import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.util.AppRun;
import app.utils.LockScreenSettings;

/**
 * Beacon rule: nothing is sent before the privacy consent, and a show after it is.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconPrivacyGateTest {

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
    public void nothingIsSentBeforeThePrivacyConsent() throws Exception {
        OnlineWp wp = AppRun.syncedWallpaper("d1");
        AppRun.sendEvent("showStartEvent", wp.toBundle());
        // Settling first lets the first event's work finish, so a count of zero means nothing was
        // sent, not that it was still on its way.
        AppRun.settle();
        assertEquals(0, AppRun.requests("/beacon/").size());

        LockScreenSettings.getDataBox().putBoolean("is_agree_privacy", true);
        AppRun.sendEvent("showStartEvent", wp.toBundle());
        // Waits until exactly one show beacon has been recorded.
        AppRun.await(() -> AppRun.requests("/beacon/show").size() == 1);
    }
}
