/*
 * Runs as a WorkManager background job whose work consists only of logging its start and end under
 * its class name, then reporting success.
 */
package com.transsion.magazineservice.work.carouselinfo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.log.DebugLog;

public class CarouselDownloadWorker extends Worker {
    public CarouselDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        DebugLog.info("CarouselDownloadWorker", "doWork");
        DebugLog.info("CarouselDownloadWorker", "doWork end");
        // Returning success with no arguments marks this run finished with empty output data, so
        // WorkManager does not retry it.
        return Result.success();
    }
}
