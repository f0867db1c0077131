/*
 * Fetches widget icon images over HTTP into a shared cache directory. Each file is named by the
 * MD5 hex of its URL, so an existing file is reused instead of fetched again. downloadWidgetIcons
 * selects the widgets with http URLs and queues one task each on a single shared thread. It then
 * blocks on a latch until every task ends and reports through Callback2. Tasks write localPath and
 * lastFrameLocalPath into the caller's WidgetBean objects in place. scheduleCleanup uses the same
 * executor, so deleting files and downloading run strictly one after another.
 */
package com.transsion.magazineservice.widget

import app.download.HttpClientManager
import app.log.DebugLog
import app.magazine.MgzFileUtil
import com.transsion.lockscreen.widget.WidgetBean
import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * widget 图标下载器。
 *
 * - 串行下载（单线程 executor）
 * - 下载到 widget 缓存目录
 * - 文件名 = MD5(url)
 * - 已存在直接复用
 * - 可异步删除不再使用的图标
 */
internal class WidgetDownloader {

    /**
     * 批量下载并替换 localPath。
     *
     * - 已存在文件直接复用
     * - 下载到 widget 缓存目录，文件名 = md5(url)
     * - widgets 中无 http url 的直接忽略
     */
    fun downloadWidgetIcons(widgets: List<WidgetBean>, callback: Callback2) {
        DebugLog.debug(TAG, "downloadWidgetIcons() total=${widgets.size}")
        // The cache directory must exist before any task writes a temp file into it.
        MgzFileUtil.checkBuildDirPath(getCacheDir())

        /**
         * 1. 过滤需要下载的 widget
         */
        val downloadList =
            widgets.filter { widget ->

                val url = if (widget.isAnimated) widget.dynamicIcon else widget.icon

                // An animated widget qualifies only if both dynamicIcon and dynamicIconLastFrame
                // start with http. A static widget needs only icon to.
                val needMain = url.startsWith("http")

                if (!widget.isAnimated) return@filter needMain

                needMain && widget.dynamicIconLastFrame.startsWith("http")
            }

        val totalNeedDownload = downloadList.size

        DebugLog.debug(TAG, "downloadWidgetIcons() needDownload=$totalNeedDownload")

        if (totalNeedDownload == 0) {

            // With nothing to fetch, the result is success with 0 of 0, which the callback treats
            // as complete because 0 >= 0.
            callback.onSuccess(widgets, 0, 0)
            return
        }

        val successCount = AtomicInteger(0)

        // The latch count equals the task count, so await returns only after every task's finally
        // block has run.
        val latch = CountDownLatch(totalNeedDownload)

        // Tasks run one at a time on the executor in list order. Calling this method from a task
        // on that same executor would block forever, because the queued tasks could never start.
        downloadList.indices.forEach { i ->

            executor.execute {

                val widget = downloadList[i]

                try {

                    val url = if (widget.isAnimated) widget.dynamicIcon else widget.icon

                    // A cached file skips the network, so the main icon's path is set even when
                    // nothing was fetched.
                    val path = downloadIconIfNeeded(url)

                    if (path != null) {

                        widget.localPath = path
                    }

                    if (path == null) {

                        DebugLog.debug(TAG, "downloadWidgetIcons() main download fail index=$i url=$url")
                        return@execute
                    }

                    // A static widget is complete after one file. An animated one also needs its
                    // last frame.
                    if (!widget.isAnimated) {

                        successCount.incrementAndGet()
                        return@execute
                    }

                    val lastFrameUrl = widget.dynamicIconLastFrame.takeIf {
                        it.startsWith("http")
                    } ?: run {

                        DebugLog.debug(
                            TAG,
                            "downloadWidgetIcons() lastFrame download fail index=$i url=null"
                        )

                        // localPath is cleared so the callback, which filters on localPath, drops
                        // an animated widget whose last frame is missing.
                        widget.localPath = null
                        return@execute
                    }

                    val lastPath = downloadIconIfNeeded(lastFrameUrl)
                    
                    if (lastPath != null) {
                        
                        widget.lastFrameLocalPath = lastPath
                    }
                    
                    if (lastPath == null) {

                        DebugLog.debug(
                            TAG,
                            "downloadWidgetIcons() lastFrame download fail index=$i url=$lastFrameUrl"
                        )

                        // The main icon file stays on disk, but the widget is made to look
                        // undownloaded, like in the case above.
                        widget.localPath = null
                        return@execute
                    }

                    // Counted only when every file this widget needs has a path.
                    successCount.incrementAndGet()

                } finally {

                    // countDown sits in finally, so an early return or an exception still releases
                    // the waiting thread.
                    latch.countDown()
                }
            }
        }

        try {

            // If interrupted, the wait ends early and the counts below reflect only the tasks
            // finished so far.
            latch.await()

        } catch (e: InterruptedException) {

            DebugLog.debug(TAG, "downloadWidgetIcons() interrupted: ${e.message}")
        }

        val finalSuccess = successCount.get()

        // Failure is reported only when no widget completed. For example, 1 done out of 3 needed
        // still calls onSuccess(widgets, 1, 3).
        if (finalSuccess == 0) {

            callback.onFailure("all $totalNeedDownload widget icon downloads failed")

        } else {

            DebugLog.debug(TAG, "downloadWidgetIcons() done suc=$finalSuccess total=$totalNeedDownload")

            callback.onSuccess(widgets, finalSuccess, totalNeedDownload)
        }
    }

    /**
     * 下载单张图标。
     *
     * @return 本地文件路径，失败返回 null
     */
    private fun downloadIconIfNeeded(url: String): String? {

        val md5 = md5Hex(url)
        val path = getWidgetFilePath(md5)

        val file = File(path)

        // Reuse is decided by existence alone; the file's size and content are not checked.
        if (file.exists()) {

            DebugLog.info(TAG, "already exists, skip path=$path")

            return path
        }

        val suc = downloadFile(url, path)

        DebugLog.debug(TAG, "download ok=$suc path=$path")

        if (!suc) {

            return null
        }

        return path
    }

    /**
     * 核心下载方法：先写入临时文件，完成后重命名为目标文件。
     */
    private fun downloadFile(url: String, path: String): Boolean {
        // The random suffix keeps temp names distinct. The target name appears only after the
        // rename, so the exists() check in downloadIconIfNeeded does not see a partly written
        // file.
        val tmpFile = File("$path.${UUID.randomUUID()}.tmp")
        val request = Request.Builder().url(url).get().build()

        return try {

            // use closes the response on every exit, including the early return false paths, which
            // leave downloadFile itself because use is inline.
            HttpClientManager.getClient().newCall(request).execute().use { response ->

                if (!response.isSuccessful) {
                    
                    DebugLog.debug(TAG, "downloadFile bad responseCode=${response.code} url=$url")
                    return false
                }

                val body = response.body

                if (body == null) {

                    DebugLog.debug(TAG, "downloadFile empty body url=$url")
                    return false
                }

                body.byteStream().use { inputStream ->
                    FileOutputStream(tmpFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                        outputStream.flush()
                    }
                }

                // The block's value is the rename result, so a failed rename makes the whole
                // download count as failed.
                tmpFile.renameTo(File(path))
            }

        } catch (e: Exception) {

            DebugLog.debug(TAG, "downloadFile exception: ${e.message} url=$url")
            // Removes a partly written temp file when the request or the copy throws.
            tmpFile.delete()
                false
        }
    }

    /**
     * Widget 下载完成回调。
     */
    interface Callback2 {

        /**
         * 下载结束（包含部分失败）。
         *
         * @param updatedWidgets 输入列表（已 mutate localPath，顺序不变）
         * @param successCount   成功下载的 widget 数量
         * @param totalNeeded   实际有 url 需要下载的 widget 数量
         */
        fun onSuccess(updatedWidgets: List<WidgetBean>, successCount: Int, totalNeeded: Int)

        /**
         * 所有需要下载的 widget 都失败时回调；
         * 内部已记录详细日志。
         */
        fun onFailure(msg: String)
    }

    companion object {

        private const val TAG = "WidgetDownload"
        /**
         * One process-wide thread shared by every WidgetDownloader instance and by cleanup.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor()

        private fun md5Hex(input: String): String {

            val digest = MessageDigest.getInstance("MD5")

            val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))

            // Two lowercase hex digits per byte give a 32-character name, the same form
            // cleanObsoleteFiles computes from keepUrls.
            return bytes.joinToString(separator = "") { "%02x".format(it) }
        }

        fun getCacheDir(): String {
            // No separator is inserted here, so the widget directory sits directly under whatever
            // getSourceRootPath returns.
            return OnlineWpsPath.getSourceRootPath() + "widget"
        }

        fun getWidgetFilePath(fileName: String): String {
            return getCacheDir() + File.separator + fileName
        }

        /**
         * 异步清理 keepUrls 之外的 widget 缓存文件。
         */
        fun scheduleCleanup(keepUrls: Set<String>) {

            // Queued behind any pending download tasks, so it never deletes a file that a running
            // task is writing.
            executor.execute {
                cleanObsoleteFiles(keepUrls)
            }
        }

        @SuppressWarnings("kotlin:S3776")
        private fun cleanObsoleteFiles(keepUrls: Set<String>) {

            val dir = File(getCacheDir())

            if (!dir.exists()) return

            // Matching is by exact name, so keepUrls must hold the same URL strings used for
            // downloading. Every other file in the directory, leftover .tmp files included, is
            // deleted.
            val keepFileNames =
                keepUrls.map { url -> md5Hex(url) }.toSet()

            // listFiles returns null on an I/O error or when the path is not a directory; then
            // nothing is deleted.
            dir.listFiles()?.forEach { file ->

                if (!keepFileNames.contains(file.name)) {

                    val deleted = file.delete()

                    DebugLog.debug(
                        TAG,
                        "cleanObsoleteFiles: deleted=$deleted path=${file.absolutePath}"
                    )
                }
            }
        }
    }
}
