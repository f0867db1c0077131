/*
 * Turns a server response into a list of OnlineWp wallpaper objects for one request source. The
 * constructor first calls getOnlineWpsParam, which looks up the source's mapping config and rule
 * JSON, sets the expiry time, the source settings and the static post-event template, and maps the
 * raw response into one key/value map per item. parseOnlineWp then runs each map through
 * parseBean, which applies the per-key setters, appends rule-based POST beacons, copies the source
 * settings and drops items that fail validation. parseBean reads the fields getOnlineWpsParam
 * writes, so the two must run in that order. The post-event template is static, so all instances
 * share it and a later construction can replace the one an earlier one set.
 */
package com.transsion.magazineservice.config.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.jsonMapping.bean.SysConfigBean;
import com.transsion.lockscreen.common.bean.BeaconBean;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.config.CustomMapUtil;
import com.transsion.magazineservice.config.MappingRulesUtil;
import com.transsion.magazineservice.creative.OnlineSyncUtil;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.magazine.MgzFileUtil;

import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseBeanWrapper {

    private static final String TAG = "ResponseBeanWrapper";
    /**
     * Parsed online wallpapers
     */
    private final List<OnlineWp> onlineWpList = new ArrayList<>();
    /**
     * Absolute expiry time in epoch milliseconds, computed in getOnlineWpsParam and stamped on
     * each parsed wallpaper.
     */
    private long destroyTime;
    /**
     * Static template for rule POST beacons, parsed from the rule's sourcePostRequest text and
     * read by setRulesSourcePostBean and getRulePostBeacons; Gson yields null for empty text, in
     * which case no POST beacons are added.
     */
    private static RulesPostEventBean mRulesPostEventBean;
    /**
     * Stays -1 when no mapping config is found; otherwise it takes the rule's sourceType (0 when
     * absent), unless parsing the post-request JSON throws first, in which case this and the
     * following source settings keep their defaults.
     */
    private int mSourceType = -1;
    /**
     * Interval settings copied onto every wallpaper; the swipe interval falls back to the plain
     * one, e.g. source_interval 3 with no source_interval_swipe gives 3 for both, and with neither
     * key both are 1.
     */
    private int mSourceInterval;
    private int mSourceIntervalSwipe;
    private int mSourceOverride;
    private String mSourceReport;

    /**
     * With a null responseBean the list stays empty and no rule state is read. bean supplies each
     * wallpaper's locale language, so a null bean makes every parseBean call throw; parseOnlineWp
     * logs that, and nothing is added.
     */
    public ResponseBeanWrapper(SysConfigBean bean, ResponseBean responseBean) {
        if (responseBean != null) {
            // Must run before parseOnlineWp because it sets destroyTime and the source fields that
            // parseBean copies onto each item.
            List<Map<String, Object>> mappingConfigBean =
                    getOnlineWpsParam(responseBean.getRequestSource(), responseBean.getResponse(), responseBean.getScene());
            //parse response
            parseOnlineWp(mappingConfigBean, responseBean.getRequestSource(), bean);
        }
    }


    /*
     * Keys of the server response
     * Pictures and other related
     * */
    private static final String IMG_URL = "imgUrl";
    private static final String MAGAZINE_URL = "magazineUrl";
    private static final String MAGAZINE_URL_ORIGINAL = "originalMagazineUrl";
    private static final String DESC_LAYOUT_TYPE = "descLayoutType";
    private static final String IMG_MD5_COMPLETE = "imgMd5Complete";
    private static final String CAPTION = "caption";
    private static final String BGRGB = "bgRgb";
    private static final String CTARGB = "ctaRgb";
    private static final String CONTENT = "content";
    private static final String CTATEXT = "ctaText";
    private static final String MGZ_SESSION = "mgzSession";
    private static final String AUTHOR = "author";
    private static final String TITLE = "title";
    private static final String DEEPLINK = "deeplink";
    private static final String DEEPLINKS = "deeplinks";
    private static final String MAGAZINE_ID = "magazineId";
    private static final String LOCKSCREEN_END_SHOW = "lockscreenEndShow";
    private static final String GROUP_MAX_PV = "groupMaxPv";
    private static final String LOCKSCREEN_START_SHOW = "lockscreenStartShow";
    private static final String GROUP_PRIORITY = "groupPriority";
    private static final String REMOVE_ID = "removeId";
    private static final String END_TIME = "endTime";
    private static final String GROUP_ID = "groupId";
    private static final String ORDER = "order";
    private static final String FIREBASE_ID = "firebaseId";
    private static final String SHOW_STATUS = "showStatus";
    private static final String DISPLAY_SCENE = "displayScene";
    private static final String START_TIME = "startTime";
    private static final String RELATIVE_TYPE = "relativeType";
    private static final String RELATIVE_IDS = "relativeIds";
    private static final String IMG_SIZE = "imgSize";
    private static final String ALGO_TYPE = "algoType";

    /*
     Beacon event keys of the server response
     */
    private static final String SHOW_START_BEACONS = "showStartBeacons";
    private static final String SHOW_END_BEACONS = "showEndBeacons";
    private static final String CLICK_START_BEACONS = "clickStartBeacons";
    private static final String CLICK_END_BEACONS = "clickEndBeacons";
    /**
     * Request type given to every beacon built from a URL in the response.
     */
    public static final String REQUEST_TYPE_GET = "GET";


    /**
     * Accepts either a JSON array of URL strings or a single string, and turns each URL into a GET
     * BeaconBean tagged with the request source; e.g. an array of two URLs gives two beacons.
     * Other value types, empty arrays, empty strings and parse failures give an empty list, never
     * null.
     */
    private static List<BeaconBean> getBeaconBeans(Map.Entry<String, Object> itemMap, String requestSource) {
        List<String> beaconList = new ArrayList<>();
        List<BeaconBean> beaconBeanList = new ArrayList<>();
        try {
            Object o = itemMap.getValue();
            if (o instanceof JSONArray) {
                JSONArray array = (JSONArray) o;
                if (array.length() > 0) {
                    // Converts the org.json array through its JSON text into a List<String> with
                    // fastjson.
                    List<String> list = JSON.parseArray(array.toString(), String.class);
                    if (list != null) {
                        beaconList.addAll(list);
                    }
                }
            } else if (o instanceof String) {
                if (!TextUtils.isEmpty(((String) o))) {
                    beaconList.add((((String) o)));
                }
            }
        } catch (Throwable throwable) {
            DebugLog.error(TAG, " TestModel appRecommendBean  CLICK_BEACONS Exception is nothing: " + throwable);
        }

        for (String beaconUrl : beaconList) {
            DebugLog.debug(TAG, "beacons url: " + beaconUrl);
            BeaconBean beaconBean = new BeaconBean(beaconUrl, REQUEST_TYPE_GET, requestSource);
            beaconBeanList.add(beaconBean);
        }

        return beaconBeanList;
    }


    /**
     * Only a JSON array value is used; a plain string, any other type or a parse failure yields an
     * empty list, so the caller always receives a non-null list.
     */
    private static ArrayList<String> getDeepLinks(Map.Entry<String, Object> itemMap) {
        ArrayList<String> deepLinks = new ArrayList<>();
        try {
            Object value = itemMap.getValue();
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                if (array.length() > 0) {
                    List<String> list = JSON.parseArray(array.toString(), String.class);
                    if (list != null) {
                        deepLinks.addAll(list);
                    }
                }
            }
        } catch (Throwable throwable) {
            DebugLog.error(TAG, " TestModel appRecommendBean  getDeepLinks Exception is nothing: " + throwable);
        }
        return deepLinks;
    }

    /**
     * When requestSource has no mapping config, returns an empty list and leaves destroyTime, the
     * source fields and the post template untouched. Otherwise it loads the rule JSON into those
     * fields, then has the mapping center map the raw response into one map per item for the given
     * scene.
     */
    private List<Map<String, Object>> getOnlineWpsParam(String requestSource, String response, String scene) {
        List<Map<String, Object>> mappingConfigBean = new ArrayList<>();

        MappingConfigBean configBean = OnlineSyncUtil.getMappingCenter().getMappingConfigMap().get(new SourceKey(requestSource));

        if (configBean != null) {
            // getDestroyTime() is treated as minutes: e.g. 30 gives 30 × 60000 = 1,800,000 ms
            // added to the current time.
            destroyTime = configBean.getDestroyTime() * 60000L + System.currentTimeMillis();
            JSONObject rulesJSONObject = MappingRulesUtil.getRulesJson(requestSource);

            String postJSONString = rulesJSONObject.optString("sourcePostRequest");

            try {
                // Runs first in the try, so if the sourcePostRequest text cannot be parsed, the
                // catch skips every source setting below and they keep their prior values.
                mRulesPostEventBean = new Gson().fromJson(postJSONString, RulesPostEventBean.class);
                mSourceType = rulesJSONObject.optInt("sourceType", 0);
                mSourceOverride = rulesJSONObject.optInt("sourceOverride", 0);// Source override, defaults to 0
                mSourceInterval = rulesJSONObject.optInt("source_interval", 1); // Source interval defaults to 1 if not set
                mSourceIntervalSwipe = rulesJSONObject.optInt("source_interval_swipe", mSourceInterval); // Rule of swipe, if not set, it will follow source_interval
                mSourceReport = rulesJSONObject.optString("sourceReport", "");

            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Runs even when the rule parsing above failed, so items are still produced, carrying
            // the default source settings.
            mappingConfigBean = OnlineSyncUtil.getMappingCenter().getParseMapping(response, configBean, scene);
        }

        DebugLog.debug(TAG, " getOnlineWpsParam mappingConfigBean: ------" + mappingConfigBean);
        return mappingConfigBean;
    }

    /**
     * Returns the entry's JSON array as a list of strings, or an empty list for any other value or
     * on a parse failure.
     */
    private static List<String> getRelativeIds(Map.Entry<String, Object> itemMap) {
        List<String> relativeIdList = new ArrayList<>();
        try {
            Object value = itemMap.getValue();
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                if (array.length() > 0) {
                    List<String> list = JSON.parseArray(array.toString(), String.class);
                    if (list != null) {
                        relativeIdList.addAll(list);
                    }
                }
            }
        } catch (Throwable throwable) {
            DebugLog.error(TAG, " TestModel appRecommendBean  getRelativeIds Exception is nothing: " + throwable);
        }
        return relativeIdList;
    }

    /**
     * Appends one POST beacon built from the static template to the given list, using requestStr
     * as the body for this event; when the template is missing or requestStr is empty, the list
     * comes back unchanged. It mutates and returns the same list object, which must be non-null
     * because its size is logged.
     */
    private static List<BeaconBean> getRulePostBeacons(List<BeaconBean> beaconBeanList, String requestStr, String requestSource) {
        DebugLog.debug(TAG, "getRulePostBeacons: " + requestStr);
        if (mRulesPostEventBean != null && !TextUtils.isEmpty(requestStr)) {
            BeaconBean postBeaconBean = new BeaconBean();
            postBeaconBean.setRequestUrl(mRulesPostEventBean.getRequestUrl());
            postBeaconBean.setRequestStr(requestStr);
            postBeaconBean.setRequestType(mRulesPostEventBean.getRequestType());
            postBeaconBean.setResponseStr(mRulesPostEventBean.getResponseStr());
            postBeaconBean.setRequestHeader(mRulesPostEventBean.getRequestHeader());
            postBeaconBean.setRequestSource(requestSource);
            postBeaconBean.setTokenInvalidCode(mRulesPostEventBean.getTokenInvalidCode());
            beaconBeanList.add(postBeaconBean);
        }
        DebugLog.debug(TAG, "getRulePostBeacons  beaconBeanList.size: " + beaconBeanList.size());
        return beaconBeanList;
    }


    /**
     * Walks every mapped key and casts each value to the type its setter needs; a failed cast is
     * logged and that field is left unset, so one bad value does not drop the wallpaper. Of the
     * per-key failures, only a bad mgzSession value returns null at once. After the loop it adds
     * the rule POST beacons, copies the shared source settings, expiry, source and locale, and
     * returns null if isValidBean rejects the result for the current source type.
     */
    private OnlineWp parseBean(Map<String, Object> map, long destroyTime, String requestSource, SysConfigBean configBean) {
        OnlineWp onlineWp = new OnlineWp();

        // Keys are handled in the map's iteration order; keys not listed in the cases fall to
        // default and are ignored.
        for (Map.Entry<String, Object> itemMap : map.entrySet()) {
            String key = itemMap.getKey();

            switch (key) {
                case IMG_URL:
                    try {
                        String imgUrl = (String) itemMap.getValue();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            onlineWp.setImg_url(imgUrl);
                            // The stored image md5 is whatever MgzFileUtil.md5 returns for the URL
                            // string's bytes, not for the image content, and it is set only when
                            // the URL is non-empty.
                            onlineWp.setImg_md5(MgzFileUtil.md5(imgUrl.getBytes()));
                        }

                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  IMG_URL Exception is nothing: " + e);
                    }
                    break;

                case MAGAZINE_URL:
                    try {
                        String magazineUrl = (String) itemMap.getValue();
                        if (!TextUtils.isEmpty(magazineUrl)) {
                            onlineWp.setMagazine_url(magazineUrl);
                        }
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  MAGAZINE_URL Exception is nothing: " + e);
                    }
                    break;

                case MAGAZINE_URL_ORIGINAL:
                    try {
                        String magazineOriginalUrl = (String) itemMap.getValue();
                        if (!TextUtils.isEmpty(magazineOriginalUrl)) {
                            onlineWp.setMagazine_url_original(magazineOriginalUrl);
                        }
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  ORIGINAL_MAGAZINE_URL Exception is nothing: " + e);
                    }
                    break;

                case CAPTION:
                    try {
                        onlineWp.setCaption((String) itemMap.getValue());
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  CAPTION Exception is nothing: " + e);
                    }
                    break;

                case BGRGB:
                    try {
                        onlineWp.setBgRgb((String) itemMap.getValue());
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  BGRGB Exception is nothing: " + e);
                    }
                    break;

                case CONTENT:
                    try {
                        String value = (String) itemMap.getValue();
                        if (!TextUtils.isEmpty(value)) {
                            onlineWp.setContent(value);
                        }

                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  CONTENT Exception is nothing: " + e);
                    }
                    break;

                case CTARGB:
                    try {
                        String ctaRgb = (String) itemMap.getValue();
                        if (!TextUtils.isEmpty(ctaRgb)) {
                            onlineWp.setCtaRgb(ctaRgb);
                        }
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  CTARGB Exception is nothing: " + e);
                    }
                    break;

                case CTATEXT:
                    // The default label is the localized read-more string in upper case, resolved
                    // before the value is read, so when the ctaText key is present but its value
                    // is empty or not a string, this default is stored.
                    String ctaTextDefault = AppUtils.getAppContext().getResources().getString(R.string.mgz_read_more).toUpperCase();
                    String ctaText = ctaTextDefault;
                    try {
                        String ctaTextObj = (String) itemMap.getValue();
                        if (!TextUtils.isEmpty(ctaTextObj)) {
                            ctaText = ctaTextObj;
                        }
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  CTATEXT Exception is nothing: " + e);
                    }
                    onlineWp.setCtaText(ctaText);
                    break;

                case MGZ_SESSION:
                    try {
                        // The session value is saved per request source through CustomMapUtil
                        // rather than on the wallpaper; a value that is not a string discards the
                        // whole item.
                        CustomMapUtil.updateSession(requestSource, (String) itemMap.getValue());
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  RETURN_VALUE Exception is nothing: " + e);
                        return null;
                    }
                    break;

                case IMG_MD5_COMPLETE:
                    try {
                        String value = (String) itemMap.getValue();
                        // A missing or empty complete md5 is normalized to an empty string, so the
                        // field is never set to null here.
                        if (TextUtils.isEmpty(value)) {
                            value = "";
                        }
                        onlineWp.setImg_md5_complete(value);

                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  IMG_MD5_COMPLETE Exception is nothing: " + e);
                    }
                    break;

                case AUTHOR:
                    try {
                        onlineWp.setAuthor((String) itemMap.getValue());
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  AUTHOR Exception is nothing: " + e);
                    }
                    break;

                case TITLE:
                    try {
                        onlineWp.setTitle((String) itemMap.getValue());
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  TITLE Exception is nothing: " + e);
                    }
                    break;

                case SHOW_START_BEACONS:
                    // The response's beacons are stored first; setRulesSourcePostBean later
                    // appends the rule POST beacons to these same lists.
                    onlineWp.setShowStartBeacons(getBeaconBeans(itemMap, requestSource));
                    break;

                case CLICK_START_BEACONS:
                    onlineWp.setClickStartBeacons(getBeaconBeans(itemMap, requestSource));
                    break;

                case SHOW_END_BEACONS:
                    onlineWp.setShowEndBeacons(getBeaconBeans(itemMap, requestSource));
                    break;

                case CLICK_END_BEACONS:
                    onlineWp.setClickEndBeacons(getBeaconBeans(itemMap, requestSource));
                    break;

                case DESC_LAYOUT_TYPE:
                    try {
                        // The mapped value must already be an Integer; a Long or a string here
                        // fails the cast, is logged, and the layout type stays unset.
                        onlineWp.setDescLayoutType((Integer) itemMap.getValue());
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  DESC_LAYOUT_TYPE Exception is nothing: " + e);

                    }
                    break;
                case DEEPLINK:
                    try {
                        String deeplink = (String) itemMap.getValue();
                        if (!TextUtils.isEmpty(deeplink)) {
                            onlineWp.setDeepLink(deeplink);
                        }
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  DEEPLINK Exception is nothing: " + e);
                    }
                    break;

                case DEEPLINKS:
                    try {
                        // Replaces the list even when the array is empty, since getDeepLinks never
                        // returns null.
                        onlineWp.deepLinks = getDeepLinks(itemMap);
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  deepLinks Exception is nothing: " + e);

                    }
                    break;
                case MAGAZINE_ID:
                    try {
                        String magazineId = (String) itemMap.getValue();
                        onlineWp.setMagazine_id(magazineId);

                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  MAGAZINE_ID Exception is nothing: " + e);
                    }
                    break;
                case GROUP_ID:
                    try {
                        // String.valueOf accepts any type, so a numeric id becomes its decimal
                        // text and a null value becomes the text "null".
                        String groupId = String.valueOf(itemMap.getValue());
                        onlineWp.setGroupId(groupId);
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  GROUP_ID Exception is nothing: " + e);
                    }
                    break;
                case GROUP_PRIORITY:
                    try {
                        onlineWp.setGroupPriority((Integer) itemMap.getValue());
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  GROUP_PRIORITY Exception is nothing: " + e);
                    }
                    break;
                case GROUP_MAX_PV:
                    try {
                        onlineWp.setGroupMaxPv((Integer) itemMap.getValue());
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  GROUP_MAX_PV Exception is nothing: " + e);
                    }
                    break;
                case START_TIME:
                    try {
                        String startTime = String.valueOf(itemMap.getValue());
                        onlineWp.setStartTime(startTime);

                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  START_TIME Exception is nothing: " + throwable);
                    }
                    break;
                case END_TIME:
                    try {
                        String endTime = String.valueOf(itemMap.getValue());
                        onlineWp.setEndTime(endTime);

                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  END_TIME Exception is nothing: " + throwable);
                    }
                    break;
                case LOCKSCREEN_START_SHOW:
                    try {
                        onlineWp.setLockscreenStartShow(String.valueOf(itemMap.getValue()));
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  LOCKSCREEN_START_SHOW Exception is nothing: " + throwable);
                    }
                    break;
                case LOCKSCREEN_END_SHOW:
                    try {
                        onlineWp.setLockscreenEndShow(String.valueOf(itemMap.getValue()));
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  LOCKSCREEN_END_SHOW Exception is nothing: " + throwable);
                    }
                    break;

                case FIREBASE_ID:
                    try {
                        onlineWp.setFirebaseId(String.valueOf(itemMap.getValue()));
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  FIREBASE_ID Exception is nothing: " + throwable);
                    }
                    break;
                case REMOVE_ID:
                    try {
                        JSONArray jsonArray = (JSONArray) itemMap.getValue();
                        if (jsonArray != null) {
                            // The removal ids are not stored on the wallpaper; the raw array text
                            // is saved under requestSource + "_remove_ids", e.g. "news_remove_ids"
                            // for source news, and a later item's array overwrites an earlier one.
                            LockScreenSettings.getDataBox().putString(requestSource + "_remove_ids", jsonArray.toString());
                        }
                    } catch (Throwable e) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  REMOVE_ID Exception is nothing: " + e);
                    }
                    break;
                case SHOW_STATUS:
                    try {
                        // showStatus must map to a Boolean; any other type is logged and the
                        // status is left unset.
                        onlineWp.setMoveStatus((Boolean) itemMap.getValue());
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  SHOW_STATUS Exception is nothing: " + throwable);
                    }
                    break;
                case DISPLAY_SCENE:
                    try {
                        onlineWp.setDisplayScene((Integer) itemMap.getValue());
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  DISPLAY_SCENE Exception is nothing: " + throwable);
                    }
                    break;

                case IMG_SIZE:
                    try {
                        // The size must be a Long; an Integer value such as 2048 fails the cast
                        // and the size stays unset.
                        onlineWp.setImg_size((Long) itemMap.getValue());
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  IMG_SIZE Exception is nothing: " + throwable);
                    }
                    break;

                case ALGO_TYPE:
                    try {
                        String algoType = (String) itemMap.getValue();
                        if (!TextUtils.isEmpty(algoType)) {
                            onlineWp.setAlgoType(algoType);
                        }
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  ALGO_TYPE Exception is nothing: " + throwable);
                    }
                    break;

                case ORDER:
                    try {
                        onlineWp.setOrder((Integer) itemMap.getValue());
                    } catch (Throwable throwable) {
                        DebugLog.error(TAG, " TestModel appRecommendBean  ORDER Exception is nothing: " + throwable);
                    }
                    break;

                default:
                    break;
            }
        }
        // Must run after the loop so the rule POST beacons are appended to the beacon lists the
        // response supplied.
        setRulesSourcePostBean(onlineWp, requestSource);

        // These settings are the same for every item from one response, taken from the fields
        // getOnlineWpsParam set.
        onlineWp.setSourceType(mSourceType);
        onlineWp.setSourceInterval(mSourceInterval);
        onlineWp.setSourceIntervalSwipe(mSourceIntervalSwipe);
        onlineWp.setSourceOverride(mSourceOverride);

        onlineWp.setDestroyTime(destroyTime);
        onlineWp.setSourceReport(mSourceReport);

        onlineWp.source = requestSource;
        // configBean must be non-null here; a null value throws, and parseOnlineWp catches it and
        // skips the item.
        onlineWp.localeLanguage = configBean.getLocaleLanguage();

        // Validation is delegated to the wallpaper together with the source type, and runs only
        // after every field has been filled.
        if (!onlineWp.isValidBean(mSourceType)) {
            return null;
        }

        return onlineWp;
    }

    /**
     * Each map is parsed on its own: a throw from one is logged and the rest still run, and null
     * results are skipped, so the list keeps the maps' order minus the rejected items. maps must
     * be non-null.
     */
    private void parseOnlineWp(List<Map<String, Object>> maps, String requestSource, SysConfigBean configBean) {

        if (!maps.isEmpty()) {
            for (Map<String, Object> map : maps) {
                try {
                    OnlineWp onlineWp = parseBean(map, destroyTime, requestSource, configBean);
                    if (onlineWp != null) {
                        onlineWpList.add(onlineWp);
                    }
                } catch (Throwable throwable) {
                    DebugLog.debug(TAG, "parseBean: " + throwable);
                }
            }
            DebugLog.debug(TAG, "parseOnlineWp result: " + onlineWpList.size() + "------" + onlineWpList);
        }
    }

    /**
     * Acts only when the static template exists and reports itself valid; each of the four beacon
     * lists then gets at most one extra POST beacon whose body is the template's text for that
     * event, and an event with an empty body adds nothing.
     */
    private static void setRulesSourcePostBean(OnlineWp wp, String requestSource) {
        DebugLog.debug(TAG, "setRulesSourcePostBean: " + mRulesPostEventBean);

        if (mRulesPostEventBean != null) {
            if (mRulesPostEventBean.isValid()) {
                List<BeaconBean> showStartPostBeacons = getRulePostBeacons(wp.getShowStartBeacons(), mRulesPostEventBean.getShowStartRequestStr(), requestSource);
                wp.setShowStartBeacons(showStartPostBeacons);

                List<BeaconBean> showEndPostBeacons = getRulePostBeacons(wp.getShowEndBeacons(), mRulesPostEventBean.getShowEndRequestStr(), requestSource);
                wp.setShowEndBeacons(showEndPostBeacons);

                List<BeaconBean> clickStartPostBeacons = getRulePostBeacons(wp.getClickStartBeacons(), mRulesPostEventBean.getClickStartRequestStr(), requestSource);
                wp.setClickStartBeacons(clickStartPostBeacons);

                List<BeaconBean> clickEndPostBeacons = getRulePostBeacons(wp.getClickEndBeacons(), mRulesPostEventBean.getClickEndRequestStr(), requestSource);
                wp.setClickEndBeacons(clickEndPostBeacons);
            }
        }
    }


    /**
     * Returns the internal list itself, so changes made by the caller also change this wrapper's
     * result.
     */
    public List<OnlineWp> getOnlineWpList() {
        return onlineWpList;
    }


    /**
     * -1 means the response bean was null, no mapping config was found for the request source, or
     * rule parsing failed before sourceType was read.
     */
    public int getSourceType() {
        return mSourceType;
    }
}
