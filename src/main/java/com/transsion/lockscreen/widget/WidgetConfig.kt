package com.transsion.lockscreen.widget

/**
 * The plugin config that the config fetch hands over: the lock-screen widgets, the left-swipe
 * widgets and how often the lock screen plays an animated widget. The defaults give a no-arg
 * constructor, so Gson keeps them for keys the JSON leaves out.
 */
class WidgetConfig(
    val lockscreenPlugins: List<WidgetBean> = emptyList(),
    val leftSlidePlugins: List<WidgetBean> = emptyList(),
    val lockscreenDynamicShowInterval: Int = 0,
)
