package com.transsion.magazineservice.creative;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import analytics.util.OnlineConfigManager;
import app.utils.LockScreenSettings;

/**
 * The same sync as ContentSyncTest, through the workers: with slim_network_enhance_enabled the
 * scheduler's tasks go to TaskSchedulerWork, and with network enhance on each source's request
 * goes to RequestRuleWork and its images to DownloadWork.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerSyncTest extends SyncJobBase {

    private final Set<UUID> started = new HashSet<>();

    @Test
    public void workersFetchFeedsAndStoreTheirWallpapers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // both flags on, here and in the remote config that the config request reloads
        LockScreenSettings.getDataBox().putBoolean("slim_network_enhance_enabled", true);
        System.setProperty("remoteconfig.slim_network_enhance_enabled", "true");
        System.setProperty("remoteconfig.network_enhance_enabled", "true");
        assertTrue(OnlineConfigManager.isNetworkEnhanceEnabled());
        // the manifest's startup provider would initialise WorkManager; the workers run on a pool
        // of their own, as they wait for answers that come on the main looper
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> {
            runEnqueuedWork(app);
            return storedIds().containsAll(Set.of("g1", "g2", "d1", "d2"));
        });

        for (OnlineWp wp : storedWallpapers()) {
            assertTrue(wp.wallpaperPath, new File(wp.wallpaperPath).length() > 0);
        }
        for (String name : List.of("task_scheduler_work_TAG_REQUEST_CONFIG_APP_INIT", "task_scheduler_work_TAG_REQUEST_BEAN_NOW",
                "mgz_req_rule_work_daily", "mgz_req_rule_work_gallery", "download_wps_work_daily", "download_wps_work_gallery")) {
            await(() -> succeeded(app, name));
        }
    }

    @After
    public void clearRemoteConfig() {
        System.clearProperty("remoteconfig.slim_network_enhance_enabled");
        System.clearProperty("remoteconfig.network_enhance_enabled");
    }

    private static boolean succeeded(Application app, String uniqueName) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
            return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Meets the network constraint of each work enqueued since the last call, which starts it. */
    private void runEnqueuedWork(Application app) {
        try {
            TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
            for (WorkInfo info : WorkManager.getInstance(app).getWorkInfos(
                    WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
                if (started.add(info.getId())) {
                    driver.setAllConstraintsMet(info.getId());
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
