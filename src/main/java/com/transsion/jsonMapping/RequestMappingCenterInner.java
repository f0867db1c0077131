package com.transsion.jsonMapping;

import app.request.DefaultRequestParams;
import app.request.ParameterRequestMatcher;
import app.utils2.AppUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * MappingCenter's name for the request-parameter engine: the "parameter_<key>_end" matcher over
 * DefaultRequestParams, whose getValue holds the placeholder vocabulary.
 */
public class RequestMappingCenterInner extends ParameterRequestMatcher {

    private final DefaultRequestParams mParams = new DefaultRequestParams();

    public RequestMappingCenterInner() {
        mParams.init(AppUtils.getAppContext());
        init(AppUtils.getAppContext());
        setMatchProvider(mParams);
    }

    /**
     * appId and appKey are the app's version code and name; they answer "appVersionCode" /
     * "versionCode" and "appVersionName" / "versionName".
     */
    public void init(int appId, String appKey) {
        mParams.setAppVersion(appId, appKey);
    }

    public void setMappingVersionCode(int versionCode) {
        mParams.setMappingVersionCode(versionCode);
    }

    /**
     * Selects the request source whose stored token answers "token".
     */
    public void setToken(String requestSource) {
        mParams.setRequestSource(requestSource);
    }

    /**
     * Answers "customParameterArray", e.g. the selected channel ids "[1,2]".
     */
    public void setCustomParameterArray(String array) {
        mParams.setCustomParameterArray(array);
    }

    /**
     * Fills the placeholders of str: caller params (keyed "parameter_<key>_end") first, then the
     * device and app values, each mapped through rules; then the "groupStart_..._groupEnd" tokens.
     */
    public String replaceParams(String str, JSONObject rules, Map<String, String> params) {
        setRules(rules);
        return replaceWithMap(str, params);
    }
}
