/*
 * Records lock-screen analytics through an EventEmitter: screen-on, carousel switches, ribbon
 * clicks, and the start and end of each shown item. onShowStart stamps each shown bundle with a
 * random impression id and keeps it in shownBundles; onShowEnd later sends every kept bundle as an
 * end event and empties the list, so a start and its end carry the same id. onShowStart also
 * groups shown magazine ids by source in postIdsBySource. That map is sent as a single count event
 * and cleared when the date changes or when 20 ids have gathered. lastDate is static and shared by
 * every instance.
 */
package app.lockscreen;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.SerializableMap;

import app.log.DebugLog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import app.analytics.EventEmitter;

public class UserActionRecorder {

    /**
     * Bundles from onShowStart that are waiting for their showEndEvent; the list holds at most 50.
     */
    private final List shownBundles = new ArrayList();

    private Pair pendingSource;

    /**
     * Maps a source key to the magazine ids shown for it. The key can be null when a bundle has
     * neither sourceReport nor source, which HashMap allows.
     */
    private final Map postIdsBySource = new HashMap();
    /**
     * Holds the ISO date of the last onShowStart. It starts empty, so the first call in the
     * process counts as a new day.
     */
    public static String lastDate = "";


    /**
     * Returns the total number of ids across all sources, not the number of sources.
     */
    private int countSourceIds() {
        int total = 0;
        for (Map.Entry entry : (Set<Map.Entry>) this.postIdsBySource.entrySet()) {
            total += ((List) entry.getValue()).size();
        }
        DebugLog.debug("UserActionRecorder", "getSourceIdsTotalSize:" + total);
        return total;
    }

    private static List createSourceList(String source) {
        return new ArrayList();
    }

    private void trackShowEventCount(EventEmitter tracker, Bundle bundle) {
        if (tracker == null || bundle == null) {
            DebugLog.error("UserActionRecorder", "trackShowEvent param is null.");
            return;
        }
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(this.postIdsBySource);
        // The bundle is cloned so that the serializableMap key is never added to the caller's
        // bundle.
        Bundle forTracker = (Bundle) bundle.clone();
        forTracker.putSerializable("serializableMap", serializableMap);
        tracker.trackCustomEvent("showStartEventCount", forTracker);
    }

    public void clearPendingSource() {
        this.pendingSource = null;
    }

    public Pair getPendingSource() {
        return this.pendingSource;
    }

    public void onCarouselSwitch(EventEmitter tracker, String status, String source) {
        if (tracker == null) {
            return;
        }
        // A null or empty source is replaced with a fixed fallback label.
        if (TextUtils.isEmpty(source)) {
            source = "switchMgzInternal_unknown";
        }
        DebugLog.debug("UserActionRecorder", "onCarouselSwitchEvent() status:" + status + " source:" + source);
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("source", source);
        tracker.trackCustomEvent("lockscreen_button", bundle);
    }

    public void onScreenOn(EventEmitter tracker, String processId) {
        DebugLog.debug("UserActionRecorder", "onScreenOn() lsTracker:" + tracker + " sessionTime:" + processId);
        if (tracker == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("screenOnTime", processId);
        tracker.trackCustomEvent("screenOnEvent", bundle);
    }

    public void onShowEnd(EventEmitter tracker, String processId) {

        DebugLog.debug("UserActionRecorder", "onShowEnd() lsTracker:" + tracker + " sessionTime:" + processId);
        if (tracker == null) {
            return;
        }

        // Bundles are flushed only when processId is non-empty. Each one is removed before it is
        // tracked, and null entries are dropped without an event.
        if (!TextUtils.isEmpty(processId)) {
            Iterator it = this.shownBundles.iterator();
            while (it.hasNext()) {
                Bundle shownBundle = (Bundle) it.next();
                it.remove();
                if (shownBundle != null) {
                    tracker.trackCustomEvent("showEndEvent", shownBundle);
                }
            }
        }
    }


    public void onShowStart(EventEmitter tracker, String processId, Bundle bundle) {
        DebugLog.debug("UserActionRecorder", "onShowStart() lsTracker:" + tracker + " sessionTime:" + processId + " bundle:" + bundle);
        if (tracker == null || bundle == null) {
            return;
        }

        String sourceName = bundle.getString("magazine_id");
        String sourceReport = bundle.getString("sourceReport");
        String firebaseId = bundle.getString(OnlineWp.key_firebaseId);
        // If sourceReport is missing, the plain "source" value is used instead.
        if (TextUtils.isEmpty(sourceReport)) {
            sourceReport = bundle.getString("source");
        }
        // Events go from most to least specific: per source and firebase id, then per source, then
        // the two overall events below.
        if (!TextUtils.isEmpty(sourceReport) && !TextUtils.isEmpty(firebaseId)) {
            tracker.trackEvent("lockscreen_ex_fb_" + sourceReport + "_" + firebaseId);
            tracker.trackEvent("ex_fb_" + sourceReport + "_" + firebaseId);
        }
        if (!TextUtils.isEmpty(sourceReport)) {
            tracker.trackEvent("lockscreen_ex_fb_" + sourceReport);
            tracker.trackEvent("ex_fb_" + sourceReport);
        }
        boolean isOnlyEnableRibbon = bundle.getBoolean("only_enable_ribbon_switch", false);
        // Fires only when the bundle is marked ribbon-only while the ribbon is currently not
        // allowed.
        if (isOnlyEnableRibbon && !RibbonUtil.isRibbonAllowed()) {
            tracker.trackCustomEvent("tappable_title_ex", bundle);
        }
        tracker.trackEvent("lockscreen_ex_fb");
        tracker.trackEvent("ex_fb");
        String dateStr = LocalDate.now().toString();
        boolean isDiffDate = !TextUtils.equals(lastDate, dateStr);
        Log.d("UserActionRecorder", "#mgz#  onShowStart isDiffDate:" + isDiffDate + " today:" + dateStr + " isOnlyEnableRibbon:" + isOnlyEnableRibbon);
        lastDate = dateStr;
        // The list is fetched before a possible flush. Clearing the map detaches this list, which
        // is why it is fetched again further down, where a fresh list is created.
        List listStartEventBySource = (List) this.postIdsBySource.computeIfAbsent(sourceReport, (Function<String, List>) key -> createSourceList(key));
        if (isDiffDate) {
            trackShowEventCount(tracker, bundle);
            listStartEventBySource.clear();
            this.postIdsBySource.clear();
        } else {
            int size = countSourceIds();
            // The count is taken before the current id is added. With 20 stored ids, those 20 are
            // reported and cleared, and the current id then starts the new map at 1. On a date
            // change, the previous day's ids are reported the same way.
            if (size >= 20) {
                DebugLog.debug("UserActionRecorder", "getPostIdSize >>>>>");
                trackShowEventCount(tracker, bundle);
                listStartEventBySource.clear();
                this.postIdsBySource.clear();
            }
        }
        listStartEventBySource = (List) this.postIdsBySource.computeIfAbsent(sourceReport, (Function<String, List>) key -> createSourceList(key));
        listStartEventBySource.add(sourceName);
        // When 50 bundles are kept, the oldest is evicted, so the 51st show drops the first.
        if (this.shownBundles.size() >= 50) {
            // drop the oldest shown bundle
            this.shownBundles.remove(0);
        }
        // The id is "AD_" plus the UUID's 32 hex digits. It is written into the caller's bundle,
        // and that same object is kept and later sent with showEndEvent.
        final String impressionId = "AD_" + UUID.randomUUID().toString().replace("-", "");
        bundle.putString("mgzImpressionId", impressionId);
        this.shownBundles.add(bundle);

        tracker.trackCustomEvent("showStartEvent", bundle);
        return;
    }


    public void onWpSwitched(EventEmitter tracker) {
        DebugLog.debug("UserActionRecorder", "onWpSwitched() lsTracker:" + tracker);
    }


    public void setPendingSource(Bundle bundle, String source) {
        this.pendingSource = new Pair(bundle, source);
    }

    public void trackRibbonClicked(EventEmitter tracker, String status, Bundle bundle) {
        DebugLog.debug("UserActionRecorder", "trackRibbonClicked");
        if (tracker == null || bundle == null) {
            Log.d("UserActionRecorder", "#mgz#  trackRibbonClicked param is null");
        } else {
            // clickPosition is always "0", and it is written into the caller's bundle.
            bundle.putString("clickPosition", "0");
            tracker.trackCustomEvent("click", bundle);
        }
    }
}
