/*
 * Runs widget icon downloads as persistent WorkManager jobs for two list types. The companion
 * turns a list into JSON, encodes it with PayloadCodec, and stores it in the input Data together
 * with the type string. doWork reverses that encoding and hands the list to WidgetDownloader with
 * a WidgetIconCallback. It then reads the AtomicBoolean the callback sets to choose success, retry
 * or failure. Retries are capped through runAttemptCount and MAX_ATTEMPTS, a limit the callback
 * also reads.
 */
package com.transsion.magazineservice.widget

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import codec.PayloadCodec
import app.log.DebugLog
import com.google.gson.Gson
import com.transsion.lockscreen.widget.WidgetBean
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * DESC   : 桌面/左滑 Widget 图标下载 Worker。
 *          通过 WorkManager 保证任务持久化：APP 被杀或无网络时，恢复网络后自动继续下载。
 *
 *          桌面/左滑通过 KEY_DATA_TYPE 字段区分，各自使用独立的 uniqueName 入队（REPLACE）。
 *
 *          Consumer 通过 KEY_DATA_TYPE 分支处理，不依赖 uniqueName。
 */
class WidgetDownloadWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val attempt = runAttemptCount
        // A missing type fails at once without a retry, because a retry gets the same input Data
        // and would miss it again.
        val type = inputData.getString(KEY_DATA_TYPE) ?: return Result.failure()

        return try {
            DebugLog.debug(TAG, "doWork start type=$type attempt=$attempt")
            val dataList = inputData.getByteArray(KEY_DATA_LIST)
            // Any error while decoding or parsing is an Exception and lands in the catch below,
            // which then retries or fails.
            val json = PayloadCodec.decode(dataList)
            val widgetList: List<WidgetBean> = gson.fromJson(
                json, WidgetBeanListToken().type
            )

            // All three objects are shared with the callback. reference gets the widgets that have
            // a local path, succeeded marks a final outcome, and either callback method counts
            // down latch.
            val reference = AtomicReference<List<WidgetBean>>(emptyList())
            val succeeded = AtomicBoolean(false)
            val latch = CountDownLatch(1)

            // downloadWidgetIcons waits for its own downloads and calls the callback on this
            // thread before it returns, so the latch is normally already released here.
            WidgetDownloader().downloadWidgetIcons(widgetList,
                WidgetIconCallback(type, reference, succeeded, attempt, latch)
            )

            // 等待异步回调（最多等 5 分钟）
            latch.await(5, TimeUnit.MINUTES)

            // A timed-out await is ignored; succeeded then stays false and this run is treated
            // like a failure.
            if (succeeded.get()) {
                // The size counts only widgets whose localPath is non-empty, not the whole decoded
                // list.
                DebugLog.debug(TAG, "doWork success type=$type total=${reference.get().size}")
                Result.success()
            } else {
                resolveFailureOrRetry(type)
            }
        } catch (e: Exception) {
            DebugLog.debug(TAG, "doWork exception type=$type: ${e.message}")
            resolveFailureOrRetry(type)
        }
    }

    private fun resolveFailureOrRetry(type: String): Result {
        // runAttemptCount starts at 0, so with MAX_ATTEMPTS = 2 run 0 retries (0 >= 1 is false)
        // and run 1 fails (1 >= 1).
        return if (runAttemptCount >= MAX_ATTEMPTS - 1) {
            DebugLog.debug(TAG, "doWork failure (max attempts reached) type=$type")
            Result.failure()
        } else {
            DebugLog.debug(TAG, "doWork retry type=$type")
            Result.retry()
        }
    }

    companion object {
        internal const val TAG = "WidgetDownloadWorker"
        private const val WORK_NAME_LEFT_SLID = "widget_download_work_left_slid"
        private const val WORK_NAME_LOCKSCREEN = "widget_download_work_lockscreen"

        /** Data 中区分来源的 key，值：TYPE_LEFT_SLID / TYPE_LOCKSCREEN */
        private const val KEY_DATA_TYPE = "data_type"

        /** Data 中存放序列化 widget 列表的 key */
        private const val KEY_DATA_LIST = "data_list"

        internal const val TYPE_LEFT_SLID = "left_slid"
        internal const val TYPE_LOCKSCREEN = "lockscreen"

        /**
         * Total runs allowed, counting the first one.
         */
        internal const val MAX_ATTEMPTS = 2

        /**
         * A single Gson instance serves encoding in enqueueWork and decoding in doWork, so both
         * sides use the same JSON shape.
         */
        private val gson = Gson()

        @JvmStatic
        fun enqueueLeftSlid(ctx: Context, leftSlidList: List<WidgetBean>): Boolean {
            return enqueueWork(ctx, leftSlidList, TYPE_LEFT_SLID, WORK_NAME_LEFT_SLID)
        }

        @JvmStatic
        fun enqueueLockscreen(ctx: Context, lockscreenList: List<WidgetBean>): Boolean {
            return enqueueWork(ctx, lockscreenList, TYPE_LOCKSCREEN, WORK_NAME_LOCKSCREEN)
        }

        /**
         * Returns true once the request reaches WorkManager. It returns false if building Data or
         * enqueueing throws, for example when the encoded list exceeds WorkManager's Data size
         * cap.
         */
        private fun enqueueWork(
            context: Context,
            list: List<WidgetBean>,
            dataType: String,
            workName: String
        ): Boolean {
            return try {
                val data =
                    Data.Builder()
                        .putString(KEY_DATA_TYPE, dataType)
                        .putByteArray(KEY_DATA_LIST, PayloadCodec.encode(gson.toJson(list)))
                        .build()

                // The work waits for a connected network and does not wait for storage to be not
                // low.
                val constraints =
                    Constraints.Builder()
                        .setRequiresStorageNotLow(false)
                        .setRequiredNetworkType(NetworkType.CONNECTED).build()

                // LINEAR backoff with a 10 s base: the only retry allowed by MAX_ATTEMPTS = 2 is
                // delayed by about 10 s.
                val work =
                    OneTimeWorkRequestBuilder<WidgetDownloadWorker>()
                        .setBackoffCriteria(
                            BackoffPolicy.LINEAR,
                            10,
                            TimeUnit.SECONDS
                        ).setConstraints(constraints)
                        .setInputData(data).build()

                DebugLog.debug(
                    TAG,
                    "submit widget download work type=$dataType size=${list.size}"
                )
                // 同一 uniqueName + REPLACE：新任务替换同类任务；桌面/左滑用不同 uniqueName 互不干扰
                WorkManager
                    .getInstance(context).enqueueUniqueWork(
                        workName, ExistingWorkPolicy.REPLACE, work
                    )

                // true only means the work was queued; the download outcome is never returned to
                // the caller.
                true
            } catch (e: Exception) {
                DebugLog.debug(TAG, "submit widget download work error: ${e.message}")
                false
            }

        }
    }
}
