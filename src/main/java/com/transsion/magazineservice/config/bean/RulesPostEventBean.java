/*
 * Holds the rule for posting display and click events: target URL, request type, header, a
 * token-invalid code, and one JSON body per event phase (show start, show end, click start, click
 * end). The JsonObject getters return JSON text or an empty string, while the plain String getters
 * return the stored value, which can be null.
 */
package com.transsion.magazineservice.config.bean;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class RulesPostEventBean {

    /**
     * requestType, responseStr, requestUrl and tokenInvalidCode are returned as stored, so a
     * caller can receive null from their getters.
     */
    private String requestType;
    private String responseStr;
    private String requestUrl;
    private JsonObject requestHeader;
    private String tokenInvalidCode;
    /**
     * Four event bodies, one per phase; each getter serializes its JsonObject with toString,
     * giving an empty string when that phase has no body.
     */
    private JsonObject showStartRequestStr;
    private JsonObject showEndRequestStr;
    private JsonObject clickStartRequestStr;
    private JsonObject clickEndRequestStr;

    /**
     * Only a non-empty requestUrl makes the rule valid; missing event bodies do not invalidate it,
     * they just serialize to empty strings.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.requestUrl);
    }

    public String getClickEndRequestStr() {
        if(clickEndRequestStr == null){
            return "";
        }else {
            return clickEndRequestStr.toString();
        }
    }

    public String getClickStartRequestStr() {
        if(clickStartRequestStr == null){
            return "";
        }else {
            return clickStartRequestStr.toString();
        }
    }

    public String getRequestHeader() {
        if(requestHeader == null){
            return "";
        }else {
            return requestHeader.toString();
        }
    }

    public String getRequestType() {
        return requestType;
    }

    /**
     * May return null, unlike getRequestHeader; isValid is the check that a URL is present.
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    public String getResponseStr() {
        return responseStr;
    }

    public String getShowEndRequestStr() {
        if(showEndRequestStr == null){
            return "";
        }else {
            return showEndRequestStr.toString();
        }
    }

    public String getShowStartRequestStr() {
        if(showStartRequestStr == null){
            return "";
        }else {
            return showStartRequestStr.toString();
        }
    }

    public String getTokenInvalidCode() {
        return tokenInvalidCode;
    }

    public void setClickEndRequestStr(JsonObject clickEndRequestStr) {
        this.clickEndRequestStr = clickEndRequestStr;
    }

    public void setClickStartRequestStr(JsonObject clickStartRequestStr) {
        this.clickStartRequestStr = clickStartRequestStr;
    }

    public void setRequestHeader(JsonObject requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    public void setShowEndRequestStr(JsonObject showEndRequestStr) {
        this.showEndRequestStr = showEndRequestStr;
    }

    public void setShowStartRequestStr(JsonObject showStartRequestStr) {
        this.showStartRequestStr = showStartRequestStr;
    }

    public void setTokenInvalidCode(String tokenInvalidCode) {
        this.tokenInvalidCode = tokenInvalidCode;
    }
}
