/*
 * Captures the generic List<WidgetBean> type so Gson can rebuild widget lists.
 */
package com.transsion.magazineservice.widget

import com.google.gson.reflect.TypeToken
import com.transsion.lockscreen.widget.WidgetBean

internal class WidgetBeanListToken :
    TypeToken<List<WidgetBean>>()
