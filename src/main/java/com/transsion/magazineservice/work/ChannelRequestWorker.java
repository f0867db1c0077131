/*
 * Runs ChannelManager.requestAllChannels in the background through WorkManager once a network
 * connection is available. submitRequest builds the constrained request and enqueues it under a
 * fixed unique name. It returns false instead of throwing if building or enqueuing fails.
 */
package com.transsion.magazineservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.transsion.magazineservice.config.ChannelManager;

import app.log.DebugLog;

import app.utils2.AppUtils;

public class ChannelRequestWorker extends Worker {
    public ChannelRequestWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static boolean submitRequest() {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiresStorageNotLow(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ChannelRequestWorker.class)
                    .setConstraints(constraints).build();
            DebugLog.debug("ChannelRequestWorker", "submit channel request task");
            WorkManager workManager = WorkManager.getInstance(AppUtils.getAppContext().getApplicationContext());
            // KEEP drops this request while an earlier one under the same name is still pending or
            // running.
            workManager.enqueueUniqueWork("channel_request_worker", ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public Result doWork() {
        ChannelManager.getInstance().requestAllChannels();
        // Success is returned unless requestAllChannels throws, so WorkManager never retries this
        // work.
        return Result.success();
    }
}
