/*
 * Collects the device and app details for a carousel request. getParam fills one CarouselReqInfo
 * from Build constants, DeviceUtil locale and time helpers, the current clock and the app's own
 * package info, while test returns one with fixed values. @Keep stops code shrinking from removing
 * or renaming the public fields.
 */
package com.transsion.magazineservice.work.carouselinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;

import app.util.DeviceUtil;
import app.utils2.AppUtils;

@Keep
public class CarouselReqInfo {



    public String gaid;

    /**
     * 手机语言
     */
    public String lang;

    /**
     *  品牌
     */
    public String brand;

    /**
     * 机型
     */
    public String model;

    public String country;

    /**
     * 当前时区
     */
    public String timeZone;

    public long currentTime;

    public int versionCode;
    public String versionName;

    public static CarouselReqInfo getParam() {
        CarouselReqInfo carouselReqInfo = new CarouselReqInfo();
        carouselReqInfo.gaid = DeviceUtil.getGaid();
        carouselReqInfo.lang = DeviceUtil.getLocaleLanguage();
        carouselReqInfo.brand = Build.BRAND;
        carouselReqInfo.model = Build.MODEL;
        carouselReqInfo.country = DeviceUtil.getLocaleCountry();
        carouselReqInfo.timeZone = DeviceUtil.getTimeZone();
        // Milliseconds since the epoch, read when getParam runs, so each call carries its own
        // timestamp.
        carouselReqInfo.currentTime = System.currentTimeMillis();
        // versionCode comes from DeviceUtil, while versionName is read through getVersionName
        // below.
        carouselReqInfo.versionCode = DeviceUtil.getAppVersionCode(AppUtils.getAppContext());
        carouselReqInfo.versionName = getVersionName(AppUtils.getAppContext());
        return carouselReqInfo;
    }

    /**
     * Looks up this app's own package with flags 0. If the package manager reports the name as
     * unknown, it returns a fixed fallback version string instead of throwing.
     */
    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "15.1.2.25094";
        }
    }

    /**
     * Returns a request filled with fixed values instead of reading the device; neither the app
     * context nor DeviceUtil is touched.
     */
    public static CarouselReqInfo test() {
        CarouselReqInfo info = new CarouselReqInfo();
        info.gaid = "9a796d92-6f9f-4014-b795-bddac5f37632";
        info.lang = "ss";
        info.brand = "Infinix";
        info.model = "Infinix X6880";
        info.country = "515";
        info.timeZone = "GMT+09:00";
        info.currentTime = 1747300287793L;
        info.versionCode = 20000;
        info.versionName = "10.2.1.200";
        return info;

    }

}
