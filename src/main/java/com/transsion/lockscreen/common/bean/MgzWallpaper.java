/*
 * Describes one lock-screen wallpaper, online or built in, with its path, source, landing page and
 * layout hints. It moves between components by Parcel, by Bundle through toBundle, or by clone.
 * The Parcel form carries seven fields in a fixed order shared by writeToParcel, the parcel
 * constructor and readFromParcel; the other fields keep their initial values on the receiving
 * side. getId has no usable base implementation, so each subclass whose id is read must supply it.
 * Built-in wallpapers can name a resource by a path prefixed with IN_APP:, which getBuiltinResId
 * decodes.
 */
package com.transsion.lockscreen.common.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import app.log.DebugLog;

import app.util3.BundleField;
import app.util3.BundleUtil;

public class MgzWallpaper implements Parcelable, Cloneable {
    private static final String TAG = "MgzWallpaper";
    public static final String key_wallpaperPath = "wallpaperPath";
    public static final String key_originWallpaperPath = "originWallpaperPath";
    public static final String key_type = "type";//来源于 MgzWallpaper 对应
    public static final String key_source = "source";//来源于 MgzWallpaper 对应
    public static final String key_source_report ="sourceReport";
    public static final String key_paletteVersion = "paletteVersion";//版本判断，当前是1

    /**
     * paletteVersion starts at 0 and reaches this value only when set.
     */
    public static final int PALETTE_VERSION = 1;

    public static final String SOURCE_LOCAL = "local";//本地壁纸来源"local"
    public static final String SOURCE_PATH_PREFIX_ASSETS = "ASSETS:";//本地assets路径
    public static final String SOURCE_PATH_PREFIX = "IN_APP:";//本地res路径

    public static final int DESC_LAYOUT_TYPE_DEFAULT = 0;
    public static final int DESC_LAYOUT_TYPE_LEFT_TOP = 1;
    public static final int DESC_LAYOUT_TYPE_RIGHT_TOP = 2;

    @BundleField
    public int descLayoutType = DESC_LAYOUT_TYPE_DEFAULT;

    /**
     * Holds WALLPAPER_TYPE_ONLINE or WALLPAPER_TYPE_LOCAL; the default 0 matches neither, so
     * isOnlineWp and isBuiltInWp both return false.
     */
    @BundleField
    public int type; //1.WALLPAPER_ONLINE 2.WALLPAPER_LOCAL

    public static final int WALLPAPER_TYPE_ONLINE = 1; //online wp
    public static final int WALLPAPER_TYPE_LOCAL = 2; //local wp

    @BundleField
    public boolean needDownload;

    @BundleField
    public String wallpaperPath;

    @BundleField
    public String magazine_landing_page;

    @BundleField
    public int magazine_lockscreen_position;

    @BundleField
    public String source;

    @BundleField
    public String sourceReport;

    @BundleField
    public int paletteVersion = 0;

    public int tempPv = 0;
    public boolean tempRemove = false;
    /**
     * Set from the elapsed-realtime clock in nanoseconds whenever a constructor runs, the parcel
     * one included. clone does not run a constructor, so a cloned copy keeps the same id while an
     * unparceled one gets a new one.
     */
    public String itemId = String.valueOf(SystemClock.elapsedRealtimeNanos());
    
    /**
     * Shallow copy through Object.clone, so every field value, itemId included, is copied as it
     * is. The class implements Cloneable, so the exception cannot occur.
     */
    @Override
    public MgzWallpaper clone() {
        try {
            return (MgzWallpaper) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    public boolean isOnlineWp() {
        return type == WALLPAPER_TYPE_ONLINE;
    }

    public boolean isBuiltInWp() {
        return type == WALLPAPER_TYPE_LOCAL;
    }

    /**
     * Throws every time it is called; any subclass whose id is read must override it.
     */
    public String getId(){
        throw new IllegalStateException("MgzWallpaper subclass must be override getId()");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MgzWallpaper() {

    }
    public boolean tmpLikeState = false;
    @BundleField
    public boolean tmpShowState = true;

    /**
     * Reads in the same order writeToParcel writes: type, the download flag as a byte, path,
     * landing page, position, source and tempPv. Fields outside this list keep their initial
     * values, and itemId gets a fresh value.
     */
    protected MgzWallpaper(Parcel in){
        type = in.readInt();
        needDownload = in.readByte() != 0;
        wallpaperPath = in.readString();
        magazine_landing_page = in.readString();
        magazine_lockscreen_position = in.readInt();
        source = in.readString();
        tempPv = in.readInt();
    }

    /**
     * Same reads as the parcel constructor, used to refill an existing instance; descLayoutType,
     * paletteVersion and the other fields that are not parceled keep their current values.
     */
    public void readFromParcel(Parcel in){
        type = in.readInt();
        needDownload = in.readByte() != 0;
        wallpaperPath = in.readString();
        magazine_landing_page = in.readString();
        magazine_lockscreen_position = in.readInt();
        source = in.readString();
        tempPv = in.readInt();
    }

    public static final Creator<MgzWallpaper> CREATOR = new Creator<MgzWallpaper>() {
        @Override
        public MgzWallpaper createFromParcel(Parcel in) {
            return new MgzWallpaper(in);
        }

        @Override
        public MgzWallpaper[] newArray(int size) {
            return new MgzWallpaper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte is read
        // back as true.
        dest.writeByte((byte) (needDownload ? 1 : 0));
        dest.writeString(wallpaperPath);
        dest.writeString(magazine_landing_page);
        dest.writeInt(magazine_lockscreen_position);
        dest.writeString(source);
        dest.writeInt(tempPv);
    }

    public int getDescLayoutType() {
        return descLayoutType;
    }

    public void setDescLayoutType(int descLayoutType) {
        this.descLayoutType = descLayoutType;
    }

    /**
     * Parses the number after the IN_APP: prefix, so IN_APP:42 gives 42. Returns 0 for an empty
     * path, a path without the prefix, or a non-numeric tail such as IN_APP:abc, because the parse
     * error is caught.
     */
    public static final int getBuiltinResId(String path) {
        int resId = 0;
        if (!TextUtils.isEmpty(path) && path.contains(SOURCE_PATH_PREFIX)){
            try {
                resId = Integer.parseInt(path.substring(SOURCE_PATH_PREFIX.length()));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        DebugLog.debug(TAG, "getBuiltinResId path:" + path + " id:" + resId);
        return resId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "MgzWallpaper{" +
                "type=" + type +
                ", needDownload=" + needDownload +
                ", wallpaperPath='" + wallpaperPath + '\'' +
                ", magazine_landing_page='" + magazine_landing_page + '\'' +
                ", magazine_lockscreen_position=" + magazine_lockscreen_position +
                ", source='" + source + '\'' +
                ", descLayoutType=" + descLayoutType +
                ", paletteVersion=" + paletteVersion +
                '}';
    }

    public boolean getTempRemove(){
        return tempRemove;
    }

    public void setTempRemove(boolean tempRemove) {
        this.tempRemove = tempRemove;
    }

    public String getSourceReport() {
        return sourceReport;
    }

    public void setSourceReport(String sourceReport) {
        this.sourceReport = sourceReport;
    }

    public int getTempPv() {
        return tempPv;
    }

    public void setTempPv(int tempPv) {
        this.tempPv = tempPv;
    }

    public Bundle toBundle(){
        return BundleUtil.toBundle(this);
    }
}
