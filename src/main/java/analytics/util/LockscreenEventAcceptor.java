/*
 * Receives lockscreen analytics events as Bundles, handles them later on the event executor, and
 * routes each one by its "ga_type" value. Type 0 bundles go straight to FirebaseUtil under their
 * "event" name with "ga_data" as parameters. Type 1 bundles must carry "ga_data", which is decoded
 * according to the event name into a wallpaper, widget or count payload and reported through
 * AthenaUtil, FirebaseUtil or SourceTrackUtil. Every event first passes a gate built from the
 * analytics switch, privacy consent and third-party wallpaper state. A screen-on event also queues
 * a report of which carousel switches are on.
 */
package analytics.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.lockscreen.widget.DailyBuffer;
import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.lockscreen.widget.WidgetBundles;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.SerializableMap;
import com.transsion.magazineservice.config.SourceTrackUtil;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import app.log.DebugLog;
import app.util2.SwitchUtil;
import app.util3.BundleUtil;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

import carousel.CarouselChecker;

import kotlin.Pair;

/**
 * Holds only static members, so no state is kept between events apart from what the called
 * utilities store.
 */
public abstract class LockscreenEventAcceptor {
    private static final String TAG = "LsEventAcceptor";

    /**
     * Returns to the caller at once; the bundle is read later on the event executor, so changes
     * the caller makes to it after this call may be seen by the handler.
     */
    public static void acceptEvent(Bundle bundle) {
        DebugLog.debug(TAG, "acceptEvent:" + bundle);
        WallpaperExecutors.eventExecutor.execute(()->dispatchEvent(bundle));
    }

    /**
     * Reads "event", "ga_type" (default -1) and "ga_data" from the bundle and reports the event
     * only if the gate and the type checks below pass.
     */
    private static void handleEvent(Bundle bundle) {
        boolean enabled = AthenaUtil.isAnalyticsEnabled();
        boolean usedThirdWp = AthenaUtil.isThirdWpUsed();
        boolean agreed = LockScreenSettings.isPrivacyAgreed();
        DebugLog.debug(TAG, "handleEvent enabled:" + enabled +" agreed:"+ agreed + " usedThirdWp:" + usedThirdWp);
        String event = bundle.getString("event");
        boolean isClick = "lockscreen_button".equals(event);

        // With a third-party wallpaper only the lockscreen button event is still handled
        if (!enabled && !agreed || (usedThirdWp && !isClick)) {
            // The gate also returns when analytics is off and privacy consent is missing together;
            // either one alone lets the event through, e.g. enabled=false, agreed=true,
            // usedThirdWp=false passes.
            return;
        }

        int type = bundle.getInt("ga_type", -1);
        Bundle data = bundle.getBundle("ga_data");
        DebugLog.debug(TAG, "handleEvent event:" + event + " type:" + type +" data:"+ data);

        // A null or empty event name or a missing type drops the bundle before any payload is
        // decoded; this also keeps a null event out of the string switch below.
        if (TextUtils.isEmpty(event) || type == -1) {
            return;
        }
        // Type values other than 0 and 1 match neither branch and are ignored.
        if (isNormalEvent(type)) {
            FirebaseUtil.logEvent(event, data);
        } else if (isSpecialEvent(type)) {
            // Every special event decodes "ga_data", so a missing payload ends handling here.
            if (data == null) {
                DebugLog.error(TAG, "special data is null.");
                return;
            }
            switch (event) {
                case "click": {
                    // A payload that does not decode to an OnlineWp ends the method without
                    // sending any click event.
                    OnlineWp wp = BundleUtil.fromBundle(data, OnlineWp.class);
                    if (null == wp) return;
                    DebugLog.debug(TAG, "handleEvent OnlineWp:" + wp.toString());
                    String clickPosition = data.getString("clickPosition", "");
                    // "clickPosition" defaults to an empty string, so TYPE is never null.
                    AthenaUtil.track(2490, "artical_click_mag",
                            "ID", wp.magazine_id,
                            "SOURCE", wp.source,
                            "TYPE", clickPosition,
                            "tappable_title", SwitchUtil.getRibbonState(AppUtils.getAppContext()));
                    boolean isOnlyRibbonOn = SwitchUtil.isRibbonActive(AppUtils.getAppContext());
                    DebugLog.debug(TAG, "handleEvent isOnlyEnableRibbon:" + isOnlyRibbonOn);
                    if (isOnlyRibbonOn) {
                        FirebaseUtil.logEvent("tappable_title_cl", null);
                    }
                    FirebaseUtil.logEvent("artical_click_mag_fb", null);
                    FirebaseUtil.logEvent("lockscreen_cl_fb", null);
                    // The source is taken from getSourceReport(), falling back to getSource().
                    // Example: report source "", source "abc", id "42" gives the two base events,
                    // their "_abc" forms and their "_abc_42" forms, six events in all, plus
                    // "tappable_title_cl" when the ribbon is active.
                    String source = wp.getSourceReport();
                    String id = wp.getFirebaseId();
                    if(TextUtils.isEmpty(source)) {
                        source = wp.getSource();
                    }
                    if (!TextUtils.isEmpty(source)) {
                        FirebaseUtil.logEvent("artical_click_mag_fb" + "_" + source, null);
                        FirebaseUtil.logEvent("lockscreen_cl_fb" +  "_" + source, null);
                    }
                    // The id-suffixed events need both a source and an id; with only a source,
                    // just the "_source" forms are sent.
                    if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(id)) {
                        FirebaseUtil.logEvent("artical_click_mag_fb" + "_" + source + "_" + id, null);
                        FirebaseUtil.logEvent("lockscreen_cl_fb" + "_" + source + "_" + id, null);
                    }
                    break;
                }
                case "showStartEventCount": {
                    DebugLog.debug(TAG, "show event");
                    // A missing map sends nothing. An empty flattened snapshot also sends nothing.
                    // Otherwise CNT is the number of entries and SOURCE and ID are the string
                    // forms of the snapshot's keys and entries.
                    SerializableMap serializableMap = (SerializableMap) data.getSerializable("serializableMap");
                    if (serializableMap != null) {
                        DailyBuffer.Snapshot snapshot = DailyBuffer.flatten(serializableMap.getMap());
                        if (snapshot.entries.isEmpty()) {
                            break;
                        }
                        AthenaUtil.track(2490, "lockscreen_ex",
                                "CNT", "" + snapshot.entries.size(),
                                "SOURCE", snapshot.keys.toString(),
                                "ID", snapshot.entries.toString(),
                                "tappable_title_ex", SwitchUtil.getRibbonState(AppUtils.getAppContext()));
                    }
                    break;
                }
                case "showStartEvent": {
                    OnlineWp wp = BundleUtil.fromBundle(data, OnlineWp.class);
                    if (null == wp) return;
                    DebugLog.debug(TAG, "handle SHOW_START_EV Event OnlineWp:" + wp.toString());
                    // "mgzImpressionId" is passed on as read and may be null.
                    String mgzId = data.getString("mgzImpressionId");
                    SourceTrackUtil.trackShowOrClick(mgzId, wp.getMagazine_id(), wp.getShowStartBeacons(), "0", false, wp.groupId);
                    break;
                }
                case "showEndEvent": {
                    OnlineWp wp = BundleUtil.fromBundle(data, OnlineWp.class);
                    if (null == wp) return;
                    DebugLog.debug(TAG, "handle SHOW_END_EV Event OnlineWp:" + wp.toString());
                    String mgzId = data.getString("mgzImpressionId");
                    // Matches the show-start case except that the show-end beacons are passed.
                    SourceTrackUtil.trackShowOrClick(mgzId, wp.getMagazine_id(), wp.getShowEndBeacons(), "0", false, wp.groupId);
                    break;
                }
                case "screenOnEvent": {
                    String screenOnTime = data.getString("screenOnTime");
                    DebugLog.debug(TAG, "screenOnTime："+screenOnTime);
                    SourceTrackUtil.setSourceId(false, screenOnTime);
                    // The carousel type report is queued as its own task on the event executor and
                    // not called inline.
                    WallpaperExecutors.eventExecutor.execute(LockscreenEventAcceptor::reportLockscreenType);
                    break;
                }
                case "lockscreen_button": {
                    String status = data.getString("status");
                    String source = data.getString("source");
                    // The switch change is tracked only when both status and source are present.
                    if(!TextUtils.isEmpty(status) && !TextUtils.isEmpty(source)) {
                        CarouselSwitchTracker.trackSwitchAsync(status, source);
                    }
                    break;
                }
                case "tappable_title_ex": {
                    OnlineWp wp = BundleUtil.fromBundle(data, OnlineWp.class);
                    if (null == wp) return;
                    DebugLog.debug(TAG, "handleEvent ribbon:" + wp.source);
                    FirebaseUtil.logEvent("tappable_title_ex", null);
                    break;
                }
                case "widget_show_ev": {
                    // The widget may be null here; the two counters below are still logged, but
                    // only a decoded widget adds the Athena event.
                    WidgetBean widget = WidgetBundles.fromBundle(data);
                    DebugLog.debug(TAG, "handleEvent WIDGET_SHOW_EV widget=" + widget);
                    FirebaseUtil.logEvent("ex_fb_widget", null);
                    FirebaseUtil.logEvent("lockscreen_ex_fb_widget", null);
                    break;
                }
                case "widget_click_ev": {
                    WidgetBean widget = WidgetBundles.fromBundle(data);
                    DebugLog.debug(TAG, "handleEvent WIDGET_CLICK_EV widget=" + widget);
                    // Widget clicks log the same counter names as wallpaper clicks with a
                    // "_widget" suffix, so the two can be told apart.
                    FirebaseUtil.logEvent("artical_click_mag_fb_widget", null);
                    FirebaseUtil.logEvent("lockscreen_cl_fb_widget", null);
                    if (null != widget) {
                        // TYPE is fixed to "0" for widget clicks, unlike wallpaper clicks, which
                        // report clickPosition.
                        AthenaUtil.track(2490, "artical_click_mag",
                                "ID", widget.getTraceId(),
                                "SOURCE", widget.getSourceName(),
                                "TYPE", "0",
                                "tappable_title", SwitchUtil.getRibbonState(AppUtils.getAppContext()));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Type 0 selects the plain pass-through path in handleEvent.
     */
    public static boolean isNormalEvent(int type) {
        return type == 0;
    }

    /**
     * Type 1 selects the decoded path in handleEvent, which requires "ga_data".
     */
    public static boolean isSpecialEvent(int type) {
        return type == 1;
    }

    private static void dispatchEvent(Bundle bundle) {
        handleEvent(bundle);
    }

    /**
     * Sends one "lockscreen_ex_type" line per matching rule: type 1 when the second switch is on,
     * type 2 when both are off, type 3 when the first is on. With both switches on, both type 1
     * and type 3 are sent.
     */
    private static void reportLockscreenType() {
        Pair<Boolean, Boolean> pair = CarouselChecker.getInstance().getSwitches();
        if (pair.getSecond()) {
            AthenaUtil.trackDataLine(2490, "lockscreen_ex_type", "type", "1");
        }

        if (!pair.getFirst() && !pair.getSecond()) {
            AthenaUtil.trackDataLine(2490, "lockscreen_ex_type", "type", "2");
        }

        if (pair.getFirst()) {
            AthenaUtil.trackDataLine(2490, "lockscreen_ex_type", "type" , "3");
        }
    }
}
