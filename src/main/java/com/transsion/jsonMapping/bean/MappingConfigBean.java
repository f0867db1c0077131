/*
 * Holds one mapping configuration: the request's source, header, type, URL, request and response
 * bodies, mapping rules and click parameters as strings, plus int switches and times. The string
 * fields start as "" or "{}", so their getters return a non-null value unless a setter stores
 * null. groupName has no initial value and starts as null. isNoShowImpOpen is the one getter that
 * interprets a value: it reads noShowImpEnable as a flag where only 1 means on.
 * MappingOtherConfigBean extends this class with per-request flags.
 */
package com.transsion.jsonMapping.bean;

public class MappingConfigBean {

    /**
     * The value isNoShowImpOpen compares against. Any other stored value reads as off.
     */
    private static final int NOSHOWIMPOPENED = 1;

    /**
     * Equals the int default of noShowImpEnable, so a newly built bean reports the flag as closed.
     */
    public static final int NOSHOWIMPCLOSED = 0;


    /**
     * Fields that hold JSON text start as "{}" and the others as "". A parser filling the bean
     * through setters can replace them with null.
     */
    private String requestSource  = "";
    private String requestHeader = "{}";
    private String requestType = "";
    private String requestUrl = "";
    private String requestStr = "{}";
    private String responseStr = "{}";
    private String mappingRules = "{}";
    private String clickParams = "";

    /**
     * The int fields start at 0 until set. The code never checks their range or unit.
     */
    private int enabled;
    private int expireTime;
    private int destroyTime;
    private String groupName;
    private int noShowImpEnable;
    private int attributeRetryEnable;
    private int attributeRetryCacheTime;

    public int getAttributeRetryCacheTime() {
        return attributeRetryCacheTime;
    }

    public int getAttributeRetryEnable() {
        return attributeRetryEnable;
    }

    public String getClickParams() {
        return clickParams;
    }

    public int getDestroyTime() {
        return destroyTime;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMappingRules() {
        return mappingRules;
    }

    public int getNoShowImpEnable() {
        return noShowImpEnable;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public String getRequestSource() {
        return requestSource;
    }

    public String getRequestStr() {
        return requestStr;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getResponseStr() {
        return responseStr;
    }

    /**
     * Strict equality with 1. For example, 0 and 2 both return false.
     */
    public boolean isNoShowImpOpen() {
        return getNoShowImpEnable() == NOSHOWIMPOPENED;
    }

    public void setAttributeRetryCacheTime(int attributeRetryCacheTime) {
        this.attributeRetryCacheTime = attributeRetryCacheTime;
    }

    public void setAttributeRetryEnable(int attributeRetryEnable) {
        this.attributeRetryEnable = attributeRetryEnable;
    }

    public void setClickParams(String clickParams) {
        this.clickParams = clickParams;
    }

    public void setDestroyTime(int destroyTime) {
        this.destroyTime = destroyTime;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMappingRules(String mappingRules) {
        this.mappingRules = mappingRules;
    }

    public void setNoShowImpEnable(int noShowImpEnable) {
        this.noShowImpEnable = noShowImpEnable;
    }

    public void setRequestHeader(String requestHeader) {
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

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    @Override
    public String toString() {
        // The output is labelled AppConfigBean and lists every field.
        // MappingOtherConfigBean.toString appends this string after its own fields.
        return "AppConfigBean{requestSource='" + requestSource + '\'' + ", requestHeader='" + requestHeader + '\'' + ", requestType='" + requestType + '\'' + ", requestUrl='" + requestUrl + '\'' + ", requestStr='" + requestStr + '\'' + ", responseStr='" + responseStr + '\'' + ", mappingRules='" + mappingRules + '\'' + ", clickParams='" + clickParams + '\'' + ", enabled=" + enabled + ", expireTime=" + expireTime + ", destroyTime=" + destroyTime + ", groupName='" + groupName + '\'' + ", noShowImpEnable=" + noShowImpEnable + ", attributeRetryEnable=" + attributeRetryEnable + ", attributeRetryCacheTime=" + attributeRetryCacheTime + '}';

    }
}
