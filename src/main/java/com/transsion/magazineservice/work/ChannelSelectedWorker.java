/*
 * Posts a selected channel tag to ChannelManager.postChannelSelection in the background once a
 * network connection is available. submitSelection stores the tag in the work's input data and
 * enqueues it under one fixed unique name. doWork reads the tag back under the same key. Any
 * exception while building or enqueuing makes submitSelection return false.
 */
package com.transsion.magazineservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.transsion.magazineservice.config.ChannelManager;

import app.log.DebugLog;

import app.utils2.AppUtils;

public class ChannelSelectedWorker extends Worker {
    public ChannelSelectedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static boolean submitSelection(String tag) {
        try {
            Data data = new Data.Builder()
                    .putString("data_tag", tag)
                    .build();
            Constraints constraints = new Constraints.Builder()
                    .setRequiresStorageNotLow(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ChannelSelectedWorker.class)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .build();
            DebugLog.debug("ChannelSelectedWorker", "submit channel selected work: " + tag);
            WorkManager workManager = WorkManager.getInstance(AppUtils.getAppContext().getApplicationContext());
            // REPLACE cancels a selection still pending or running, so only the newest tag is
            // posted.
            workManager.enqueueUniqueWork("channel_selected_worker", ExistingWorkPolicy.REPLACE, oneTimeWorkRequest);
            return true;
        } catch (Exception ignored) {

            return false;
        }
    }

    @Override
    public Result doWork() {
        Data inputData = getInputData();
        String data = inputData.getString("data_tag");
        ChannelManager.getInstance().postChannelSelection(data);
        // Success is returned unless posting throws, so the selection is never retried.
        return Result.success();
    }
}
