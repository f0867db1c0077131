/*
 * Runs as a WorkManager background job that writes an entry log line and an exit log line, then
 * ends successfully.
 */
package com.transsion.magazineservice.work.carouselinfo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.log.DebugLog;

public class CarouselReqWorker extends Worker {
    public CarouselReqWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        DebugLog.info("CarouselReqWorker", "doWork");
        DebugLog.info("CarouselReqWorker", "doWork end");
        // A success result completes the run without retry and passes no output data to any
        // chained work.
        return Result.success();
    }
}
