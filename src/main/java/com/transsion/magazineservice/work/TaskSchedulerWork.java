/*
 * Runs a TaskScheduler task, named by a RequestTag enum constant, in the background once a network
 * connection is available. submitTask stores the constant's name as input and enqueues the request
 * under a unique name built from the tag. doWork turns the name back into the constant and calls
 * runTaskAsync. Any exception in submitTask returns false.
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

import com.transsion.magazineservice.creative.TaskScheduler;

import app.log.DebugLog;

public class TaskSchedulerWork extends Worker {
    public TaskSchedulerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static boolean submitTask(TaskScheduler.RequestTag tag, Context context) {
        try {
            Data inputData = new Data.Builder()
                    .putString("task_name", tag.name())
                    .build();
            Constraints constraints = new Constraints.Builder()
                    .setRequiresStorageNotLow(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(TaskSchedulerWork.class)
                    .setConstraints(constraints)
                    .setInputData(inputData)
                    .build();
            DebugLog.debug("TaskSchedulerWork", "submit task work: " + tag.name());
            WorkManager.getInstance(context)
                    .enqueueUniqueWork("task_scheduler_work_" + tag, ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public Result doWork() {
        Data inputData = getInputData();
        String data = inputData.getString("task_name");
        // valueOf needs exactly a name written by submitTask; a missing or unknown name throws out
        // of doWork.
        TaskScheduler.getInstance().runTaskAsync(TaskScheduler.RequestTag.valueOf(data));
        // Success is returned once runTaskAsync returns; doWork waits on nothing further.
        return Result.success();
    }
}
