/*
 * Tracks the super power saving switch stored in Settings.Secure and answers whether it was
 * switched on or off within the last 3000 ms. startObserving registers a ContentObserver on that
 * key and then calls its onChange once directly, so mCurrentState has a value as soon as the call
 * returns. Later notifications arrive on the main looper, and each one overwrites mCurrentState
 * with the value read and the elapsedRealtime of the change. The two recently* methods compare
 * that stored time with the current elapsedRealtime, and both return false if startObserving was
 * never called.
 */
package com.transsion.lockscreen.expression.userwp

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import app.log.DebugLog

/**
 * 管理超级省电模式状态监听的工具类。
 *
 * 使用 SystemClock.elapsedRealtime() 作为时间戳（毫秒）。
 *
 */
class PowerSavingObserver(context: Context) {

    /**
     * Only the application context is kept, so the object does not hold on to the context passed
     * in.
     */
    private var context: Context = context.applicationContext
    /**
     * Main-looper handler, so registered observer callbacks, which write mCurrentState, run on the
     * main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Non-null while registered; startObserving uses it as its guard against registering twice.
     */
    private var contentObserver: ContentObserver? = null

    /**
     * Snapshot of the switch value and the elapsedRealtime when it was read; time is 0 for the
     * sync done at registration.
     */
    data class PowerSavingState(
        /**
         * 是否处于超级省电模式
         */
        val isEnabled: Boolean,
        /**
         * 状态变化时的系统启动以来的时间（毫秒）
         */
        val time: Long
    ) {
        override fun toString(): String {
            return "PowerSavingState(isEnabled=$isEnabled, time=${formatElapsedTime(time)})"
        }
    }

    /**
     * Latest snapshot, written only by the observer's onChange; null until startObserving runs.
     */
    private var mCurrentState: PowerSavingState? = null

    private var mLastState: PowerSavingState? = null

    /**
     * 获取当前状态（只读属性）
     */
    val currentState: PowerSavingState?
        get() = mCurrentState


    /**
     * 检测是否在最近 3000ms 内**进入了**超级省电模式。
     *
     * 工作原理：
     * 1. 仅当当前处于节电模式时才可能满足条件；
     * 2. 比较当前状态时间戳 (mCurrentState.time) 与**当前真实开机时间** (SystemClock.elapsedRealtime())，
     *    判断是否在最近 [PowerSavingObserver.TIME_THRESHOLD]（3000ms）内发生。
     */
    fun recentlyEnteredSuperPowerSavingMode(): Boolean {
        // A null state (never observed) or a disabled one can never count as a recent entry.
        if (mCurrentState?.isEnabled != true) {
            return false
        }
        val curTime = SystemClock.elapsedRealtime()
        // A state from the registration sync has time 0, so the duration equals uptime: at 600000
        // ms, 600000 - 0 is far above 3000, and a mode that was already on is not reported as
        // newly entered.
        val lastTime = mCurrentState?.time ?: 0

        val duration = (curTime - lastTime)

        // Example: switched on at 100000 and queried at 102500 gives 2500 < 3000, so true; queried
        // at 103000 gives 3000, which is not below the threshold, so false.
        val returnValue = duration < PowerSavingObserver.TIME_THRESHOLD
        if (returnValue) {
            DebugLog.debug(
                TAG,
                "检测到最近${PowerSavingObserver.TIME_THRESHOLD}ms 内进入超级省电模式: mCurrentState = $mCurrentState"
            )
        }
        return returnValue
    }

    /**
     * 检测是否在最近 3000ms 内从节电模式退出(仅退出状态)。
     *  1. 当前不处于节电模式时才可能满足条件；
     *  2. 尚无状态记录时视为未退出。
     */
    fun recentlyExitedSuperPowerSavingMode(): Boolean {
        // An enabled state means no exit; a null state falls through and is rejected by the elvis
        // return below.
        if (mCurrentState?.isEnabled == true) {
            return false
        }
        val curTime = SystemClock.elapsedRealtime()
        val lastTime = mCurrentState?.time ?: return false
        val duration = (curTime - lastTime)

        val returnValue = duration < PowerSavingObserver.TIME_THRESHOLD
        if (returnValue) {
            DebugLog.debug(
                TAG,
                "检测到最近${PowerSavingObserver.TIME_THRESHOLD}ms 内退出超级省电模式: mCurrentState = $mCurrentState"
            )
        }
        return returnValue
    }

    /**
     * 开始监听超级省电状态（使用 elapsedRealtime 作为时间戳）
     */
    fun startObserving() {
        // A second call without stopObserving does nothing, so each instance registers at most one
        // observer.
        if (contentObserver != null) return

        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                mLastState = mCurrentState
                val isEnabled = isSuperPowerSavingMode(context)
                // 记录状态变化时的系统启动以来的时间（毫秒）
                // 如果selfChange==true, 说明不是状态变化 , 而是监听器注册触发的回调,所以时间为0
                val time = if (selfChange) 0 else SystemClock.elapsedRealtime()

                // Each callback replaces the snapshot even if the value did not change, so any
                // notification on this key restarts the 3000 ms window.
                mCurrentState = PowerSavingState(isEnabled, time)
                DebugLog.debug(
                    TAG,
                    "selfChange:${selfChange} 超级省电模式状态变更: mCurrentState:${mCurrentState.toString()}\n mLastState:${mLastState.toString()}"
                )
            }
        }
        contentObserver = observer

        // notifyForDescendants is false, so only this exact key's URI triggers onChange.
        context.contentResolver
            .registerContentObserver(
                Settings.Secure.getUriFor(SUPER_POWER_SAVING_MODE),
                false,
                observer
            )
        // 注册监听器后立即同步一次当前状态
        observer.onChange(true)
    }

    /**
     * 停止监听
     */
    fun stopObserving() {
        // Does nothing when not observing; mCurrentState is kept, so queries after stopping still
        // see the last snapshot.
        contentObserver?.let {
            context.contentResolver.unregisterContentObserver(it)
            contentObserver = null
        }
    }

    companion object {
        private const val TAG = "WpObserverHelper_PowerSavingStateManager"

        /**
         * 超级省电模式在 Settings.Secure 中的键名
         */
        private const val SUPER_POWER_SAVING_MODE = "super_power_saving_mode"

        /**
         * 一段时间检测阈值:
         * 将 3000ms 的等待时间抽象为 "状态持续/检测时间阈值"
         */
        private const val TIME_THRESHOLD = 3000L

        /**
         * 延迟检测的时间阈值（毫秒）
         */
        const val TIME_DELAY_CHECK_THRESHOLD = 3000L

        /**
         * 查询超级省电模式开关值(读取超级省电模式状态)
         */
        fun isSuperPowerSavingMode(context: Context): Boolean {
            var returnValue = false
            try {
                // A missing key yields the default 0, which is read as disabled.
                val mode = Settings.Secure.getInt(
                    context.contentResolver,
                    SUPER_POWER_SAVING_MODE,
                    0
                )
                DebugLog.debug(TAG, "读取超级省电模式 mode : $mode")
                // Only the value 1 counts as enabled; any other number, and any exception caught
                // below, gives false.
                if (mode == 1) {
                    returnValue = true
                }
            } catch (e: Exception) {
                DebugLog.error(TAG, "读取超级省电模式失败$e")
            }
            return returnValue
        }
    }
}
