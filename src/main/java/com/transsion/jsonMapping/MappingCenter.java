/*
 * Loads per-source request configs from stored JSON, sends each enabled source's request, and
 * reports the outcome through one caller-supplied MappingCallback. initMappingConfig fills three
 * concurrent maps: main configs, pre-requests (init and refresh) and attached requests. request
 * depends on those maps; when the main map is empty it reloads the config and fails instead. For
 * each source, request checks the enabled flag, expiry and required fields. It then either fires
 * the init pre-requests first, or sends the main request and its attached requests through
 * requestRules. Responses return through mSResultMappingCallback or a per-request callback, which
 * may call parse to read a code or token: parse can then refresh, store the token and re-request,
 * or forward success and record the success time that the expiry check later reads.
 */
package com.transsion.jsonMapping;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.utils2.AppUtils;
import app.utils.LockScreenSettings;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.MappingOtherConfigBean;
import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.jsonMapping.bean.SysConfigBean;
import com.transsion.jsonMapping.utils.MappingLog;
import com.transsion.jsonMapping.utils.Utils;
import com.transsion.jsonMapping.work.RequestRuleWork;

import app.network2.OkGo;
import network.MappingConfigCenter;
import app.net.RequestNetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappingCenter {
    /**
     * parseNewsConfig does not store a source whose enabled value equals this, and request reports
     * CODE_DISABLE_CONFIG for a stored bean that has it; any other value, not only APP_ENABLE,
     * passes both checks.
     */
    public static final int APP_DISABLE = 0;  //app 嵌出接口配置禁用
    private static final int APP_ENABLE = 1;  //app 嵌出接口配置启用
    private static final String DESTROYTIME = "destroyTime";
    private static final String EXPIRETIME = "expireTime";
    private static final String SP_VERSION_CODE_KEY = "sp_version_code_key";
    /**
     * These three flags are negative, so they never equal an attached-request flag, which is an
     * array index from zero upward; callbacks receive the flag and can tell the kinds of request
     * apart.
     */
    public static final int NO_ATTACHED_REQUEST_FLAG = -999; //当前请求没有关联请求
    public static final int OTHER_ATTACHED_REQUEST_FLAG = -998; //当前请求为关联请求
    public static final int PRE_INIT_ATTACHED_REQUEST_FLAG = -997; //当前请求为预初始化请求
    /**
     * Suffix of the per-source success-time key, built as scene plus requestSource plus this
     * suffix, for example scene "lock" and source "news" give "locknews_request_success_time";
     * isExpireTime reads it and the success paths write it.
     */
    public static final String SOURCE_REQUEST_TIME_KEY = "_request_success_time";
    /**
     * The codes below reach the caller as strings in the first onFail overload, through
     * String.valueOf; for example a source still inside its expiry window reports "3".
     */
    public static final int CODE_INVALID = 0;               //code 无效
    public static final int CODE_NO_CONFIG = 1;             //code 接口配置无效(为null)
    public static final int CODE_DISABLE_CONFIG = 2;        //code 接口配置禁用
    public static final int CODE_EXPIRE_TIME = 3;        //code 在有效时间内
    public static final int CODE_INVALID_PARAMS = 4;        //code 参数为无效数据
    private static final String RESPONSESTR = "responseStr";
    private static final String MAPPINGRULES = "mappingRules";
    private static final String REQUESTTYPE = "requestType";
    private static final String REQUESTSTR = "requestStr";
    private static final String REQUESTURL = "requestUrl";
    private static final String REQUESTHEADER = "requestHeader";
    private static final String REQUESTSOURCE = "requestSource";
    private static final String REFERENCE = "reference";   //点击
    private static final String ENABLED = "enabled";
    private static final String ERROR_MSG = "noConfig";
    private static final String GROUPNAME = "groupName";
    private static final String POST_REQUEST = "POST";
    private static final String GET_REQUEST = "GET";
    private static final String PUT_REQUEST = "PUT";
    private final String mScene;
    private final MappingConfigCenter mMappingConfigCenter;
    private final RequestMappingCenterInner mRequestMappingCenterInner;
    private String testConfig; //仅供debug使用
    private ResponseMappingCenterInner mResponseMappingCenterInner;
    /**
     * Main request configs keyed by source and position in the config array; only enabled entries
     * are stored. request walks the whole map on every call, and initMappingConfig clears and
     * rebuilds it.
     */
    private final Map<SourceKey, MappingConfigBean> mMappingConfigMap = new ConcurrentHashMap<>();
    /**
     * For each source, its attached requests keyed by their index in the attached_request array;
     * that index is also the request flag they are sent with.
     */
    private final Map<SourceKey, SparseArray<MappingOtherConfigBean>> mAttachedConfigBeanMap = new ConcurrentHashMap<>(); //key:requestSource
    /**
     * For each source, the pre_request entries in config order. Init entries run before the main
     * request while no token is stored; refresh entries run when a response code matches theirs.
     */
    private final Map<SourceKey, List<MappingOtherConfigBean>> mPreConfigBeanMap = new ConcurrentHashMap<>(); //key:requestSource
    /**
     * While true, isExpireTime returns false for every call, so no source is held back by its
     * expireTime; requestNow bypasses the same check for one call only.
     */
    private boolean isNeglectExpireTime;
    /**
     * When true, request first offers the main request to RequestRuleWork.enqueueRequestRule and
     * sends it directly only if that returns false.
     */
    private boolean mNetworkEnhanceEnabled = false;
    /**
     * Overwritten by every request call, so results of requests still in flight are delivered to
     * the latest caller; every forwarding path in this document checks it for null first.
     */
    public MappingCallback mMappingCallback;
    /**
     * Callback for main and attached requests. It forwards to mMappingCallback but intercepts
     * responses that a refresh pre-request must handle first.
     */
    public final MappingCallback mSResultMappingCallback = new MappingCallback() {
        @Override
        public void onFail(String code, String requestSource, int failType, String msg, String detail, Map params) {
            onFailCallback(code, requestSource, failType, msg, detail, params);
        }

        @Override
        public void onFail(SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean bean, Map params) {
            // A refresh entry marked isHttpStatus is matched against the response's code here; the
            // first match sends the refresh request and the failure is not forwarded.
            List<MappingOtherConfigBean> preConfigBeanList = mPreConfigBeanMap.get(new SourceKey(bean.getRequestSource()));
            MappingLog.d("MappingCenter sResultCallback preConfigBeanList: " + preConfigBeanList);
            if (preConfigBeanList == null) {
                if (mMappingCallback != null) {
                    mMappingCallback.onFail(sysConfig, mappingConfig, bean, params);
                }
                return;
            }
            for (MappingOtherConfigBean preBean : preConfigBeanList) {
                // bean.getCode() + "" turns the response code into text, so a code of 401 matches
                // only a pre bean whose code string is exactly "401".
                if (preBean != null && preBean.isRefreshRequest() && preBean.isHttpStatus() && TextUtils.equals(bean.getCode() + "", preBean.getCode())) {
                    requestRefresh(bean.getTag(), preBean, null,
                            params);
                    return;
                }
            }
            if (mMappingCallback != null) {
                mMappingCallback.onFail(sysConfig, mappingConfig, bean, params);
            }
        }

        @Override
        public void onAttachedRequestFail(int mRequestFlag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean response, String requestSource, Map params) {
            if (mMappingCallback != null) {
                mMappingCallback.onAttachedRequestFail(mRequestFlag, sysConfig, mappingConfig, response, requestSource, params);
            }
        }

        @Override
        public void onAttachedRequestSuccess(int mRequestFlag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean responseBean, String extra, Map params) {
            if (mMappingCallback != null) {
                mMappingCallback.onAttachedRequestSuccess(mRequestFlag, sysConfig, mappingConfig, responseBean, extra, params);
            }
        }

        @Override
        public void onPreRequest(String requestJson, int requestFlag, String requestSource) {
            if (mMappingCallback != null) {
                mMappingCallback.onPreRequest(requestJson, requestFlag, requestSource);
            }
        }

        @Override
        public void onSuccess(SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean bean, String extra, Map params) {
            List<MappingOtherConfigBean> preConfigBeanList = mPreConfigBeanMap.get(new SourceKey(bean.getRequestSource()));
            if (preConfigBeanList != null) {
                for (MappingOtherConfigBean preBean : preConfigBeanList) {
                    // A refresh entry without isHttpStatus means the body must be read for its
                    // code first, so success is not forwarded here; parse on a worker thread later
                    // posts either onSuccess or onFail.
                    if ((preBean != null && preBean.isRefreshRequest() && !preBean.isHttpStatus())) {
                        WallpaperExecutors.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // parse gets a null callback so its code branch runs; with a
                                // callback it would skip that branch.
                                parse(bean.getTag(), sysConfig, mappingConfig, bean, null, extra,
                                        params);
                            }
                        });
                        return;
                    }
                }
            }
            if (mMappingCallback != null) {
                mMappingCallback.onSuccess(sysConfig, mappingConfig, bean, extra, params);
                // The success time is written only when a caller callback exists, so without one
                // the next request is not held back by expireTime.
                LockScreenSettings.getDataBox().putLong(mScene + bean.getRequestSource() + SOURCE_REQUEST_TIME_KEY, System.currentTimeMillis());
            }
        }
    };

    /**
     * Public entry that respects expireTime; see requestNow for the variant that ignores it.
     */
    public void request(String tag, @NonNull MappingCallback mCallback, Map<String, String> params) {
        request(tag, false, mCallback, params);
    }

    /**
     * Sends one config directly with OTHER_ATTACHED_REQUEST_FLAG, skipping the enabled, expiry and
     * field checks, and passes params through without wrapping their keys as request does.
     */
    public void requestRules(String tag, MappingConfigBean otherConfigBean, @NonNull MappingCallback mCallback, Map<String, String> params) {
        requestRules(tag, mCallback, OTHER_ATTACHED_REQUEST_FLAG, otherConfigBean, params);
    }

    private void request(String tag, boolean isNeglectExpireTime, @NonNull MappingCallback mCallback, Map<String, String> params) {
        // Keys are wrapped into the parameter_<key>_end form before any use; a null map becomes an
        // empty one.
        params = getParamEndMap(params);
        // Stored before any check so that the failure callbacks below, and those from requests
        // already in flight, reach this caller.
        mMappingCallback = mCallback;
        if (mRequestMappingCenterInner != null && !mMappingConfigMap.isEmpty()) {
            for (Map.Entry<SourceKey, MappingConfigBean> entry : mMappingConfigMap.entrySet()) {
                SourceKey key = entry.getKey();
                String requestSourceKey = key.getSource();
                MappingLog.d("MappingCenter requestApp requestSourceKey: " + requestSourceKey);
                MappingConfigBean bean = entry.getValue();
                String requestStr = bean.getRequestStr();
                String requestUrl = bean.getRequestUrl();
                String responseStr = bean.getResponseStr();
                String requestType = bean.getRequestType();
                String requestSource = bean.getRequestSource();
                int expireTime = bean.getExpireTime();
                // The checks run in this order and the first one that matches decides the code, so
                // a disabled source that is also inside its expiry window reports
                // CODE_DISABLE_CONFIG.
                if (isDisable(bean.getEnabled())) {
                    onFailCallback(String.valueOf(CODE_DISABLE_CONFIG), requestSourceKey, FailType.FAIL_TYPE_CONDITION_BEFORE_REQUEST_RETURN, "isDisable", "", params);
                } else if (!isNeglectExpireTime && isExpireTime(requestSource, expireTime)) {
                    onFailCallback(String.valueOf(CODE_EXPIRE_TIME), requestSourceKey, FailType.FAIL_TYPE_CONDITION_BEFORE_REQUEST_RETURN, "isExpireTime", "", params);
                } else if (isInvalidParams(requestStr, requestUrl, responseStr, requestType, requestSource)) {
                    onFailCallback(String.valueOf(CODE_INVALID_PARAMS), requestSourceKey, FailType.FAIL_TYPE_CONDITION_BEFORE_REQUEST_RETURN, "isInvalidParams", "", params);
                } else {
                    // When an init pre-request was fired, neither the main nor the attached
                    // requests go out now; the token branch of parse later calls request again
                    // once the token is stored.
                    if (!initPreRequest(tag, key, params)) {
                        if (mNetworkEnhanceEnabled) {
                            // A false return means the work queue did not take the request, so it
                            // is sent directly instead and is never dropped.
                            if (!RequestRuleWork.enqueueRequestRule(tag, NO_ATTACHED_REQUEST_FLAG, bean, params)) {
                                requestRules(tag, mSResultMappingCallback, NO_ATTACHED_REQUEST_FLAG, bean, params);
                            }
                        } else {
                            requestRules(tag, mSResultMappingCallback, NO_ATTACHED_REQUEST_FLAG, bean, params);
                        }
                        // Attached requests go out right after the main request starts, without
                        // waiting for its response, and all share mSResultMappingCallback.
                        initOtherRequestWithContent(tag, key, params);
                    }
                }
            }
            return;
        }
        // The main map is empty here, which happens when no config was stored yet, the stored
        // config failed to parse, or every source was disabled.
        MappingLog.d("Exception MappingCenter is not init yet");
        // The reload fills the maps for the next call only; this call still reports CODE_NO_CONFIG
        // with an empty source, so the caller must call request again.
        initMappingConfig();
        onFailCallback(String.valueOf(CODE_NO_CONFIG), "", FailType.FAIL_TYPE_CONDITION_BEFORE_REQUEST_RETURN, "not init yet", "", params);
    }

    /**
     * Builds and sends one request from a config: it parses the mapping rules, runs replaceParams
     * over the URL, body and header, tells the callback through onPreRequest, then sends by
     * requestType. A requestType other than POST, GET or PUT (in any case) sends nothing and
     * reports no failure.
     */
    public void requestRules(String tag, @NonNull MappingCallback mCallback, int requestFlag, MappingConfigBean configBean, Map<String, String> initParams) {
        String requestStr = configBean.getRequestStr();
        String requestUrl = configBean.getRequestUrl();
        String requestType = configBean.getRequestType();
        String requestHeader = configBean.getRequestHeader();
        String requestSource = configBean.getRequestSource();

        // Empty or malformed mappingRules give an empty object, so the replaceParams calls below
        // always receive a non-null rules object.
        JSONObject rulesObject = getJSONObjectMappingRules(requestSource, configBean.getMappingRules());
        // Called with the source before the three replaceParams calls below.
        mRequestMappingCenterInner.setToken(requestSource);
        requestUrl = mRequestMappingCenterInner.replaceParams(requestUrl, rulesObject, initParams);
        requestStr = mRequestMappingCenterInner.replaceParams(requestStr, rulesObject, initParams);
        SysConfigBean sysConfig = new SysConfigBean(Utils.getLanguage());
        // 创建一个Map
        String requestJson = "";
        Map<String, String> params = new HashMap<>();
        MappingLog.d("requestJson is " + requestStr);
        // If removing empty values leaves nothing, the raw text is sent unchanged, so the body is
        // never empty because of this step.
        String requestJsonStr = Utils.removeEmptyValueString(requestStr);
        if (TextUtils.isEmpty(requestJsonStr)) {
            requestJsonStr = requestStr;
        }
        try {
            // Header parsing comes first inside the try, so a malformed header fails before
            // requestJson is built and onFail receives an empty detail.
            HashMap<String, String> requestHeaders = putConfigHeaderMap(mRequestMappingCenterInner.replaceParams(requestHeader, rulesObject, initParams));
            // requestJson is only what onPreRequest and the send call receive as a separate
            // argument; the body or query actually sent is requestJsonStr.
            if (mCallback != null) {
                requestJson = getRequestJson(requestJsonStr);
                mCallback.onPreRequest(requestJson, requestFlag, requestSource);
            }
            // The type comparison ignores case, so "post" and "Post" also send a POST.
            if (POST_REQUEST.equalsIgnoreCase(requestType)) {
                RequestNetUtil.sendPostRequest(AppUtils.getAppContext(), tag, requestUrl, requestJsonStr, requestHeaders, mCallback, requestSource, mScene, requestFlag, sysConfig, configBean, requestJson, initParams);
            } else if (GET_REQUEST.equalsIgnoreCase(requestType)) {
                // GET appends the body text straight to the URL with nothing added in between, so
                // a URL ending in "?" followed by "a=1&b=2" gives a complete query, while a URL
                // without "?" does not.
                String url = requestUrl + requestJsonStr;
                MappingLog.d("requestHeaders: " + requestHeaders);
                RequestNetUtil.sendGetRequest(AppUtils.getAppContext(), tag, url, requestHeaders, mCallback, requestSource, mScene, requestFlag, sysConfig, configBean, requestJson, initParams);
            } else if (PUT_REQUEST.equalsIgnoreCase(requestType)) {
                RequestNetUtil.sendPostRequestAlt(AppUtils.getAppContext(), tag, requestUrl, requestJsonStr, requestHeaders, mCallback, requestSource, mScene, requestFlag, sysConfig, configBean, requestJson, initParams);
            }
        } catch (Exception e) {
            MappingLog.e("MappingCenter putConfigHeaderMap Exception: " + e);
            if (mCallback != null) {
                mCallback.onFail(String.valueOf(CODE_INVALID), requestSource, FailType.FAIL_TYPE_CONDITION_BEFORE_REQUEST_RETURN, "MappingCenter putConfigHeaderMap Exception: " + e, requestJson, initParams);
            }
        }
    }

    /**
     * Returns the rules as a JSON object and never null; an empty string or a JSONException gives
     * an empty object, logged with the source.
     */
    @NonNull
    private JSONObject getJSONObjectMappingRules(String requestSource, String mappingRulesStr) {
        JSONObject rulesObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mappingRulesStr)) {
                rulesObject = new JSONObject(mappingRulesStr);
            }
        } catch (JSONException e) {
            MappingLog.e("preMappingRulesJson JSONException is " + e + " ,requestSource: " + requestSource);
        }
        return rulesObject;
    }

    /**
     * Wraps each key that is not already in the parameter_<key>_end form: "lang" becomes
     * "parameter_lang_end", and "parameter_lang_end" stays unchanged. Because wrapped keys are
     * kept, running the map through here twice, as the token branch of parse does via request,
     * changes nothing.
     */
    @NonNull
    private Map<String, String> getParamEndMap(Map<String, String> initParams) {
        Map<String, String> params = new HashMap<>();
        if (initParams != null) {
            Iterator<Map.Entry<String, String>> iterator = initParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pre = iterator.next();
                String key = pre.getKey();
                // A key must both start and end with the markers to be kept, so "parameter_x"
                // becomes "parameter_parameter_x_end".
                if (!key.startsWith("parameter_") || !key.endsWith("_end")) {
                    key = "parameter_" + key + "_end";
                }
                String value = pre.getValue();
                params.put(key, value);
            }
        }
        return params;
    }

    /**
     * requestHeader is a JSON object of header names to values; empty gives no headers. Text that is
     * not a JSON object throws, and requestRules reports it as CODE_INVALID.
     */
    private HashMap<String, String> putConfigHeaderMap(String requestHeader) throws JSONException {
        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(requestHeader)) {
            JSONObject json = new JSONObject(requestHeader);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, so {"n":1} gives the header value
                // "1".
                headers.put(key, json.optString(key));
            }
        }
        return headers;
    }

    /**
     * Text that is already JSON comes back unchanged; other text is turned into a map by
     * Utils.urlRequestParamToMap and written out as a JSON string with fastjson.
     */
    private String getRequestJson(String requestJsonStr) {
        try {
            if (!Utils.isJson(requestJsonStr)) {
                // If the returned map is not a LinkedHashMap, the cast throws, the catch logs it,
                // and the original text is returned.
                LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) Utils.urlRequestParamToMap(requestJsonStr); //是否为key:value形式
                return com.alibaba.fastjson.JSON.toJSONString(map);
            }
        } catch (Exception e) {
            MappingLog.e("getRequestJson Exception: " + e);
        }
        return requestJsonStr;
    }

    /**
     * Construction order matters: mScene must be set before checkVersionCode because clearData
     * builds its keys from it, and initMappingConfig runs last so the maps are filled from stored
     * config before any request.
     */
    public MappingCenter(int appId, String appKey, @NonNull String scene, int versionCode, String configUrl, boolean isClearExpireDatas, boolean isRequestGetMethod) {
        MappingLog.d("MappingSdk init versionCode: " + versionCode + " ,configUrl: " + configUrl + " ,scene: " + scene + " ,useGetMethod: " + isRequestGetMethod);
        mScene = scene;
        // With isClearExpireDatas set, clears the in-memory maps and the stored config keys of
        // this scene, then records versionCode in storage.
        checkVersionCode(versionCode, isClearExpireDatas);
        mRequestMappingCenterInner = new RequestMappingCenterInner();
        mRequestMappingCenterInner.setMappingVersionCode(versionCode);
        mRequestMappingCenterInner.init(appId, appKey);
        // Used only by requestConfig to fetch new config for this scene.
        mMappingConfigCenter = new MappingConfigCenter(appId, appKey, versionCode, configUrl, isRequestGetMethod);
        initMappingConfig();
    }

    /**
     * The stored version code is overwritten every time and never compared here; clearing depends
     * only on the flag.
     */
    private void checkVersionCode(int versionCode, boolean isClearExpireDatas) {
        if (isClearExpireDatas) {
            clearData();
        }
        LockScreenSettings.getDataBox().putInt(SP_VERSION_CODE_KEY, versionCode);
    }

    /**
     * Removes only the three stored keys for this scene; per-source success times, init tokens and
     * the plugin config are kept.
     */
    private void clearData() {
        mMappingConfigMap.clear();
        mAttachedConfigBeanMap.clear();
        mPreConfigBeanMap.clear();
        LockScreenSettings.getDataBox().removeValue("appTsOnlineConfig" + mScene);
        LockScreenSettings.getDataBox().removeValue("appConfigInsiderVersion" + mScene);
        LockScreenSettings.getDataBox().removeValue("appConfigPushId" + mScene);
    }

    /**
     * The key carries no scene, so every instance writes the same slot and this returns the
     * versionCode of the instance constructed last.
     */
    public static int getVersionCode() {
        return LockScreenSettings.getDataBox().getInt(SP_VERSION_CODE_KEY);
    }

    /**
     * Sends each attached request of the source with its array index as the request flag; a source
     * without attached_request sends nothing.
     */
    private void initOtherRequestWithContent(String tag, SourceKey sourceKey, Map<String, String> initParams) {
        SparseArray<MappingOtherConfigBean> attachedConfigBeanSparseArray = mAttachedConfigBeanMap.get(sourceKey); //key:requestFlag
        if (attachedConfigBeanSparseArray == null) {
            return;
        }
        for (int i = 0; i < attachedConfigBeanSparseArray.size(); i++) {
            int key = attachedConfigBeanSparseArray.keyAt(i);
            MappingOtherConfigBean bean = attachedConfigBeanSparseArray.valueAt(i);
            requestRules(tag, mSResultMappingCallback, key, bean, initParams);
        }
    }

    /**
     * Fires every init pre-request whose source has no stored token, each with its own
     * PreRequestCallback and PRE_INIT_ATTACHED_REQUEST_FLAG. Returns true if at least one was
     * fired, which makes request skip the main request for now.
     */
    private boolean initPreRequest(String tag, SourceKey sourceKey, Map<String, String> initParams) {
        List<MappingOtherConfigBean> preConfigBeanList = mPreConfigBeanMap.get(sourceKey);
        boolean isPreRequest = false;
        if (preConfigBeanList != null) {
            for (MappingOtherConfigBean bean : preConfigBeanList) {
                // The token is stored under "key_init_request_token" plus source by the token
                // branch of parse, so once a token exists the init request is not sent again.
                if (bean != null && TextUtils.isEmpty(LockScreenSettings.getDataBox().getString("key_init_request_token" + bean.getRequestSource())) && bean.isInitRequest()) {
                    isPreRequest = true;
                    MappingLog.d("isInitRequest start..");
                    requestRules(tag, new PreRequestCallback(this, tag, bean), PRE_INIT_ATTACHED_REQUEST_FLAG, bean, initParams);
                }
            }
        }
        return isPreRequest;
    }

    private boolean isDisable(int enabled) {
        if (enabled == APP_DISABLE) {  //app 嵌出接口配置禁用
            MappingLog.d("MappingCenter enabled is APP_DISABLE");
            return true;
        }
        return false;
    }

    /**
     * Returns true while the source's last recorded success is more recent than expireTime
     * minutes, which makes request skip it. For expireTime 30 the window is 30 * 60 * 1000 =
     * 1,800,000 ms, so a success 10 minutes ago (600,000 ms) gives true and the caller gets
     * CODE_EXPIRE_TIME.
     */
    private boolean isExpireTime(String requestSource, int expireTime) {
        if (!isNeglectExpireTime) {
            // A source that has never succeeded reads 0, so the difference equals the current
            // epoch time and the check is false; expireTime 0 gives a window of 0, which is also
            // false.
            long requestTime = LockScreenSettings.getDataBox().readLong(mScene + requestSource + SOURCE_REQUEST_TIME_KEY, 0L);
            long currentTime = System.currentTimeMillis();
            long differenceTime = currentTime - requestTime;
            if (differenceTime < expireTime * 60 * 1000L) {
                MappingLog.d("MappingCenter cache is expire,expireTime: " + expireTime + " ,requestSource: " + requestSource);
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private so PreRequestCallback can report through the same caller callback; before
     * the first request call, mMappingCallback is null and failures are dropped.
     */
    final void onFailCallback(String code, String requestSource, int failType, String msg, String detail, Map<String, String> params) {
        if (mMappingCallback != null) {
            mMappingCallback.onFail(code, requestSource, failType, msg, detail, params);
        }
    }

    /**
     * The URL, body, response template and type must all be non-empty; the header may be empty,
     * and requestSource is used only in the log.
     */
    private boolean isInvalidParams(String requestStr, String requestUrl, String responseStr, String requestType, String requestSource) {
        if (TextUtils.isEmpty(requestUrl) || TextUtils.isEmpty(requestStr) || TextUtils.isEmpty(responseStr) || TextUtils.isEmpty(requestType)
        ) {
            MappingLog.d("Exception MappingCenter config is null.. requestSource: " + requestSource);
            return true;
        }
        return false;
    }

    /**
     * Maps a response through its config and then acts on the "code" and "token" fields of each
     * resulting map. mCallback is null on the main and pre-request paths and non-null on the
     * refreshCode path, which turns off the code branch and makes a token go to mCallback instead
     * of starting a new request.
     */
    final void parse(String requestTag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean bean, MappingCallback mCallback, String extra, Map<String, String> initParams) {
        if (mRequestMappingCenterInner == null) {
            MappingLog.d(" parse mMappingCenterInner is null");
            onFailCallback(String.valueOf(bean.getCode()), bean.getRequestSource(), FailType.FAIL_TYPE_CONDITION_AFTER_REQUEST_RETURN, "Exception: parse mMappingCenterInner is null", extra, initParams);
            return;
        }
        String response = bean.getResponse();
        String scene = bean.getScene();
        List<Map<String, Object>> ret = getParseMapping(response, mappingConfig, scene);
        // getParseMapping gives an empty list for a null config or a response that is not JSON,
        // and both end here as FAIL_TYPE_CONDITION_AFTER_REQUEST_RETURN.
        if (ret == null || ret.isEmpty()) {
            MappingLog.d(" parse ret is null or isEmpty");
            onFailCallback(String.valueOf(bean.getCode()), bean.getRequestSource(), FailType.FAIL_TYPE_CONDITION_AFTER_REQUEST_RETURN, "Exception: parse ret is null or isEmpty", extra, initParams);
            return;
        }
        // Each map from the mapping is handled on its own, so a result with several maps can
        // trigger several refreshes or callbacks.
        for (Map<String, Object> parseMap : ret) {
            for (Map.Entry<String, Object> entry : parseMap.entrySet()) {
                String key = entry.getKey();
                switch (key) {
                    case "code":
                        // Skipped when a callback was passed in, so code checks run only on the
                        // null-callback paths.
                        if (mCallback != null) {
                            break;
                        }
                        try {
                            Object valueObj = entry.getValue();
                            String code = "";
                            // Only String and Integer values are read; any other type, such as a
                            // Double, leaves the code empty, which matches no refresh entry and is
                            // not "200".
                            if (valueObj instanceof String) {
                                code = (String) valueObj;
                            } else if (valueObj instanceof Integer) {
                                code = valueObj + "";
                            }
                            MappingLog.d(" PreParse  CODE is: " + code);
                            String requestSource = bean.getRequestSource();
                            List<MappingOtherConfigBean> preConfigBeanList = mPreConfigBeanMap.get(new SourceKey(requestSource));
                            // Without pre_request entries for the source, nothing is delivered for
                            // the code here.
                            if (preConfigBeanList != null) {
                                boolean isRefresh = false;
                                for (MappingOtherConfigBean preBean : preConfigBeanList) {
                                    // The first refresh entry whose code equals the body code
                                    // sends the refresh and reports this response as a failure
                                    // carrying that code.
                                    if (preBean != null && preBean.isRefreshRequest() && TextUtils.equals(code, preBean.getCode())
                                    ) {
                                        requestRefresh(requestTag, preBean, null,
                                                initParams);
                                        onFailCallback(code, requestSource, FailType.FAIL_TYPE_CONDITION_AFTER_REQUEST_RETURN, "token is invalid code: " + code, extra, initParams);
                                        isRefresh = true;
                                        break;
                                    }
                                }
                                if (!isRefresh) {
                                    String resultCode = code;
                                    // Posted to the main thread; only the exact text "200" counts
                                    // as success and records the success time, and any other code
                                    // goes to the response onFail.
                                    WallpaperExecutors.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (TextUtils.equals(resultCode, "200")) {
                                                if (mMappingCallback != null) {
                                                    mMappingCallback.onSuccess(sysConfig, mappingConfig, bean, extra, initParams);
                                                    LockScreenSettings.getDataBox().putLong(mScene + requestSource + SOURCE_REQUEST_TIME_KEY, System.currentTimeMillis());
                                                }
                                            } else {
                                                if (mMappingCallback != null) {
                                                    mMappingCallback.onFail(sysConfig, mappingConfig, bean, initParams);
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                        } catch (Exception e) {
                            MappingLog.e(" PreParse  CODE Exception is nothing: " + e);
                        }
                        break;
                    // Stores the token for the source; the token value must be a String, otherwise
                    // the cast throws and is only logged.
                    case "token":
                        WallpaperExecutors.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String value = (String) entry.getValue();
                                    String requestSource = bean.getRequestSource();
                                    mRequestMappingCenterInner.setToken(requestSource);
                                    // Storing this key makes initPreRequest skip the init request
                                    // for the source from now on.
                                    LockScreenSettings.getDataBox().putString("key_init_request_token" + requestSource, value);
                                    MappingLog.d(" PreParse  TOKEN is saved, requestSource: " + requestSource);
                                    // Without a callback, a non-null mappingConfig leads to
                                    // request being called again, which now sends the main request
                                    // because the token exists; that call still respects
                                    // expireTime.
                                    if (mCallback != null) {
                                        mCallback.onSuccess(sysConfig, mappingConfig, bean, extra, initParams);
                                    } else if (mappingConfig != null) {
                                        if (mMappingCallback != null) {
                                            request(requestTag, mMappingCallback, initParams);
                                        }
                                    }
                                } catch (Exception e) {
                                    MappingLog.e(" PreParse  TOKEN Exception is nothing: " + e);
                                }
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Sends a refresh pre-request flagged OTHER_ATTACHED_REQUEST_FLAG. Its callback parses the
     * response with the pre bean as mapping config and then forwards, while the other events go
     * straight to mMappingCallback.
     */
    private void requestRefresh(String requestTag, MappingOtherConfigBean preBean, MappingCallback mCallback, Map<String, String> initParams) {
        requestRules(requestTag, new MappingCallback() {
            @Override
            public void onFail(String code, String requestSource, int failType, String msg, String detail, Map params) {
                onFailCallback(code, requestSource, failType, "isRefreshRequest fail", detail, params);
            }

            @Override
            public void onFail(SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean response, Map params) {
                if (mMappingCallback != null) {
                    mMappingCallback.onFail(sysConfig, mappingConfig, response, params);
                }
            }

            @Override
            public void onAttachedRequestFail(int mRequestFlag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean response, String requestSource, Map params) {
                if (mMappingCallback != null) {
                    mMappingCallback.onAttachedRequestFail(mRequestFlag, sysConfig, mappingConfig, response, requestSource, params);
                }
            }

            @Override
            public void onAttachedRequestSuccess(int mRequestFlag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean bean, String extra, Map params) {
                // parse runs synchronously on whatever thread delivers this callback; with
                // mCallback null, a returned token causes request to be called again.
                parse(requestTag, sysConfig, preBean, bean, mCallback, extra, params);
                if (mMappingCallback != null) {
                    mMappingCallback.onAttachedRequestSuccess(mRequestFlag, sysConfig, mappingConfig, bean, extra, params);
                }
            }

            @Override
            public void onPreRequest(String requestJson, int requestFlag, String requestSource) {
                if (mMappingCallback != null) {
                    mMappingCallback.onPreRequest(requestJson, requestFlag, requestSource);
                }
            }

            @Override
            public void onSuccess(SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean response, String extra, Map params) {
                if (mMappingCallback != null) {
                    mMappingCallback.onSuccess(sysConfig, mappingConfig, response, extra, params);
                }
            }
        }, OTHER_ATTACHED_REQUEST_FLAG, preBean, initParams);
    }

    /**
     * Rebuilds the config maps from the cached JSON array, or from testConfig when one is set.
     * All three maps are cleared first, so removed sources, and pre or attached requests that a
     * source no longer defines, disappear.
     */
    public void initMappingConfig() {
        MappingLog.d("initMappingConfig start...");
        mMappingConfigMap.clear();
        mPreConfigBeanMap.clear();
        mAttachedConfigBeanMap.clear();
        String config = LockScreenSettings.getDataBox().readString("appTsOnlineConfig" + mScene, "");
        // A non-empty testConfig replaces the stored config entirely for this load.
        if (!TextUtils.isEmpty(testConfig)) {
            config = testConfig;
            MappingLog.e("initMappingConfig is in TEST_MODE");
        }
        if (TextUtils.isEmpty(config)) {
            MappingLog.d("initMappingConfig is null or empty");
            return;
        }
        MappingLog.d("initMappingConfig is " + config);
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(config);
            if (jsonArray.length() == 0) {
                MappingLog.d("initMappingConfig is null or empty");
                return;
            }
            // The array index becomes part of each SourceKey, so the same source listed twice
            // gives two entries; a JSONException midway keeps the entries parsed before it.
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = jsonArray.get(i);
                JSONObject ret = (JSONObject) object;
                parseNewsConfig(ret, i);
            }
        } catch (JSONException e) {
            MappingLog.e("initMappingConfig is JSONException: " + e);
        }
    }

    /**
     * Turns one config object into a MappingConfigBean and also fills the pre and attached maps of
     * its source from its mapping rules; key is the object's position in the array.
     */
    private void parseNewsConfig(JSONObject ret, int key) {
        String requestSourceValue = ret.optString(REQUESTSOURCE);
        String requestTypeValue = ret.optString(REQUESTTYPE);
        String requestUrlValue = ret.optString(REQUESTURL);

        // These fields can hold either text or a nested JSON object, and either way they are
        // stored as a string.
        String requeStrValue = ret.optString(REQUESTSTR);
        if (TextUtils.isEmpty(requeStrValue)) {
            JSONObject json = ret.optJSONObject(REQUESTSTR);
            if (json != null) {
                requeStrValue = json.toString();
            }
        }
        String requestHeaderValue = ret.optString(REQUESTHEADER);
        if (TextUtils.isEmpty(requestHeaderValue)) {
            JSONObject json = ret.optJSONObject(REQUESTHEADER);
            if (json != null) {
                requestHeaderValue = json.toString();
            }
        }

        String responseStrValue = ret.optString(RESPONSESTR);

        if (TextUtils.isEmpty(responseStrValue)) {
            JSONObject json = ret.optJSONObject(RESPONSESTR);
            if (json != null) {
                responseStrValue = json.toString();
            }
        }
        String mappingRulesValue = ret.optString(MAPPINGRULES);
        if (TextUtils.isEmpty(mappingRulesValue)) {
            JSONObject json = ret.optJSONObject(MAPPINGRULES);
            if (json != null) {
                mappingRulesValue = json.toString();
            }
        }
        // Pre and attached entries are registered before the enabled check, so a disabled source
        // still has them; request never reaches them, but refreshCode reads the pre map directly.
        parsePreRequest(requestSourceValue, mappingRulesValue); //配置
        parseAttachedRequest(requestSourceValue, mappingRulesValue);
        // optInt gives 0 for a missing field, so a config with no "enabled" key is treated as
        // APP_DISABLE and not stored.
        int enabledValue = ret.optInt(ENABLED);
        String referenceValue = ret.optString(REFERENCE);
        String groupNameValue = ret.optString(GROUPNAME);
        // A missing expireTime reads 0, which turns off the expiry check for that source.
        int expireTime = ret.optInt(EXPIRETIME);
        int destroyTime = ret.optInt(DESTROYTIME);

        if (enabledValue != APP_DISABLE) {
            MappingConfigBean bean = new MappingConfigBean();
            bean.setRequestSource(requestSourceValue);
            bean.setRequestHeader(requestHeaderValue);
            bean.setRequestUrl(requestUrlValue);
            bean.setRequestType(requestTypeValue);
            bean.setRequestStr(requeStrValue);
            bean.setResponseStr(responseStrValue);
            bean.setMappingRules(mappingRulesValue);
            bean.setEnabled(enabledValue);
            bean.setClickParams(referenceValue);
            bean.setExpireTime(expireTime);
            bean.setDestroyTime(destroyTime);
            bean.setGroupName(groupNameValue);
            mMappingConfigMap.put(new SourceKey(requestSourceValue, key), bean);
            MappingLog.d("MappingConfigBean is " + bean.toString());
        } else {
            MappingLog.d("MappingConfigBean is Configuration does not take effect");
        }
    }

    /***
     * 初始化请求的配置
     */
    private void parsePreRequest(String requestSource, String mappingRulesValue) {
        // Reads mappingRules.pre_request; each object there becomes a MappingOtherConfigBean that
        // takes the parent's requestSource, so its success-time and token keys match the parent's.
        // Non-object entries are skipped, and a malformed rules string is only logged.
        try {
            if (!TextUtils.isEmpty(mappingRulesValue)) {
                JSONObject rulesObject = new JSONObject(mappingRulesValue);
                JSONArray requestArray = rulesObject.optJSONArray("pre_request");
                if (requestArray == null || requestArray.length() <= 0) {
                    return;
                }
                // One list per source, stored in the map once it holds at least one entry; a later
                // config with the same source replaces it.
                List<MappingOtherConfigBean> preConfigBeanList = new ArrayList<>();
                for (int k = 0; k < requestArray.length(); k++) {
                    Object object = requestArray.get(k);
                    if (object instanceof JSONObject) {
                        JSONObject ret = (JSONObject) object;
                        MappingOtherConfigBean preBean = new MappingOtherConfigBean();
                        preBean.setCode(ret.optString("code"));
                        preBean.setHttpStatus(ret.optBoolean("isHttpStatus"));
                        preBean.setInitRequest(ret.optBoolean("isInitRequest"));
                        preBean.setRefreshRequest(ret.optBoolean("isRefreshRequest"));
                        preBean.setRequestSource(requestSource);
                        preBean.setRequestType(ret.optString(REQUESTTYPE));
                        preBean.setRequestUrl(ret.optString(REQUESTURL));
                        preBean.setRequestHeader(ret.optString(REQUESTHEADER));
                        preBean.setRequestStr(ret.optString(REQUESTSTR));
                        preBean.setResponseStr(ret.optString(RESPONSESTR));
                        preBean.setMappingRules(ret.optString(MAPPINGRULES));
                        preConfigBeanList.add(preBean);
                        mPreConfigBeanMap.put(new SourceKey(requestSource), preConfigBeanList);
                    }
                }
            }
        } catch (JSONException e) {
            MappingLog.e("parsePreRequest JSONException is " + e + " ,requestSource: " + requestSource);
        }
    }

    /**
     * Reads mappingRules.attached_request in the same way, but keys each bean by its array index.
     * Skipped non-object entries leave gaps, so [obj, 5, obj] gives flags 0 and 2.
     */
    private void parseAttachedRequest(String requestSource, String mappingRulesValue) {
        try {
            if (!TextUtils.isEmpty(mappingRulesValue)) {
                JSONObject rulesObject = new JSONObject(mappingRulesValue);
                JSONArray requestArray = rulesObject.optJSONArray("attached_request");
                if (requestArray == null || requestArray.length() <= 0) {
                    return;
                }
                SparseArray<MappingOtherConfigBean> attachedConfigBeanSparseArray = new SparseArray<>();
                for (int k = 0; k < requestArray.length(); k++) {
                    Object object = requestArray.get(k);
                    if (object instanceof JSONObject) {
                        JSONObject ret = (JSONObject) object;
                        MappingOtherConfigBean attachedBean = new MappingOtherConfigBean();
                        attachedBean.setRequestSource(requestSource);
                        attachedBean.setRequestType(ret.optString(REQUESTTYPE));
                        attachedBean.setRequestUrl(ret.optString(REQUESTURL));
                        attachedBean.setRequestHeader(ret.optString(REQUESTHEADER));
                        attachedBean.setRequestStr(ret.optString(REQUESTSTR));
                        attachedBean.setResponseStr(ret.optString(RESPONSESTR));
                        attachedBean.setMappingRules(ret.optString(MAPPINGRULES));
                        attachedConfigBeanSparseArray.put(k, attachedBean);
                        mAttachedConfigBeanMap.put(new SourceKey(requestSource), attachedConfigBeanSparseArray);
                    }
                }
            }
        } catch (JSONException e) {
            MappingLog.e("parseAttachedRequest JSONException is " + e + " ,requestSource: " + requestSource);
        }
    }

    /**
     * Applies to every later request call until it is changed back.
     */
    public void setIsNeglectExpireTime(boolean isNeglectExpireTime) {
        this.isNeglectExpireTime = isNeglectExpireTime;
    }

    /**
     * Takes effect on the next request call.
     */
    public void setNetworkEnhanceEnabled(boolean mNetworkEnhanceEnabled) {
        this.mNetworkEnhanceEnabled = mNetworkEnhanceEnabled;
    }

    /**
     * Callback for request results. The String-code onFail receives failures raised before a
     * request is sent and parse failures; the ResponseBean onFail receives responses judged as
     * failures and is the only method with a default body.
     */
    @Keep
    public abstract static class MappingCallback {
        public abstract void onAttachedRequestFail(int mRequestFlag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, @NonNull ResponseBean bean, String requestSource, Map<String, String> params);

        public abstract void onAttachedRequestSuccess(int mRequestFlag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, @NonNull ResponseBean bean, String extra, Map<String, String> params);

        public abstract void onFail(String code, String requestSource, int failType, String msg, String detail, Map<String, String> params);

        public void onFail(SysConfigBean sysConfig, MappingConfigBean mappingConfig, @NonNull ResponseBean bean, Map<String, String> params) {

        }

        public abstract void onPreRequest(String requestJson, int requestFlag, String requestSource);

        public abstract void onSuccess(SysConfigBean sysConfig, MappingConfigBean mappingConfig, @NonNull ResponseBean bean, String extra, Map<String, String> params);
    }

    /**
     * Returns the live map, which initMappingConfig and clearData clear and refill; changes made
     * by the caller affect later requests.
     */
    @NonNull
    public Map<SourceKey, SparseArray<MappingOtherConfigBean>> getMappingAttachedConfigMap() {
        return mAttachedConfigBeanMap;
    }

    /**
     * Live map as well; request iterates it directly.
     */
    @NonNull
    public Map<SourceKey, MappingConfigBean> getMappingConfigMap() {
        return mMappingConfigMap;
    }

    /**
     * Returns null when no entry matches the key built from the source alone.
     */
    @Nullable
    public String getMappingRules(String requestSource) {
        MappingConfigBean bean = mMappingConfigMap.get(new SourceKey(requestSource));
        if (bean == null) {
            return null;
        }
        return bean.getMappingRules();
    }

    /**
     * Builds the response inner object on first use, then maps a JSON response using the config's
     * response template and rules. It returns an empty list for a null config, an empty response
     * or a response that is not JSON; only parseMapping itself can yield null.
     */
    @Nullable
    public List<Map<String, Object>> getParseMapping(String response, MappingConfigBean mappingConfig, String scene) {
        getResponseMappingCenterInner();
        if (mappingConfig == null) {
            MappingLog.d("MappingConfigBean is null,return");
            return new ArrayList<Map<String, Object>>();
        }

        String requestSource = mappingConfig.getRequestSource();
        String responseStr = mappingConfig.getResponseStr();
        String mappingRules = mappingConfig.getMappingRules();
        String clickParams = mappingConfig.getClickParams();

        MappingLog.d("app Response is " + response);

        if (!TextUtils.isEmpty(response) && Utils.isJson(response)) {
            MappingLog.d("app ResponseStr is " + responseStr);
            // The response template string is turned into a map that, together with the rules,
            // drives the mapping of the actual response.
            Map<String, Object> authorizedInformation = Utils.jsonToMaps(responseStr);
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mappingRules)) {
                    jsonObject = new JSONObject(mappingRules);
                }
            } catch (JSONException e) {
                MappingLog.e("mappRulesStr JSONObject JSONException is " + e);
            }
            List<Map<String, Object>> ret = mResponseMappingCenterInner.parseMapping(authorizedInformation, response, jsonObject);
            MappingLog.d("scene: " + scene + " ,requestSource: " + requestSource + " ,ret is " + ret);
            return ret;
        } else {
            MappingLog.d("Response is null,return");
        }
        return new ArrayList<>();
    }

    /**
     * Returns the stored plugin config for this scene, or "" when none is stored.
     */
    @NonNull
    public String getPluginConfig() {
        return LockScreenSettings.getDataBox().readString("appTsOnlinePluginConfig_" + mScene, "");
    }

    /**
     * Applies the same replacement as requestRules to caller-supplied text, with param keys
     * wrapped and rules looked up by source; when no rules are found, an empty rules object is
     * used.
     */
    public String getRequestJsonStr(String requestJsonStr, String requestSource, Map<String, String> initParams) {
        if (mRequestMappingCenterInner != null) {
            Map<String, String> params = getParamEndMap(initParams);
            JSONObject rulesObject = getJSONObjectMappingRules(requestSource, getMappingRules(requestSource));
            mRequestMappingCenterInner.setToken(requestSource);
            requestJsonStr = mRequestMappingCenterInner.replaceParams(requestJsonStr, rulesObject, params);
        }
        return requestJsonStr;
    }

    @NonNull
    public RequestMappingCenterInner getRequestMappingCenterInner() {
        return mRequestMappingCenterInner;
    }

    /**
     * Created on first use, without synchronization.
     */
    @NonNull
    public ResponseMappingCenterInner getResponseMappingCenterInner() {
        if (mResponseMappingCenterInner == null) {
            mResponseMappingCenterInner = new ResponseMappingCenterInner();
        }
        return mResponseMappingCenterInner;
    }

    /**
     * Events of a config fetch; requestConfig forwards each one after doing its own work.
     */
    public interface ConfigCallback {

        void onClearDatas();

        void onFail(int what, int httpCode, String logMsg, String initialDownloadErrorCode, String pushConfigErrorCode);

        void onPreRequest(String isPushRequest);

        void onSuccess(String isPushRequest);

        void onSuccessFirst(String isPushRequest);

        void onSuccessNoChange(String isPushRequest);
    }

    /**
     * 100 marks checks that fail before a request is sent, 101 marks failures found while parsing
     * a response, and 102 is not raised anywhere in this document.
     */
    public interface FailType {
        int FAIL_TYPE_CONDITION_AFTER_REQUEST_RETURN = 101;
        int FAIL_TYPE_CONDITION_BEFORE_REQUEST_RETURN = 100;
        int FAIL_TYPE_NETWORK_ERROR = 102;
    }

    public interface PluginCallback {

        void onChanged(String cfgKey, String cfgValue);
    }

    /**
     * Cancels every OkGo request sent with this tag; an empty or null tag cancels nothing.
     */
    public void onDestroy(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            OkGo.getInstance().cancelByTag(tag);
        }
    }

    /**
     * Sends every refresh pre-request of the source, not only the first, each with the caller's
     * callback, so a token in the response goes to that callback instead of starting a new
     * request.
     */
    public void refreshCode(String requestTag, String requestSource, MappingCallback mCallback, Map<String, String> initParams) {
        List<MappingOtherConfigBean> preConfigBeanList = mPreConfigBeanMap.get(new SourceKey(requestSource));
        if (preConfigBeanList == null) return;
        for (MappingOtherConfigBean preBean : preConfigBeanList) {
            if (preBean != null && preBean.isRefreshRequest()
            ) {
                requestRefresh(requestTag, preBean, mCallback,
                        initParams);
            }
        }
    }

    /**
     * Fetches config through MappingConfigCenter and wraps the caller's callback; any exception
     * thrown by the caller's callback is caught and ignored.
     */
    public void requestConfig(String requestTag, String insiderVer, String pushId, @NonNull final ConfigCallback mUpdateCallback, @NonNull final PluginCallback pluginCallback) {
        mMappingConfigCenter.fetchConfig(requestTag, mScene, insiderVer, pushId, new ConfigCallback() {
            @Override
            public void onClearDatas() {
                // Clears the maps and the stored config keys before the caller is told.
                clearData();
                try {
                    mUpdateCallback.onClearDatas();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFail(int what, int httpCode, String logMsg, String initialDownloadErrorCode, String pushConfigErrorCode) {
                try {
                    mUpdateCallback.onFail(what, httpCode, logMsg, initialDownloadErrorCode, pushConfigErrorCode);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPreRequest(String isPushRequest) {
                try {
                    mUpdateCallback.onPreRequest(isPushRequest);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccess(String isPushRequest) {
                // The maps are rebuilt from the newly stored config before the caller is notified,
                // so a request made inside the callback already uses it; onSuccessNoChange does no
                // reload.
                initMappingConfig();
                try {
                    mUpdateCallback.onSuccess(isPushRequest);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccessFirst(String isPushRequest) {
                initMappingConfig();
                try {
                    mUpdateCallback.onSuccessFirst(isPushRequest);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccessNoChange(String isPushRequest) {
                try {
                    mUpdateCallback.onSuccessNoChange(isPushRequest);
                } catch (Exception e) {

                }
            }
        }, pluginCallback);

    }

    /**
     * 忽略缓存时间
     */
    public void requestNow(String tag, @NonNull MappingCallback mCallback, Map<String, String> params) {
        // Only the expiry check is bypassed, and only for this call; the enabled, field and token
        // checks still apply.
        request(tag, true, mCallback, params);
    }

    /**
     * Reloads at once; passing an empty string goes back to the stored config on this reload.
     */
    public void setTestMappingConfig(String testMappingConfig) {
        this.testConfig = testMappingConfig;
        initMappingConfig();
    }

}
