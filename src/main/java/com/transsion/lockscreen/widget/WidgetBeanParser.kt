package com.transsion.lockscreen.widget

import app.log.DebugLog
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Reads the plugin config JSON and writes widget lists as JSON (the file handed to SystemUI).
 */
object WidgetBeanParser {

    private const val TAG = "WidgetBeanParser"
    private val gson = Gson()

    /**
     * A config that is not valid JSON gives an empty config, so both widget lists are cleared.
     */
    fun parseWidgetConfig(json: String): WidgetConfig {
        return try {
            gson.fromJson(json, WidgetConfig::class.java) ?: WidgetConfig()
        } catch (e: JsonParseException) {
            DebugLog.debug(TAG, "parseWidgetConfig error: ${e.message}")
            WidgetConfig()
        }
    }

    fun toJson(widgets: List<WidgetBean>): String = gson.toJson(widgets)
}
