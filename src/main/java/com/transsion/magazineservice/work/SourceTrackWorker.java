/*
 * Posts impression or click beacons for a wallpaper in the background through
 * SourceTrackUtil.postShowOrClickBeacons. submitTrack packs the IDs, the position, the flags and
 * the beacon list, as a fastjson string, into input data. It enqueues a plain one-time request, so
 * each call adds its own work and none replace another. doWork reads the same keys back, parses
 * the beacons and posts them. A null or empty beacon list is refused before anything is enqueued.
 */
package com.transsion.magazineservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;
import com.transsion.lockscreen.common.bean.BeaconBean;
import com.transsion.magazineservice.config.SourceTrackUtil;

import app.log.DebugLog;

import app.utils2.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口统计上报。
 */
public class SourceTrackWorker extends Worker {
    public SourceTrackWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static boolean submitTrack(String imprId, String wpId, List<BeaconBean> beaconList,
                                      String position, String interactionId, boolean sourceApp, String source) {
        try {
            if (beaconList == null || beaconList.isEmpty()) {
                // Returning false tells the caller that no work was queued.
                return false;
            }

            // Each key here must match the string that doWork reads back.
            Data data = new Data.Builder()
                    .putString("impression_id", imprId)
                    .putString("wp_id", wpId)
                    .putString("beacons", JSON.toJSONString(beaconList))
                    .putString("position", position)
                    .putBoolean("from_app", sourceApp)
                    .putString("group_id", source)
                    .putString("interaction_id", interactionId)
                    .build();

            // No network type is required, so the work can start offline and the post runs then.
            Constraints constraints = new Constraints.Builder()
                    .setRequiresStorageNotLow(false)
                    .build();
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SourceTrackWorker.class)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .build();

            DebugLog.debug("SourceTrackWorker", "submit source track work: ");
            // Plain enqueue with no unique name, so repeated calls never cancel each other.
            WorkManager.getInstance(AppUtils.getAppContext().getApplicationContext()).enqueue(oneTimeWorkRequest);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public Result doWork() {
        Data inputData = getInputData();
        String imprId = inputData.getString("impression_id");
        String wpId = inputData.getString("wp_id");
        String beacons = inputData.getString("beacons");
        String position = inputData.getString("position");
        // Defaults to false if the flag is missing.
        boolean sourceApp = inputData.getBoolean("from_app", false);
        String source = inputData.getString("group_id");
        // If parsing throws, this empty list is what gets posted.
        List<BeaconBean> beacon = new ArrayList<>();
        String interactionId = inputData.getString("interaction_id");
        try {
            beacon = JSON.parseArray(beacons, BeaconBean.class);
        } catch (Exception se) {
            DebugLog.error("SourceTrackWorker", "doWork parse beacon error: " + se.getMessage());
        }
        SourceTrackUtil.postShowOrClickBeacons(imprId, wpId, beacon, position, interactionId, sourceApp, source);
        // Success is returned even after a parse error, so the work never retries.
        return Result.success();
    }
}
