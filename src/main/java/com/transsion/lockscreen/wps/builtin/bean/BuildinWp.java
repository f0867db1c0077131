/*
 * Models a built-in wallpaper entry whose wid and description fastjson maps, on top of the fields
 * of its wallpaper base type; wid is its id and the only key for equality.
 */
package com.transsion.lockscreen.wps.builtin.bean;

import android.text.TextUtils;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import com.alibaba.fastjson.annotation.JSONField;

public class BuildinWp extends MgzWallpaper {

    @JSONField
    public String wid;

    @JSONField
    public String description;

    @Override
    public String toString() {
        return "BuildinWp{" +
                "wid='" + wid + '\'' +
                ", description='" + description + '\'' +
                ", needDownload=" + needDownload +
                ", type=" + type +
                ", wallpaperPath='" + wallpaperPath + '\'' +
                '}';
    }

    /**
     * Two entries are equal when their wids match; TextUtils.equals also treats two null wids as
     * equal, and description and the inherited fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BuildinWp)) return false;
        BuildinWp buildinWp = (BuildinWp) obj;
        return TextUtils.equals(wid, buildinWp.wid);
    }

    @Override
    public String getId() {
        return wid;
    }
}
