/*
 * Sends show and click beacons. Each BeaconBean supplies URL and body templates that are filled
 * from a custom parameter map and posted through the mapping center. On the direct path nothing is
 * posted unless the DataBox records privacy agreement. When a post fails with the bean's
 * token-invalid code, the source's code is refreshed and the beacon is posted once more without
 * that code, so a second failure stops there. The static sourceId, set through setSourceId, is
 * what trackShowOrClick sends as the wallpaper id.
 */
package com.transsion.magazineservice.config;

import android.text.TextUtils;

import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SysConfigBean;
import com.transsion.lockscreen.common.bean.BeaconBean;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.work.SourceTrackWorker;

import app.log.DebugLog;
import app.utils.LockScreenSettings;

import java.util.List;
import java.util.Map;

public abstract class SourceTrackUtil {

    /**
     * Null until setSourceId first runs; trackShowOrClick reads it on each call.
     */
    private static String sourceId;

    public static String getSourceId() {
        return sourceId;
    }

    /**
     * The URL and the body pass through the same placeholder substitution, so parameters from
     * mapCustom can appear in either.
     */
    private static MappingConfigBean buildSourcePostBean(BeaconBean beaconBean, Map mapCustom) {
        String requestUrlConverted = OnlineSyncUtil.getMappingCenter().getRequestJsonStr(
                beaconBean.getRequestUrl(), beaconBean.getRequestSource(), mapCustom);
        String requestStrConverted = OnlineSyncUtil.getMappingCenter().getRequestJsonStr(
                beaconBean.getRequestStr(), beaconBean.getRequestSource(), mapCustom);
        DebugLog.debug("SourceTrackUtil", "getSourcePostBean convertUrl: " + requestUrlConverted + "---mapCustom: " + mapCustom);
        MappingConfigBean mappingConfigBean = new MappingConfigBean();
        mappingConfigBean.setRequestUrl(requestUrlConverted);
        mappingConfigBean.setRequestType(beaconBean.getRequestType());
        mappingConfigBean.setRequestStr(requestStrConverted);
        mappingConfigBean.setRequestHeader(beaconBean.getRequestHeader());
        mappingConfigBean.setResponseStr(beaconBean.getResponseStr());
        mappingConfigBean.setRequestSource(beaconBean.getRequestSource());
        DebugLog.debug("SourceTrackUtil", mappingConfigBean.toString());
        return mappingConfigBean;
    }

    private static boolean isPrivacyAgreed() {
        return LockScreenSettings.getDataBox().getBoolean("is_agree_privacy", false);
    }

    public static void trackShowOrClick(String session, String stage, List list, String trackId,
                                        boolean launch, String multiGroupId) {
        // Worker-first when the DataBox flag is set; a false return from submitTrack sends the
        // beacons directly. The privacy check is in postShowOrClickBeacons, so it applies on the
        // direct path.
        if (LockScreenSettings.getDataBox().getBoolean("slim_network_enhance_enabled", false)) {
            if (!SourceTrackWorker.submitTrack(session, stage, list, trackId, sourceId, launch, multiGroupId)) {
                postShowOrClickBeacons(session, stage, list, trackId, sourceId, launch, multiGroupId);
            }
            return;
        }
        postShowOrClickBeacons(session, stage, list, trackId, sourceId, launch, multiGroupId);
    }

    public static void postShowOrClickBeacons(String session, String stage, List list, String trackId,
                                              String wallpaperId, boolean launch, String multiGroupId) {
        // Returns without posting unless privacy agreement is recorded; an unset value counts as
        // not agreed.
        if (!isPrivacyAgreed()) {
            return;
        }
        try {
            Map mapCustom = CustomMapUtil.buildCustomParams(session, trackId, wallpaperId, stage, launch, multiGroupId);
            DebugLog.debug("SourceTrackUtil", "postShowOrClickBeacons");
            // A null list posts nothing. Each bean carries its own token-invalid code, which
            // allows one refresh for that beacon.
            if (list != null) {
                for (BeaconBean bean : (List<BeaconBean>) list) {
                    postBeacon(bean, mapCustom, bean.getTokenInvalidCode());
                }
            }
        } catch (Exception e) {
            // An exception while building the map or looping is only printed, and beans after the
            // failing one are not posted.
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the source's code and posts the beacon again once the refreshed token is saved,
     * which refreshCode reports through onSuccess. Every other outcome ends the attempt.
     */
    private static void refreshCodeAndRetry(final BeaconBean beaconBean, final Map mapCustom) {
        OnlineSyncUtil.getMappingCenter().refreshCode("SourceTrackUtil", beaconBean.getRequestSource(), new MappingCenter.MappingCallback() {
            @Override
            public void onPreRequest(String sdkTag, int type, String msg) {

            }

            @Override
            public void onSuccess(SysConfigBean sysConfigBean, MappingConfigBean mappingConfigBean,
                                  ResponseBean responseBean, String tag, Map resultMap) {
                retryBeacon(beaconBean, mapCustom);
            }

            @Override
            public void onFail(String tag, String sdkTag, int code, String errorMsg, String extra, Map mapCustom) {

            }

            @Override
            public void onFail(SysConfigBean sysConfigBean, MappingConfigBean mappingConfigBean, ResponseBean responseBean, Map mapCustom) {

            }

            @Override
            public void onAttachedRequestSuccess(int type, SysConfigBean sysConfigBean,
                                                 MappingConfigBean mappingConfigBean, ResponseBean responseBean,
                                                 String url, Map resultMap) {

            }

            @Override
            public void onAttachedRequestFail(int type, SysConfigBean sysConfigBean,
                                              MappingConfigBean mappingConfigBean, ResponseBean responseBean,
                                              String url, Map mapCustom) {

            }
        }, null);
    }

    /**
     * Passes an empty code, so a failed retry cannot start another refresh and refresh and retry
     * cannot loop.
     */
    private static void retryBeacon(final BeaconBean beaconBean, final Map mapCustom) {
        postBeacon(beaconBean, mapCustom, "");
    }

    /**
     * tokenErrorMsg is the response code, as text, that should start a refresh; an empty value
     * turns refreshing off.
     */
    private static void postBeacon(final BeaconBean beaconBean, final Map mapCustom, String tokenErrorMsg) {
        MappingConfigBean mappingConfigBean = buildSourcePostBean(beaconBean, mapCustom);

        OnlineSyncUtil.getMappingCenter().requestRules("SourceTrackUtil", mappingConfigBean, new MappingCenter.MappingCallback() {
            @Override
            public void onPreRequest(String sdkTag, int type, String msg) {

            }

            @Override
            public void onSuccess(SysConfigBean sysConfigBean, MappingConfigBean
                    mappingConfigBean, ResponseBean responseBean, String tag, Map mapCustom) {

            }

            @Override
            public void onFail(String tag, String sdkTag, int code, String errorMsg, String extra, Map mapCustom) {

            }

            @Override
            public void onAttachedRequestSuccess(int type, SysConfigBean sysConfigBean,
                                                 MappingConfigBean mappingConfigBean, ResponseBean responseBean,
                                                 String url, Map mapCustom) {
                DebugLog.debug("SourceTrackUtil", "event post onAttachedRequestSuccess");
            }

            @Override
            public void onAttachedRequestFail(int type, SysConfigBean sysConfigBean,
                                              MappingConfigBean mappingConfigBean, ResponseBean responseBean,
                                              String url, Map resultMap) {
                DebugLog.debug("SourceTrackUtil", "event post onAttachedRequestFail " + " responseBean.code()" + responseBean.getCode() + "---tokenInvalidCode: " + tokenErrorMsg);

                // The response code is compared as a string. Example: with a token-invalid code of
                // "401", a 401 response refreshes and retries, while a 500 response, or a 401 on
                // the retry, ends the attempt.
                if (!TextUtils.isEmpty(tokenErrorMsg) && TextUtils.equals(tokenErrorMsg, "" + responseBean.getCode())) {
                    refreshCodeAndRetry(beaconBean, mapCustom);
                }
            }
        }, null);
    }

    /**
     * With keepExisting false the id is always replaced; with true it is set only when none is
     * stored. The "" + id concatenation stores a null id as the text "null", which is non-empty,
     * so later keepExisting calls keep it.
     */
    public static void setSourceId(boolean keepExisting, String id) {
        if (!keepExisting || TextUtils.isEmpty(sourceId)) {
            sourceId = "" + id;
        }
    }
}
