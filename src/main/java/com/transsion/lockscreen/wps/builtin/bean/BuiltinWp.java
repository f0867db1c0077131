/*
 * A wallpaper entry that extends MgzWallpaper with three public string fields marked @BundleField.
 * Identity depends only on wid: equals, hashCode and getId all use it. As a result, two entries
 * with the same wid but different description or bgRgb count as one entry in sets and map keys.
 */
package com.transsion.lockscreen.wps.builtin.bean;

import android.text.TextUtils;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import java.util.Objects;

import app.util3.BundleField;

public class BuiltinWp extends MgzWallpaper {


    /**
     * 30 × 24 × 3600 = 2,592,000 fits in an int. Multiplying by 1000L promotes the result to long,
     * giving 2,592,000,000, which is larger than the int maximum of 2,147,483,647.
     */
    public static final long EXPIRATION_DURATION_MS = 30 * 24 * 3600 * 1000L; // 30 days
    /**
     * Each key string is the same as the name of the field it refers to.
     */
    public static final String key_wid = "wid";
    public static final String key_description = "description";
    public static final String key_bgRgb = "bgRgb";

    @BundleField
    public String wid;
    @BundleField
    public String description;
    @BundleField
    public String bgRgb;

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, so a subclass instance with the same wid compares
        // equal.
        if (!(o instanceof BuiltinWp)) {
            return false;
        }

        BuiltinWp builtin = (BuiltinWp) o;
        // TextUtils.equals treats two null wids as equal. hashCode below agrees with that.
        return TextUtils.equals(wid, builtin.wid);

    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return wid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(wid);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BuiltinWp{" +
                "wid='" + wid + '\'' +
                ", description='" + description + '\'' +
                ", needDownload=" + needDownload +
                ", type=" + type +
                ", bgRgb=" + bgRgb +
                ", wallpaperPath='" + wallpaperPath + '\'' +
                '}';
    }


}
