package com.transsion.magazineservice.work.carouselinfo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import b1.a_2;

public class CarouselReqWorker extends Worker {
    public CarouselReqWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * WorkManager calls this on a background thread; it always succeeds, so no retry or backoff
     * follows.
     */
    @Override
    public Result doWork() {
        a_2.a("CarouselReqWorker", "doWork");
        a_2.a("CarouselReqWorker", "doWork end");
        return Result.success();
    }
}
