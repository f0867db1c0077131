/*
 * Carries one received response: the body text, the request source it belongs to, an int code, a
 * scene and a tag. There is no no-arg constructor, so every instance starts with all five values
 * given at construction. Setters can replace any of them later. The class does no parsing or
 * validation of the response text.
 */
package com.transsion.jsonMapping.bean;

public class ResponseBean {

    private String response;
    private String requestSource;
    private int code;
    private String scene;
    private String tag;

    /**
     * Stores the arguments as given, including nulls. Only code is primitive, so it cannot be
     * null.
     */
    public ResponseBean(String response, String requestSource, int code, String scene, String tag) {
        this.response = response;
        this.requestSource = requestSource;
        this.code = code;
        this.scene = scene;
        this.tag = tag;
    }

    public int getCode() {
        return code;
    }

    public String getRequestSource() {
        return requestSource;
    }

    public String getResponse() {
        return response;
    }

    public String getScene() {
        return scene;
    }

    public String getTag() {
        return tag;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setRequestSource(String requestSource) {
        this.requestSource = requestSource;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // The fields appear in the order code, tag, scene, requestSource, response. The whole
        // response body is printed, so a large body makes a long log line.
        return "ResponseBean{" +
                "code=" + code +
                "tag=" + tag +
                ", scene='" + scene + '\'' +
                ", requestSource='" + requestSource + '\'' +
                ", response='" + response + '\'' +
                '}';
    }
}
