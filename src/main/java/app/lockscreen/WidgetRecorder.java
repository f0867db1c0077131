/*
 * Emits analytics for widget clicks and shows, and counts shown widgets per source through a
 * DailyBuffer. The buffer calls reportShowCount with its map, which is sent as one count event.
 * showTracker holds the emitter from the most recent onWidgetShow, so until a show arrives with a
 * non-null emitter, count reports are dropped. pendingWidget keeps a widget until it is cleared.
 */
package app.lockscreen;

import android.os.Bundle;

import com.transsion.lockscreen.widget.DailyBuffer;
import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.lockscreen.widget.WidgetBundles;
import com.transsion.lockscreen.wps.online.bean.SerializableMap;

import app.log.DebugLog;

import java.util.Map;
import java.util.function.Consumer;

import app.analytics.EventEmitter;

public class WidgetRecorder {

    private WidgetBean pendingWidget;

    private EventEmitter showTracker;

    private final DailyBuffer showCounter;

    public WidgetRecorder() {
        showCounter = new DailyBuffer(true, (Consumer<Map>) this::reportShowCount);
    }

    /**
     * Returns silently when no show has supplied an emitter yet.
     */
    private void reportShowCount(Map postIdsBySource) {
        if (showTracker == null) {
            return;
        }
        final SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(postIdsBySource);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("serializableMap", serializableMap);
        showTracker.trackCustomEvent("showStartEventCount", bundle);
    }

    public void clearPendingWidget() {
        pendingWidget = null;
    }

    public WidgetBean getPendingWidget() {
        return pendingWidget;
    }

    public void onWidgetClick(EventEmitter lsTracker, WidgetBean widget) {
        DebugLog.debug("WidgetRecorder", "onClick widget=" + widget);
        if (lsTracker == null) {
            return;
        }
        lsTracker.trackCustomEvent("widget_click_ev", WidgetBundles.toBundle(widget));
    }

    public void onWidgetShow(EventEmitter lsTracker, WidgetBean widget) {
        DebugLog.debug("WidgetRecorder", "onShow widget=" + widget);
        if (lsTracker == null) {
            return;
        }
        showTracker = lsTracker;
        lsTracker.trackCustomEvent("widget_show_ev", WidgetBundles.toBundle(widget));
        // The widget must be non-null here. Its source name and trace id are added to the daily
        // buffer.
        showCounter.addEntry(widget.getSourceName(), widget.getTraceId());
    }

    public void setPendingWidget(WidgetBean widget) {
        this.pendingWidget = widget;
    }
}
