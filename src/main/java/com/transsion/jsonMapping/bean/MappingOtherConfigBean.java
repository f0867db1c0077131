/*
 * Extends the mapping configuration with state for a single request: flags for initial and retry
 * requests, an HTTP-status flag, and a code string. All inherited fields and defaults stay as they
 * are in the parent. The booleans start false and code starts null.
 */
package com.transsion.jsonMapping.bean;

public class MappingOtherConfigBean extends MappingConfigBean {
    private boolean isInitRequest;      //是否为初始化上报 true 是 false 否
    private boolean isRefreshRequest;   //是否为重试请求 true 是 false 否
    /**
     * Set only through setHttpStatus. Unlike the two fields above, it carries no note on its
     * meaning.
     */
    private boolean isHttpStatus;
    private String code;

    public String getCode() {
        return code;
    }

    public boolean isHttpStatus() {
        return isHttpStatus;
    }

    public boolean isInitRequest() {
        return isInitRequest;
    }

    public boolean isRefreshRequest() {
        return isRefreshRequest;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHttpStatus(boolean httpStatus) {
        isHttpStatus = httpStatus;
    }

    public void setInitRequest(boolean initRequest) {
        isInitRequest = initRequest;
    }

    public void setRefreshRequest(boolean refreshRequest) {
        isRefreshRequest = refreshRequest;
    }

    @Override
    public String toString() {
        // The string is labelled MappingPreConfigBean. The parent's string follows on a new line,
        // so a log entry covers two lines.
        return "MappingPreConfigBean{" +
                "isInitRequest=" + isInitRequest +
                ", isRefreshRequest=" + isRefreshRequest +
                ", isHttpStatus=" + isHttpStatus +
                ", code='" + code + '\'' +
                "}\n" + super.toString();
    }
}
