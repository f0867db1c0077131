/*
 * Formats a millisecond count, as stored in the state toString methods, as the raw value followed
 * by days, hours, minutes, seconds and milliseconds.
 */
@file:JvmName("PowerSavingObserverKt")

package com.transsion.lockscreen.expression.userwp

import app.log.DebugLog

/**
 * 将毫秒时间转换成 几天:几小时:几分钟:几秒.几毫秒(时间字符串辅助函数)
 */
fun formatElapsedTime(elapsedMs: Long): String {
    try {
        // Zero or negative input, such as the time 0 from the registration sync, gets a fixed
        // all-zero string without the raw-value prefix.
        if (elapsedMs <= 0) {
            return "00:00:00:00.000"
        }
        // Example: 90061001 ms splits into 1 ms and 90061 s, which gives 1 s and 1501 min, then 1
        // min and 25 h, then 1 h and 1 day.
        val millisecond = elapsedMs % 1000
        val secondTotal = elapsedMs / 1000

        val second = secondTotal % 60
        val minuteTotal = secondTotal / 60

        val minute = minuteTotal % 60
        val hourTotal = minuteTotal / 60

        val hour = hourTotal % 24

        // Days are not wrapped, so the two-digit field just widens past 99.
        val day = hourTotal / 24

        return "$elapsedMs = %02d天:%02d小时:%02d分:%02d秒.%03d毫秒".format(
            day,
            hour,
            minute,
            second,
            millisecond
        )
    } catch (e: Exception) {
        DebugLog.error("WpObserverHelper", "formatElapsedTime 时间戳格式化异常 :$e")
        return "$elapsedMs}"
    }
}
