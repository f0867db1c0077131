package com.transsion.lockscreen.widget

import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import app.log.DebugLog
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * App-side holder of the widgets whose icons are downloaded: the lock-screen list (handed to
 * SystemUI), the left-swipe list (shown on the wallpaper list) and the lock screen's dynamic show
 * interval. Kept in memory; the start-up config restore fills it again.
 */
object LeftSlideWidgetManager {

    private const val TAG = "LeftSlideWidgetManager"
    private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    @Volatile
    private var lockscreenWidgets: List<WidgetBean> = emptyList()

    @Volatile
    private var leftSlidWidgets: List<WidgetBean> = emptyList()

    @Volatile
    private var cacheKeys: Set<String> = emptySet()

    @Volatile
    private var dynamicShowInterval = 0

    fun getLockscreenWidgets(): List<WidgetBean> = lockscreenWidgets

    fun setLockscreenWidgets(widgets: List<WidgetBean>) {
        lockscreenWidgets = widgets.toList()
    }

    fun getLeftSlidWidgets(): List<WidgetBean> = leftSlidWidgets

    fun setLeftSlidWidgets(widgets: List<WidgetBean>) {
        leftSlidWidgets = widgets.toList()
    }

    fun getDynamicShowInterval(): Int = dynamicShowInterval

    fun setDynamicShowInterval(interval: Int) {
        dynamicShowInterval = interval
    }

    /**
     * Records the icon URLs of the newest config. The icon cache keeps only the files of these
     * URLs (see getAllIconUrls). Gson sets a field that the config gives as null to null, so
     * such URLs are skipped too.
     */
    fun updateCacheKeys(lockscreen: List<WidgetBean>, leftSlide: List<WidgetBean>) {
        cacheKeys = (lockscreen + leftSlide)
            .flatMap { listOf(it.icon, it.dynamicIcon, it.dynamicIconLastFrame) }
            .filterNot { it.isNullOrEmpty() }
            .toSet()
    }

    fun getAllIconUrls(): Set<String> = cacheKeys

    /**
     * The first left-swipe widget that has a local icon and whose show time holds now.
     */
    fun getCurrentWidget(): WidgetBean? =
        leftSlidWidgets.firstOrNull { it.localPath.isNotEmpty() && isInShowTime(it) }

    /**
     * The still icon of the current widget: its last frame when it is animated.
     */
    fun getCurrentDrawable(): Drawable? {
        val widget = getCurrentWidget() ?: return null
        return decode(if (widget.isAnimated) widget.lastFrameLocalPath else widget.localPath)
    }

    /**
     * The animated icon of the current widget, or null when it has none.
     */
    fun getCurrentAnimatedDrawable(): Drawable? {
        val widget = getCurrentWidget() ?: return null
        if (!widget.isAnimated) return null
        return decode(widget.localPath)
    }

    private fun decode(path: String): Drawable? {
        if (path.isEmpty()) return null
        return try {
            ImageDecoder.decodeDrawable(ImageDecoder.createSource(File(path)))
        } catch (e: Exception) {
            DebugLog.debug(TAG, "decode fail path=$path: ${e.message}")
            null
        }
    }

    /**
     * Without both bounds, or with one that does not parse, the widget is always in its show
     * time; the bounds count as inside.
     */
    private fun isInShowTime(widget: WidgetBean): Boolean {
        if (widget.startTime.isEmpty() || widget.endTime.isEmpty()) return true
        return try {
            val now = LocalDateTime.now()
            !now.isBefore(LocalDateTime.parse(widget.startTime, TIME_FORMAT)) &&
                !now.isAfter(LocalDateTime.parse(widget.endTime, TIME_FORMAT))
        } catch (e: Exception) {
            true
        }
    }
}
