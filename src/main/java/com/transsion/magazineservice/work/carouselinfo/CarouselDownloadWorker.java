package com.transsion.magazineservice.work.carouselinfo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import b1.a_2;

public class CarouselDownloadWorker extends Worker {
    public CarouselDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        a_2.a("CarouselDownloadWorker", "doWork");
        a_2.a("CarouselDownloadWorker", "doWork end");
        // Always reports success, so WorkManager never retries this run; no download happens
        // between the two calls.
        return Result.success();
    }
}
