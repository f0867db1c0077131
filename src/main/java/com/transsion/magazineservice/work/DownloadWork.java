/*
 * Downloads a list of online wallpapers in the background, with a small retry budget, and sends
 * analytics about the result. enqueueDownload turns the list into JSON, encodes it with
 * PayloadCodec and enqueues one unique work per source. doWork decodes the list and marks the
 * source as downloading in OnlineSyncUtil. It then starts OnlineUpdater's download and blocks on a
 * latch for up to five minutes until a callback arrives. Only a complete download yields success;
 * anything else goes through retryOrFail.
 */
package com.transsion.magazineservice.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import codec.PayloadCodec;

import app.util.DeviceUtil;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.transsion.jsonMapping.utils.MappingLog;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.creative.OnlineSyncUtil;

import app.log.DebugLog;

import analytics.util.FirebaseUtil;

import carousel.CarouselChecker;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

import analytics.util.AthenaUtil;

import app.download.RequestTag;

import app.online.OnlineUpdater;

import app.download.DownloadCallback;

import app.utils2.AppUtils;

import app.utils.LockScreenSettings;

public class DownloadWork extends Worker {
    private static final Gson gson = new Gson();
    /**
     * Run attempts count from 0, so attempts 0 and 1 may retry and attempt 2 fails, for at most
     * three runs.
     */
    private static final Integer maxRetryAttempts = 2;

    public DownloadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private Result retryOrFail(String source) {
        // Example: at attempt count 1 this retries; at 2 it returns failure and WorkManager stops.
        if (getRunAttemptCount() >= maxRetryAttempts) {
            MappingLog.d("DownloadWork --> rule work failure: " + source);
            return Result.failure();
        }

        MappingLog.d("DownloadWork --> rule work retry: " + source);
        return Result.retry();
    }

    /**
     * The source is part of the unique work name, so different sources download in parallel. A
     * newer list for the same source replaces the pending or running one. If the encoded payload
     * exceeds WorkManager's Data size limit, build throws and this returns false.
     */
    public static boolean enqueueDownload(Context context, List wallpapers, String source) {
        try {
            // 构建输入数据
            Data inputData = new Data.Builder()
                    .putString("data_request_source", source)
                    .putByteArray("data_request_list", PayloadCodec.encode(gson.toJson(wallpapers)))
                    .build();

            // 约束：网络可用
            Constraints constraints = new Constraints.Builder()
                    .setRequiresStorageNotLow(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // 线性退避：10 秒
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadWork.class)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .setInputData(inputData)
                    .build();

            // 唯一任务队列，REPLACE：新任务覆盖旧任务
            DebugLog.debugJoined("DownloadWork --> submit download work: " + source);
            WorkManager.getInstance(context)
                    .enqueueUniqueWork("download_wps_work_" + source, ExistingWorkPolicy.REPLACE, request);

            return true;
        } catch (Exception e) {
            DebugLog.debugJoined("DownloadWork --> submit download work error: " + e.getMessage());
            return false;
        }
    }

    private static void reportDownloadSuccess(String source, int totalCount, int successCount) {
        // The plain success event and the data line are always sent; the percentage events below
        // depend on the counts.
        FirebaseUtil.logEvent("download_pic_suc_" + source, null);
        // true -> open
        Pair<Boolean, Boolean> status = CarouselChecker.getInstance().getSwitches();
        AthenaUtil.trackDataLine(2490, "download_pic",
                "source", source,
                "result", "1",
                "mservice", status.getFirst() ? "open" : "close",
                "lservice", status.getSecond() ? "open" : "close");
        // Doubling avoids fractions: out of 10, a count of 10 logs the 100 event, 5 logs the 50
        // event and 4 logs neither.
        if (successCount >= totalCount) {
            FirebaseUtil.logEvent("download_pic_suc_percent_100", null);
        } else if (successCount * 2 >= totalCount) {
            FirebaseUtil.logEvent("download_pic_suc_percent_50", null);
        }
    }

    @Override
    public Result doWork() {
        // 获取重试次数：0 = 第一次，1 = 第二次，依此类推
        int runAttemptCount = getRunAttemptCount();
        Data inputData = getInputData();
        String source = inputData.getString("data_request_source");
        byte[] data = inputData.getByteArray("data_request_list");
        try {
            DebugLog.debug("DownloadWork --> ", "start work source: " + source + " times: " + getRunAttemptCount());

            // 解析数据
            List wallpapers = JSON.parseArray(PayloadCodec.decode(data), OnlineWp.class);

            // 下载
            AtomicBoolean success = new AtomicBoolean(false);
            // One count is enough because exactly one of the two callbacks releases the waiting
            // worker thread.
            CountDownLatch latch = new CountDownLatch(1);

            // Request events go out only on the first attempt, so retries are not counted as new
            // requests.
            if (runAttemptCount == 0) {
                FirebaseUtil.logEvent("request_pic_" + source, null);
                AthenaUtil.trackDataLine(2490, "request_pic", "source", source);
            }

            RequestTag requestTag = new RequestTag(
                    RequestTag.createToken(source, DeviceUtil.getLocaleCountry(), DeviceUtil.getLocaleLanguage()),
                    RequestTag.TriggerMode.AUTO,
                    RequestTag.TaskAction.MGZ_WP_DOWNLOAD);

            if (source != null) {
                // The entry marks this source as in flight and is removed in both callbacks.
                OnlineSyncUtil.getInstance().downloadingWps.put(source, requestTag);
            }

            OnlineUpdater.getInstance().downloadWallpapers(AppUtils.getAppContext(),
                    source, requestTag, wallpapers,
                    new DownloadCallback() {
                        @Override
                        public void onSuccess(int totalCount, int successCount) {
                            if (source != null) {
                                OnlineSyncUtil.getInstance().downloadingWps.remove(source);
                            }
                            // A partial result leaves success false, which leads to a retry. On
                            // the last attempt the partial result is still reported.
                            if (successCount >= totalCount) {
                                success.set(true);
                                reportDownloadSuccess(source, totalCount, successCount);
                            } else if (runAttemptCount >= maxRetryAttempts) {
                                reportDownloadSuccess(source, totalCount, successCount);
                            }
                            latch.countDown();
                            DebugLog.debug("DownloadWork --> ",
                                "downloadWps. onSuccess " + requestTag.getToken() + " "
                                    + successCount + "/" + totalCount);
                            LockScreenSettings.getDataBox().putLong("mgz_first_download_suc_ver",
                                    1513015L);
                            // The wallpapers are stored on every onSuccess, including partial
                            // ones.
                            CreativeStore.getInstance().addWallpapers(wallpapers, source);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            latch.countDown();
                            if (source != null) {
                                OnlineSyncUtil.getInstance().downloadingWps.remove(source);
                            }
                            DebugLog.debug("DownloadWork --> ",
                                "downloadWps. onFailure " + requestTag.getToken() + " msg:" + errorMsg);
                            // The failure line is sent only when no retry remains.
                            if (runAttemptCount >= maxRetryAttempts) {
                                AthenaUtil.trackDataLine(2490, "download_pic",
                                    "source", source,
                                    "result", "2");
                            }
                        }
                    });

            // A timeout returns false and is handled like a failed download.
            boolean downloadDone = latch.await(5, TimeUnit.MINUTES);
            if (downloadDone && success.get()) {
                MappingLog.d("DownloadWork --> rule work success: " + source);
                return Result.success();
            } else {
                return retryOrFail(source);
            }
        } catch (Exception ignored) {
            // Any exception, including an interrupted wait, uses the same retry budget.
            return retryOrFail(source);
        }
    }
}
