/*
 * Reads lock-screen ribbon, carousel and landing-page switches from DataBox (local values, and
 * remote ones via getRemoteBoolean) and from system settings, and combines them into booleans and
 * status strings. The ribbon status stored under LOCKSCREEN_RIBBON_STATUS is 1 for seekbar plus
 * data in card style, 2 for seekbar only, and 0 for nothing shown. isRibbonEnabled writes 1 the
 * first time the function is on and no status is stored. The older carousel lock screen is running
 * when third-party wallpaper is off and the carousel switch is on. In that state it outranks the
 * ribbon in getRibbonState, isRibbonActive and shouldShowRibbonFirstContent.
 */
package app.util2;

import android.content.Context;
import android.provider.Settings;

import app.databox.DataBoxFactory;
import app.log.DebugLog;
import app.magazine.SettingsProviderUtil;

import config.DebugFlags;

/**
 * 开关工具类
 */
public abstract class SwitchUtil {

    private static final String FUNCTION_SWITCH_ENABLE_TWA_LAND_PAGE = "function_switch_enable_twa_land_page";

    private static final String LOCKSCREEN_RIBBON_CONTENT_FIRST_SHOW = "lockscreen_ribbon_content_first_show";

    private static final String LOCKSCREEN_RIBBON_STATUS = "lockscreen_ribbon_status";
    /**
     * 锁屏轮播开关
     */
    private static final String MGZ_LOCKSCREEN_CAROUSEL_ENABLED = "mgz_lockscreen_carousel_enabled";
    /**
     * RIBBON灰色开关
     */
    private static final String LOCKSCREEN_RIBBON_FUNCTION_SWITCH = "lockscreen_ribbon_function_switch";

    public static String getRibbonStatus(Context context) {
        if (!isRibbonFunctionEnabled(context)) {
            boolean isShowThirdWallpaper = SettingsProviderUtil.isThirdWallpaperEnabled(context);
            boolean carouselEnabled = isLSCarouselEnabled(context);
            // With the function off, "3" is returned only when the old carousel lock screen is not
            // running. If third-party wallpaper is off and the carousel is on, the stored status
            // is still mapped below.
            if (isShowThirdWallpaper || !carouselEnabled) {
                return "3";
            }
        }
        int status = DataBoxFactory.getDataBox(context).readInt(LOCKSCREEN_RIBBON_STATUS, 1);
        if (status == 1) {
            //展示封面seekbar 和 下方数据 ,卡片样式
            return "1";
        } else if (status == 2) {
            //展示封面seekbar，不展示下方数据，进lkzk样式
            return "2";
        } else if (status == 0) {
            //都不展示，进入锁屏
            return "3";
        }
        // Any stored value other than 0, 1 or 2 yields an empty string.
        return "";
    }

    public static String getRibbonState(Context context) {
        // Returns "other" whenever the function is off; otherwise the carousel state is checked
        // before the ribbon switch.
        if (isRibbonFunctionEnabled(context)) {
            boolean isShowThirdWallpaper = SettingsProviderUtil.isThirdWallpaperEnabled(context);
            boolean carouselEnabled = isLSCarouselEnabled(context);
            if (!isShowThirdWallpaper && carouselEnabled) {//未开启第三方壁纸且锁屏轮播开启
                return "lservice_open";
            }

            boolean switchValue = isRibbonSwitchOn(context);
            if (switchValue) {
                return "open";
            } else {
                return "close";
            }
        } else {
            return "other";
        }
    }

    /**
     * 获取锁屏轮播开关
     */
    public static boolean isLSCarouselEnabled(Context context) {
        boolean isThirdWallpaperOff = !SettingsProviderUtil.isThirdWallpaperEnabled(context);
        boolean enable = false;
        try {
            // The remote carousel flag defaults to the inverse of the third-party wallpaper
            // setting. With third-party wallpaper off and no remote value, the carousel counts as
            // on. A read exception leaves the result false.
            enable = DataBoxFactory.getDataBox(context).getRemoteBoolean(MGZ_LOCKSCREEN_CAROUSEL_ENABLED, isThirdWallpaperOff);
        } catch (Exception e) {
            DebugLog.error("SwitchUtil", "getLSCarouselSwitch Ex:" + e.getMessage());
        }
        return enable;
    }

    /**
     * RIBBON的功能开关
     */
    public static boolean isRibbonFunctionEnabled(Context context) {
        //是否灰色开启RIBBON
        if (!DebugFlags.enabled) {
            // With DebugFlags.enabled false the ribbon function is off whatever the remote and
            // system settings say.
            return false;
        }
        try {
            boolean gray = DataBoxFactory.getDataBox(context).getRemoteBoolean(LOCKSCREEN_RIBBON_FUNCTION_SWITCH, false);
            //是否允许打开at窗口
            boolean isOpenWindow = Settings.Global.getInt(context.getContentResolver(), SettingsProviderUtil.thirdWallpaperShowKey, 0) == 1;
            DebugLog.debug("SwitchUtil", "getRibbonFunctionSwitch gray:" + gray + " isOpenWindow:" + isOpenWindow);
            // Both must hold: the remote gray flag must be true and the system setting must equal
            // 1. A missing setting reads as 0, and any exception returns false.
            return gray && isOpenWindow;
        } catch (Exception e) {
            DebugLog.error("SwitchUtil", "getRibbonFunctionSwitch Ex:" + e.getMessage());
            return false;
        }
    }

    /**
     * RIBBON锁屏开关，RIBBON的开关
     */
    public static boolean isRibbonEnabled(Context context) {
        // -1 marks a status that was never stored.
        int enableStatus = DataBoxFactory.getDataBox(context).getInt(LOCKSCREEN_RIBBON_STATUS, -1);
        boolean enable = isRibbonFunctionEnabled(context);
        if (enable) {
            // The first call with the function on persists 1, so later reads in getRibbonStatus
            // and getRibbonShowWidgetStatus see that default as a stored value.
            if (enableStatus == -1) {
                //默认开启
                DataBoxFactory.getDataBox(context).putInt(LOCKSCREEN_RIBBON_STATUS, 1);
                enableStatus = 1;
            }
        } else {
            // With the function off the stored status is ignored and treated as 0, so the result
            // is false.
            enableStatus = 0;
        }
        //页面展示ribbon的开关
        return enableStatus == 1 || enableStatus == 2;
    }

    public static int getRibbonShowWidgetStatus(Context context) {
        int enableCode = 1;
        try {
            // Reads the stored status without the function check. An unset or unreadable value
            // yields 1, which isRibbonShowWidget treats as card style.
            enableCode = DataBoxFactory.getDataBox(context).getInt(LOCKSCREEN_RIBBON_STATUS, 1);
        } catch (Exception e) {
            DebugLog.error("SwitchUtil", "isRibbonShowWidget Ex:" + e.getMessage());
        }
        return enableCode;
    }

    /**
     * ribbon开关是否是打开的
     */
    public static boolean isRibbonSwitchOn(Context context) {
        boolean enable = false;
        try {
            // isRibbonEnabled may write the default status, so this check can change stored data.
            enable = isRibbonEnabled(context);
        } catch (Exception e) {
            DebugLog.error("SwitchUtil", "getRibbonSwitch Ex:" + e.getMessage());
        }
        return enable;
    }

    public static boolean isRibbonActive(Context context) {
        if (!isRibbonFunctionEnabled(context)) {
            return false;
        }
        boolean isShowThirdWallpaper = SettingsProviderUtil.isThirdWallpaperEnabled(context);
        boolean carouselEnabled = isLSCarouselEnabled(context);
        boolean isOldLsOpen = !isShowThirdWallpaper && carouselEnabled;
        boolean switchValue = isRibbonSwitchOn(context);
        // Example: function on, third-party wallpaper off and carousel on gives false even with
        // status 2, because the old lock screen takes precedence.
        return !isOldLsOpen && switchValue;
    }

    /**
     * 是否展示RIBBON卡片样式，true展示，false不展示
     */
    public static boolean isRibbonShowWidget(Context context) {
        boolean isRibbonShowWidget = true;
        try {
            isRibbonShowWidget = getRibbonShowWidgetStatus(context) == 1;
        } catch (Exception e) {
            DebugLog.error("SwitchUtil", "isRibbonShowWidget Ex:" + e.getMessage());
        }
        return isRibbonShowWidget;
    }

    /**
     * twa着陆页开关,本地配置
     *
     * @return true 展示twa, false 不展示twa
     */
    public static boolean isTwaLandPageSwitchEnabled(Context context) {
        boolean twaLandPageEnabled = DataBoxFactory.getDataBox(context).getBoolean(FUNCTION_SWITCH_ENABLE_TWA_LAND_PAGE, false);
        DebugLog.debug("SwitchUtil", "isTwaLandPageSwitchEnabled:" + twaLandPageEnabled);
        return twaLandPageEnabled;
    }

    /**
     * twa着陆页开关,远端配置
     *
     * @return true 拉起twa, false 不拉起twa
     */
    public static boolean isRemoteTwaLandPageSwitchEnabled(Context context) {
        // Local and remote flags share one key but are read through different DataBox methods,
        // each defaulting to false.
        boolean twaLandPageEnabled = DataBoxFactory.getDataBox(context).getRemoteBoolean(FUNCTION_SWITCH_ENABLE_TWA_LAND_PAGE, false);
        DebugLog.debug("SwitchUtil", "isRemoteTwaLandPageSwitchEnabled:" + twaLandPageEnabled);
        return twaLandPageEnabled;
    }

    /**
     * 是否展示ribbon的首次内容
     */
    public static boolean shouldShowRibbonFirstContent(Context context) {
        boolean isThirdControlLsOpen = SettingsProviderUtil.isThirdWallpaperEnabled(context);
        boolean isLSCarouselOpen = isLSCarouselEnabled(context);
        boolean isOldLsOpen = !isThirdControlLsOpen && isLSCarouselOpen;
        boolean isRibbonOpen = isRibbonFunctionEnabled(context);
        boolean isShow = DataBoxFactory.getDataBox(context).getBoolean(LOCKSCREEN_RIBBON_CONTENT_FIRST_SHOW, false);
        DebugLog.debug("SwitchUtil", "getShowRibbonFirstContent  carouselEnabled:" + isLSCarouselOpen + " isRibbonFirstContentShown:" + isShow);
        // Returns true until setRibbonFirstContentShown stores true, provided the function is on
        // and the old carousel lock screen is not running.
        return !isOldLsOpen && isRibbonOpen && !isShow;
    }

    /**
     * 记录是否已展示ribbon的首次内容
     */
    public static void setRibbonFirstContentShown(Context context, boolean isShown) {
        DebugLog.debug("SwitchUtil", "setRibbonFirstContentShown isShown:" + isShown);
        DataBoxFactory.getDataBox(context).putBoolean(LOCKSCREEN_RIBBON_CONTENT_FIRST_SHOW, isShown);
    }
}
