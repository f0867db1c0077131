package com.transsion.lockscreen.widget

import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath

/**
 * Where MagazineService saves the lock-screen widget list (source mgz_lockscreen_widget_to_lockscreen)
 * that it hands to SystemUI.
 */
object WidgetContentPath {

    private const val SOURCE = "mgz_lockscreen_widget_to_lockscreen"

    fun getWidgetContentPath(): String = OnlineWpsPath.getOnlineContentFilePath(SOURCE)
}
