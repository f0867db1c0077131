/*
 * Copies a WidgetBean to and from a Bundle under two fixed keys. Only traceId and sourceName are
 * carried, so a bean that makes a round trip comes back with every other field at "".
 */
package com.transsion.lockscreen.widget;

import android.os.Bundle;

public abstract class WidgetBundles {
    /**
     * Returns null for a null bundle. A missing key reads as "", and the setters map any null to
     * "".
     */
    public static WidgetBean fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        WidgetBean bean = new WidgetBean();
        bean.setTraceId(bundle.getString(KEY_TRACE_ID, ""));
        bean.setSourceName(bundle.getString(KEY_SOURCE_NAME, ""));
        return bean;
    }

    /**
     * bean must be non-null, because its getters are called directly.
     */
    public static Bundle toBundle(WidgetBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TRACE_ID, bean.getTraceId());
        bundle.putString(KEY_SOURCE_NAME, bean.getSourceName());
        return bundle;
    }

    private static final String KEY_TRACE_ID = "widget_traceId";
    private static final String KEY_SOURCE_NAME = "widget_sourceName";
}
