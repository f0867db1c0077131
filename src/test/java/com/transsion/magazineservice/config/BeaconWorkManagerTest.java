/*
 * With slim_network_enhance_enabled set, checks that a show event produces a /beacon/show request
 * and one SourceTrackWorker job that succeeds. WorkManager is set up in test mode with a
 * synchronous executor before the event is sent, so enqueued work runs at once. The test then
 * waits until the request and the job's SUCCEEDED state have both been seen.
 */
package com.transsion.magazineservice.config;


import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.work.SourceTrackWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import analytics.util.AppRun;
import app.utils.LockScreenSettings;

/**
 * Remote-config rule: with slim_network_enhance_enabled the show beacons go out through
 * SourceTrackWorker, a WorkManager job.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconWorkManagerTest {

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
    public void slimNetworkEnhanceSendsBeaconsThroughWorkManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OnlineWp wp = AppRun.syncedWallpaper("d1");
        // This must happen before sendEvent; otherwise the app's enqueue would find no test
        // WorkManager. With SynchronousExecutor, work runs on the thread that enqueues it.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        LockScreenSettings.getDataBox().putBoolean("is_agree_privacy", true);
        // Consent is set too, since beacons are not sent without it.
        LockScreenSettings.getDataBox().putBoolean("slim_network_enhance_enabled", true);
        AppRun.sendEvent("showStartEvent", wp.toBundle());

        // Both the recorded request and the finished job are needed, because the request alone
        // would not show which path sent it.
        AppRun.await(() -> AppRun.requests("/beacon/show").size() == 1 && succeeded(context));
    }

    /** The one beacon work, once it has finished well. */
    private static boolean succeeded(Context context) {
        try {
            // Jobs are looked up by a tag equal to the worker's class name, and get() blocks until
            // the query's future completes.
            List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(SourceTrackWorker.class.getName()).get();
            // Exactly one job is required, so a duplicate enqueue also keeps this false.
            return work.size() == 1 && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            // Rethrowing as an AssertionError makes a failed lookup fail the test instead of
            // reading as "not done yet".
            throw new AssertionError(e);
        }
    }
}
