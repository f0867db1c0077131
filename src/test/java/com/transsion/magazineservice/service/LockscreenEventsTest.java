/*
 * Sends lock-screen events through the page helper of a bound manager: one plain event, one custom
 * click built from a wallpaper's bundle, and a show start/end pair recorded by UserActionRecorder.
 * Privacy is agreed and the service served before anything is emitted. A local server records each
 * beacon path it is asked for. The single wait then needs both analytics names in Firebase and
 * both beacon paths on the server; the server is stopped whatever the outcome.
 */
package com.transsion.magazineservice.service;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.backend;
import static com.transsion.magazineservice.service.ServiceTests.boundMagazineManager;
import static com.transsion.magazineservice.service.ServiceTests.serveMagazineService;
import static com.transsion.magazineservice.service.ServiceTests.stop;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.transsion.lockscreen.common.bean.BeaconBean;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics.EventEmitter;
import app.lockscreen.UserActionRecorder;
import app.utils.LockScreenSettings;
import example.SystemUiHost;

/**
 * what 101: events the lock screen emits (EventEmitter, UserActionRecorder) reach the app's
 * LockscreenEventAcceptor: plain events go on to Firebase, special ones are handled by name.
 */
@RunWith(RobolectricTestRunner.class)
public class LockscreenEventsTest {

    @Test
    public void theLockScreensEventsReachTheAppsAnalyticsAndTheSourcesBeacons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockScreenSettings.setPrivacyAgreed(true);
        serveMagazineService(app);
        List<String> fetched = new CopyOnWriteArrayList<>();
        // Empty body: only the requested paths are checked.
        HttpServer server = backend(fetched, "");
        EventEmitter emitter = boundMagazineManager(app, new SystemUiHost()).getPageHelper();
        OnlineWp shown = new OnlineWp();
        shown.magazine_id = "a1";
        shown.source = "a";
        // Each beacon is recorded on the server by path and query, for example /start?id=a1.
        shown.showStartBeacons = new ArrayList<>(List.of(new BeaconBean("https://beacon.example/start?id=a1", "GET", "a")));
        shown.showEndBeacons = new ArrayList<>(List.of(new BeaconBean("https://beacon.example/end?id=a1", "GET", "a")));
        Bundle click = shown.toBundle();
        // Added to the click bundle only; the show-start bundle is a fresh toBundle() without it.
        click.putString("clickPosition", "1");

        emitter.trackEvent("lockscreen_pass_through");
        emitter.trackCustomEvent("click", click);
        UserActionRecorder recorder = new UserActionRecorder();
        recorder.onShowStart(emitter, "session1", shown.toBundle());
        // Only the session id is passed here, yet /end?id=a1 must be fetched, so the end beacon
        // comes from the wallpaper given at show start under "session1".
        recorder.onShowEnd(emitter, "session1");

        try {
            await(() -> {
                List<String> logged = new ArrayList<>();
                // Rebuilds the list of event names from Firebase's recorded events on every poll.
                FirebaseAnalytics.getInstance(app).events.forEach(e -> logged.add(e.getKey()));
                // The click arrives under a name ending in the wallpaper's source "a", not under
                // the "click" passed to trackCustomEvent.
                return logged.contains("lockscreen_pass_through") && logged.contains("artical_click_mag_fb_a")
                        && fetched.contains("/start?id=a1") && fetched.contains("/end?id=a1");
            });
        } finally {
            stop(server);
        }
    }
}
