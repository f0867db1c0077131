/*
 * Carries the settings for one web page tab (ids, flags, title, icon and page URLs, source and
 * landing-page data, and two lists of BeaconBean) so it can be passed between Android components
 * as a Parcelable. Callers build it with the no-argument constructor and chain the setters, each
 * of which returns the same instance. The receiving side rebuilds it through CREATOR, which calls
 * the Parcel constructor. writeToParcel and that constructor must walk the fields in exactly the
 * same order and with the same types, because a Parcel holds no field names.
 */
package com.transsion.lockscreen.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

public class WebPagerItem implements Parcelable {

    /**
     * The Android framework uses this to rebuild instances: createFromParcel reads one item
     * through the Parcel constructor, and newArray only allocates an array of nulls of the given
     * size.
     */
    public static final Creator<WebPagerItem> CREATOR = new Creator<WebPagerItem>() {
        @Override
        public WebPagerItem createFromParcel(Parcel in) {
            return new WebPagerItem(in);
        }

        @Override
        public WebPagerItem[] newArray(int size) {
            return new WebPagerItem[size];
        }
    };

    private String mWpId;
    private String mGroupId;
    private String mPosition;
    /**
     * Starts true for items built with the no-argument constructor; the Parcel constructor
     * overwrites it with whatever was written, so a parceled copy keeps the sender's value.
     */
    private boolean mIsFromApp = true;
    private boolean mFromWidget = false;
    private boolean mIsEnterLoad = false;
    private boolean mNeedShowFirstArticleTip = false;

    private String mTabTitle;
    private String mIconUrl;
    private String mWebUrl;
    private String mWpSource;
    private int mSourceType;
    private String mWpSourceReport;
    private String mLandingPageSource;
    private String mLandingPageId;
    private int mLandingPageSequence;
    /**
     * Both beacon lists stay null if never set; they are kept by reference, so the setters store
     * the caller's own list and the getters hand back that same list.
     */
    private List<BeaconBean> mClickStartBeaconList;
    private List<BeaconBean> mClickEndBeaconList;

    public WebPagerItem() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; adding, removing or reordering a field
     * in one method without the other shifts every later read onto the wrong bytes.
     */
    public WebPagerItem(Parcel in) {
        mWpId = in.readString();
        mGroupId = in.readString();
        mPosition = in.readString();
        // Booleans travel as single bytes: writeToParcel stores true as 1 and false as 0, and any
        // non-zero byte reads back as true, e.g. 1 gives true and 0 gives false.
        mIsFromApp = in.readByte() != 0;
        mFromWidget = in.readByte() != 0;
        mIsEnterLoad = in.readByte() != 0;
        mNeedShowFirstArticleTip = in.readByte() != 0;
        mTabTitle = in.readString();
        mIconUrl = in.readString();
        mWebUrl = in.readString();
        mWpSource = in.readString();
        mSourceType = in.readInt();
        mWpSourceReport = in.readString();
        mLandingPageSource = in.readString();
        mLandingPageId = in.readString();
        mLandingPageSequence = in.readInt();
        // A null list written by writeTypedList comes back as null here, not as an empty list, so
        // readers of the beacon lists must still check for null.
        mClickStartBeaconList = in.createTypedArrayList(BeaconBean.CREATOR);
        mClickEndBeaconList = in.createTypedArrayList(BeaconBean.CREATOR);
    }

    public List<BeaconBean> getClickEndBeaconList() {
        return mClickEndBeaconList;
    }

    public List<BeaconBean> getClickStartBeaconList() {
        return mClickStartBeaconList;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getLandingPageId() {
        return mLandingPageId;
    }

    public int getLandingPageSequence() {
        return mLandingPageSequence;
    }

    public String getLandingPageSource() {
        return mLandingPageSource;
    }

    public String getPosition() {
        return mPosition;
    }

    public int getSourceType() {
        return mSourceType;
    }

    public String getTabTitle() {
        return mTabTitle;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public String getWpId() {
        return mWpId;
    }

    public String getWpSource() {
        return mWpSource;
    }

    public String getWpSourceReport() {
        return mWpSourceReport;
    }

    public boolean isEnterLoad() {
        return mIsEnterLoad;
    }

    public boolean isFromApp() {
        return mIsFromApp;
    }

    public boolean isFromWidget() {
        return mFromWidget;
    }

    public boolean isNeedShowFirstArticleTip() {
        return mNeedShowFirstArticleTip;
    }

    /**
     * Setters return this so calls can be chained, e.g. new
     * WebPagerItem().setWpId(id).setWebUrl(url); none of them validates its argument, and null is
     * accepted.
     */
    public WebPagerItem setClickEndBeaconList(
            List<BeaconBean> clickEndBeaconList) {
        mClickEndBeaconList = clickEndBeaconList;
        return this;
    }

    public WebPagerItem setClickStartBeaconList(
            List<BeaconBean> clickStartBeaconList) {
        mClickStartBeaconList = clickStartBeaconList;
        return this;
    }

    public WebPagerItem setFromWidget(boolean fromWidget) {
        mFromWidget = fromWidget;
        return this;
    }

    public WebPagerItem setGroupId(String groupId) {
        mGroupId = groupId;
        return this;
    }

    public WebPagerItem setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
        return this;
    }

    public WebPagerItem setIsEnterLoad(boolean enterLoad) {
        mIsEnterLoad = enterLoad;
        return this;
    }

    public WebPagerItem setIsFromApp(boolean fromApp) {
        mIsFromApp = fromApp;
        return this;
    }

    public WebPagerItem setLandingPageId(String landingPageId) {
        mLandingPageId = landingPageId;
        return this;
    }

    public WebPagerItem setLandingPageSequence(int landingPageSequence) {
        mLandingPageSequence = landingPageSequence;
        return this;
    }

    public WebPagerItem setLandingPageSource(String landingPageSource) {
        mLandingPageSource = landingPageSource;
        return this;
    }

    public WebPagerItem setNeedShowFirstArticleTip(
            boolean needShowFirstArticleTip) {
        mNeedShowFirstArticleTip = needShowFirstArticleTip;
        return this;
    }

    public WebPagerItem setPosition(String position) {
        mPosition = position;
        return this;
    }

    public WebPagerItem setSourceType(int sourceType) {
        mSourceType = sourceType;
        return this;
    }

    public WebPagerItem setTabTitle(String tabTitle) {
        mTabTitle = tabTitle;
        return this;
    }

    public WebPagerItem setWebUrl(String webUrl) {
        mWebUrl = webUrl;
        return this;
    }

    public WebPagerItem setWpId(String wpId) {
        mWpId = wpId;
        return this;
    }

    public WebPagerItem setWpSource(String wpSource) {
        mWpSource = wpSource;
        return this;
    }

    public WebPagerItem setWpSourceReport(String wpSourceReport) {
        mWpSourceReport = wpSourceReport;
        return this;
    }

    /**
     * Builds a debug string of every field; the beacon lists are rendered by their own toString,
     * and null fields print as null.
     */
    @NonNull
    @Override
    public String toString() {
        return "WebPagerItem{" +
                "mWpId='" + mWpId + '\'' +
                ", mGroupId='" + mGroupId + '\'' +
                ", mPosition='" + mPosition + '\'' +
                ", mIsFromApp=" + mIsFromApp +
                ", mFromWidget=" + mFromWidget +
                ", mIsEnterLoad=" + mIsEnterLoad +
                ", mNeedShowFirstArticleTip=" + mNeedShowFirstArticleTip +
                ", mTabTitle='" + mTabTitle + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mWebUrl='" + mWebUrl + '\'' +
                ", mWpSource='" + mWpSource + '\'' +
                ", mSourceType=" + mSourceType +
                ", mWpSourceReport='" + mWpSourceReport + '\'' +
                ", mLandingPageSource='" + mLandingPageSource + '\'' +
                ", mLandingPageId='" + mLandingPageId + '\'' +
                ", mLandingPageSequence=" + mLandingPageSequence +
                ", mClickStartBeaconList=" + mClickStartBeaconList +
                ", mClickEndBeaconList=" + mClickEndBeaconList +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them; the flags argument
     * is not used.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(mWpId);
        dest.writeString(mGroupId);
        dest.writeString(mPosition);
        dest.writeByte((byte) (mIsFromApp ? 1 : 0));
        dest.writeByte((byte) (mFromWidget ? 1 : 0));
        dest.writeByte((byte) (mIsEnterLoad ? 1 : 0));
        dest.writeByte((byte) (mNeedShowFirstArticleTip ? 1 : 0));
        dest.writeString(mTabTitle);
        dest.writeString(mIconUrl);
        dest.writeString(mWebUrl);
        dest.writeString(mWpSource);
        dest.writeInt(mSourceType);
        dest.writeString(mWpSourceReport);
        dest.writeString(mLandingPageSource);
        dest.writeString(mLandingPageId);
        dest.writeInt(mLandingPageSequence);
        // writeTypedList writes each BeaconBean through its own writeToParcel, so BeaconBean must
        // remain a Parcelable whose CREATOR reads back what it writes.
        dest.writeTypedList(mClickStartBeaconList);
        dest.writeTypedList(mClickEndBeaconList);
    }
}
