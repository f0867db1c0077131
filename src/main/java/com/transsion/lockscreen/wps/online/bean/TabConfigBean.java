/*
 * Holds the configuration of one tab (name, home-tab flag, source name, icon, page URL, business
 * id, sort order and preload value) and lets it cross component boundaries as a Parcelable. It is
 * filled in by separate setter calls, which return nothing, and is rebuilt on the receiving side
 * through CREATOR.
 */
package com.transsion.lockscreen.wps.online.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class TabConfigBean implements Parcelable {

    public static final Creator<TabConfigBean> CREATOR = new Creator<TabConfigBean>() {
        @Override
        public TabConfigBean createFromParcel(Parcel in) {
            return new TabConfigBean(in);
        }

        @Override
        public TabConfigBean[] newArray(int size) {
            return new TabConfigBean[size];
        }
    };
    /**
     * Most strings start empty rather than null, but url has no default. A value read from a
     * Parcel can still be null if null was written.
     */
    private String tabName = "";//tab名称
    private boolean isHomeTab;
    private String sourceName = "";
    private String icon = "";//图标url
    private String url;//tab页面地址
    private String businessId = "";
    private int order;//排序
    /**
     * Defaults to 0 when not set; here it is only stored, parceled and printed.
     */
    private int preload = 0;

    public TabConfigBean() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so the two methods must be changed
     * together or every later field is misread. isHomeTab comes back true for any non-zero byte.
     */
    protected TabConfigBean(Parcel in) {
        tabName = in.readString();
        isHomeTab = in.readByte() != 0;
        sourceName = in.readString();
        icon = in.readString();
        url = in.readString();
        businessId = in.readString();
        order = in.readInt();
        preload = in.readInt();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getIcon() {
        return icon;
    }

    public int getOrder() {
        return order;
    }

    public int getPreload() {
        return preload;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getTabName() {
        return tabName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHomeTab() {
        return isHomeTab;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setHomeTab(boolean homeTab) {
        isHomeTab = homeTab;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPreload(int preload) {
        this.preload = preload;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public String toString() {
        return "TabConfigBean{" +
                "tabName='" + tabName + '\'' +
                ", isHomeTab=" + isHomeTab +
                ", sourceName='" + sourceName + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", businessId='" + businessId + '\'' +
                ", order=" + order +
                ", preload=" + preload +
                '}';
    }

    /**
     * Writes isHomeTab as 1 or 0 and the two ints last, matching the read order of the Parcel
     * constructor; flags is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tabName);
        dest.writeByte((byte) (isHomeTab ? 1 : 0));
        dest.writeString(sourceName);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(businessId);
        dest.writeInt(order);
        dest.writeInt(preload);
    }
}
