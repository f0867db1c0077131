/*
 * Combines a record of the last wallpaper change with a super power saving observer, so callers
 * can ask whether either changed within the last 3000 ms. It also runs at most one cancellable
 * delayed task on the main looper. Constructing the helper starts power saving observation at
 * once, and close cancels the pending task and unregisters that observer. recordWpChange stamps
 * each change with elapsedRealtime, and hasRecentWpChange measures the window from that stamp.
 */
package com.transsion.lockscreen.expression.userwp

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.log.DebugLog

class WpObserverHelper(context: Context) {

    companion object {
        const val TAG = "WpObserverHelper"

        @JvmStatic
        fun getWallpaperTypeString(which: Int): String {
            return when (which) {
                1 -> "主屏幕壁纸"
                2 -> "锁屏壁纸"
                3 -> "动态壁纸"
                else -> "未知壁纸类型"
            }
        }
    }

    data class WpState(
        val which: Int, //1 : 主屏幕壁纸  2 : 锁屏壁纸   3 : 动态壁纸
        val time: Long
    ) {
        override fun toString(): String {
            return "PowerSavingState(which=${which} is ${getWallpaperTypeString(which)}, time=${
                formatElapsedTime(
                    time
                )
            })"
        }
    }

    /**
     * A wallpaper change counts as recent only while fewer than 3000 ms have passed since it was
     * recorded.
     */
    private val TIME_WINDOW = 3000L
    /**
     * Placeholder with time 0, so before any recordWpChange the window check measures from boot
     * and returns false unless uptime is under 3000 ms.
     */
    private var mCurrentWpState: WpState? = WpState(0, 0)
    private var mLastWpState: WpState? = null

    private val handler = Handler(Looper.getMainLooper())
    private var delayedTask: Runnable? = null
    private var mPowerSavingHelper: PowerSavingObserver? = null

    init {
        mPowerSavingHelper = PowerSavingObserver(context.applicationContext)
        mPowerSavingHelper?.startObserving()
    }

    /**
     * 记录壁纸变更时间
     * @return 当前壁纸状态（包含变更时间）
     */
    fun recordWpChange(which: Int): WpState? {
        mLastWpState = mCurrentWpState
        mCurrentWpState = WpState(which, SystemClock.elapsedRealtime())
        DebugLog.debug(
            TAG, "壁纸变更记录:recordWpChange   " +
                    "mCurrentWpState =${mCurrentWpState?.toString()}"
        )
        return mCurrentWpState
    }

    /**
     * 检测在时间窗口内是否有壁纸变更
     * @return 是否有最近的壁纸变更
     */
    fun hasRecentWpChange(): Boolean {
        if (mCurrentWpState == null) {
            return false
        }
        val curTime = SystemClock.elapsedRealtime()
        // Example: recorded at 50000 and checked at 52999 gives 2999, so true; checked at 53000
        // gives false.
        val duration = curTime - mCurrentWpState!!.time

        return duration < TIME_WINDOW
    }


    /**
     * 检测是否超级省电模式是否存在变化:
     * 检测是否进入超级省电模式/退出超级省电模式
     * @return 是否有最近的超级省电模式变化
     */
    fun hasRecentPowerSavingModeChange(): Boolean {
        // Entering requires the mode to be on and exiting requires it to be off, so at most one of
        // the two can be true; the result is false if the helper is null.
        return mPowerSavingHelper?.let {
            it.recentlyEnteredSuperPowerSavingMode()
                    || it.recentlyExitedSuperPowerSavingMode()
        } ?: false
    }

    /**
     * 延迟执行逻辑
     * @param delayMillis 延时时长（毫秒）
     * @param block 要延迟执行的代码块
     */
    fun executeDelayed(delayMillis: Long, block: () -> Unit) {
        // A new call replaces any pending task instead of queuing both, so only one task is ever
        // pending.
        cancelDelayedTask()  // 先取消可能存在的旧任务

        delayedTask = Runnable {
            block()
            // Cleared after the block runs, so a later cancelDelayedTask does nothing for a task
            // that has already run.
            delayedTask = null
        }

        handler.postDelayed(delayedTask!!, delayMillis)
        DebugLog.debug(TAG, "提交延时任务，将在 ${delayMillis}ms 后执行 block")
    }

    /**
     * 取消待执行的延迟任务
     */
    fun cancelDelayedTask() {
        delayedTask?.let {
            handler.removeCallbacks(it)
            delayedTask = null
            DebugLog.debug(TAG, "已取消延时任务")
        }
    }


    /**
     * mPowerSavingHelper is not cleared, so getCurPowerState still returns the last snapshot after
     * closing.
     */
    fun close() {
        cancelDelayedTask()
        mPowerSavingHelper?.stopObserving()
    }


    /**
     * Non-null after construction, because init calls startObserving, which sets the state before
     * returning.
     */
    fun getCurPowerState(): PowerSavingObserver.PowerSavingState? {
        return mPowerSavingHelper?.currentState
    }

}
