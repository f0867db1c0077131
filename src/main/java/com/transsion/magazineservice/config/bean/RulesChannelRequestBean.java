/*
 * Holds one channel request rule: URL, type, header, body text, source and a response template,
 * with the two JSON parts kept as Gson JsonObject values. Each getter returns an empty string
 * instead of null, and the JsonObject fields come back as their JSON text, so callers get strings
 * without null checks.
 */
package com.transsion.magazineservice.config.bean;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class RulesChannelRequestBean {

    /**
     * Validity depends only on requestUrl: a rule with a null or empty URL is invalid whatever its
     * other fields hold.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.requestUrl);
    }

    private String requestUrl;
    private String requestType;
    private JsonObject requestHeader;
    private String requestStr;
    private String requestSource;
    private JsonObject responseStr;

    /**
     * Returns the header serialized by JsonObject.toString, for example {"k":"v"}, or an empty
     * string when none was set.
     */
    public String getRequestHeader() {
        if(requestHeader == null){
            return "";
        }else {
            return requestHeader.toString();
        }
    }

    public String getRequestSource() {
        if (requestSource == null){
            return "";
        }else {
            return requestSource;
        }
    }

    public String getRequestStr() {
        if (requestStr == null){
            return "";
        }else {
            return requestStr;
        }
    }

    public String getRequestType() {
        if (requestType == null){
            return  "";
        }else {
            return requestType;
        }
    }

    public String getRequestUrl() {
        if (requestUrl == null){
            return "";
        }else {
            return requestUrl;
        }
    }

    /**
     * Stored as a JsonObject but handed out as JSON text, or an empty string when unset.
     */
    public String getResponseStr() {
        if (responseStr == null){
            return  "";
        }else {
            return responseStr.toString();
        }
    }

    public void setRequestHeader(JsonObject requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setRequestSource(String requestSource) {
        this.requestSource = requestSource;
    }

    public void setRequestStr(String requestStr) {
        this.requestStr = requestStr;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setResponseStr(JsonObject responseStr) {
        this.responseStr = responseStr;
    }
}
