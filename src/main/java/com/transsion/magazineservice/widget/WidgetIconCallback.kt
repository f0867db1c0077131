/*
 * Receives WidgetDownloader's result for one worker run. It publishes the usable widgets to
 * LeftSlideWidgetManager and sets the worker's shared flag, which decides whether the run is
 * final. It always releases the worker's latch.
 */
package com.transsion.magazineservice.widget

import android.content.Intent
import app.log.DebugLog
import app.broadcast.BroadcastDispatcher
import com.transsion.lockscreen.widget.LeftSlideWidgetManager
import com.transsion.lockscreen.widget.WidgetBean
import com.transsion.magazineservice.wallpaper.WallpaperExecutors
import com.transsion.magazineservice.widget.WidgetDownloadWorker.Companion.MAX_ATTEMPTS
import com.transsion.magazineservice.widget.WidgetDownloadWorker.Companion.TAG
import com.transsion.magazineservice.widget.WidgetDownloadWorker.Companion.TYPE_LEFT_SLID
import com.transsion.magazineservice.widget.WidgetDownloadWorker.Companion.TYPE_LOCKSCREEN
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class WidgetIconCallback constructor(
    private val dataType: String,
    private val reference: AtomicReference<List<WidgetBean>>,
    private val succeeded: AtomicBoolean,
    private val attempt: Int,
    private val latch: CountDownLatch,
) : WidgetDownloader.Callback2 {

    override fun onSuccess(
        updatedWidgets: List<WidgetBean>, successCount: Int, totalNeeded: Int
    ) {
        DebugLog.debug(TAG, "$dataType onSuccess $successCount/$totalNeeded")
        // Only widgets with a local icon path are kept, so failed downloads and half-finished
        // animated widgets drop out of the published list.
        val fallbackList =
            updatedWidgets.filter { !it.localPath.isNullOrEmpty() }
        reference.set(fallbackList)
        // Lockscreen results also send a change broadcast; left-slid results are only stored.
        // Either way, a cleanup is posted 1 s later that keeps files for the URLs
        // LeftSlideWidgetManager reports.
        if (dataType == TYPE_LOCKSCREEN) {
            LeftSlideWidgetManager
                .setLockscreenWidgets(fallbackList)
            // 通知 widget 配置已变更
            BroadcastDispatcher.getInstance().sendGlobalBroadcast(
                Intent("com.transsion.magazineservice.lockscreen.widget.changed")
            )
        } else if (dataType == TYPE_LEFT_SLID) {
            LeftSlideWidgetManager
                .setLeftSlidWidgets(fallbackList)
        }
        // 延后 1s 清理过期文件
        WallpaperExecutors.handler.postDelayed(
            { WidgetDownloader.scheduleCleanup(LeftSlideWidgetManager.getAllIconUrls()) }, 1000
        )
        // 全部成功，或已是最后一次尝试，视为终态
        if (successCount >= totalNeeded) {
            succeeded.set(true)
        } else if (attempt >= MAX_ATTEMPTS - 1) {
            // On the last attempt a partial result is accepted. For example, 2 of 5 on attempt 1
            // with MAX_ATTEMPTS = 2 sets succeeded, while on attempt 0 it stays false and the
            // worker retries.
            succeeded.set(true)
        }
        // Counting down on both paths keeps doWork from waiting the full 5 minutes.
        latch.countDown()
    }

    override fun onFailure(msg: String) {
        DebugLog.debug(TAG, "$dataType onFailure: $msg")
        // Nothing is published and succeeded stays false, so the worker retries or fails based on
        // its own attempt count.
        latch.countDown()
    }
}
