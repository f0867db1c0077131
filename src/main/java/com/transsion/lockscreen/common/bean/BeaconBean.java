/*
 * Holds one request's URL, type, body, response, header, source and token-invalid code, and
 * carries them across Parcel boundaries. writeToParcel and readFromParcel handle the seven strings
 * in the same fixed order. The parcel constructor and CREATOR rebuild an instance through
 * readFromParcel.
 */
package com.transsion.lockscreen.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconBean implements Parcelable {

    private String requestUrl;
    private String requestType;
    private String requestStr;
    private String responseStr;
    private String requestHeader;
    private String requestSource;
    private String tokenInvalidCode;

    /**
     * Body, header, response and token-invalid code start as empty strings rather than null.
     */
    public BeaconBean(String url,String type,String source){
        this.requestUrl = url;
        this.requestType = type;
        this.requestSource = source;
        this.requestStr = "";
        this.requestHeader = "";
        this.responseStr = "";
        this.tokenInvalidCode = "";
    }

    /**
     * Leaves every field null; callers fill it with setters or readFromParcel.
     */
    public BeaconBean(){

    }

    protected BeaconBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Required by Parcelable; the reading itself is done by the parcel constructor.
     */
    public static final Creator<BeaconBean> CREATOR = new Creator<BeaconBean>() {
        @Override
        public BeaconBean createFromParcel(Parcel in) {
            return new BeaconBean(in);
        }

        @Override
        public BeaconBean[] newArray(int size) {
            return new BeaconBean[size];
        }
    };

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

    public String getTokenInvalidCode() {
        return tokenInvalidCode;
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

    public void setTokenInvalidCode(String tokenInvalidCode) {
        this.tokenInvalidCode = tokenInvalidCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: readFromParcel must read the same fields in the same
     * order. A new field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestUrl);
        dest.writeString(requestType);
        dest.writeString(requestStr);
        dest.writeString(responseStr);
        dest.writeString(requestHeader);
        dest.writeString(requestSource);
        dest.writeString(tokenInvalidCode);
    }

    /**
     * Public so an existing instance can be refilled in place; it overwrites all seven fields, and
     * null strings that were written come back as null.
     */
    public void readFromParcel(Parcel in) {
        requestUrl = in.readString();
        requestType = in.readString();
        requestStr = in.readString();
        responseStr = in.readString();
        requestHeader = in.readString();
        requestSource = in.readString();
        tokenInvalidCode = in.readString();
    }
}
