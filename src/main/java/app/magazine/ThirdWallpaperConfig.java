/*
 * Returns the third-wallpaper flag. When OobeUtil.strategyEnabled is set it is 1 or 0 from
 * OobeUtil.isMagazineSupported; otherwise it is the integer parsed from a system property read
 * once at class load, which defaults to "1", and a non-numeric value yields 1.
 */
package app.magazine;

import app.util3.OobeUtil;

import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

public abstract class ThirdWallpaperConfig {
    private static final String thirdWallpaperProp;
    static {
        thirdWallpaperProp = SystemProperties.get("ro.os_mgz_service_show_third_wp", "1");
    }

    public static int getShowThirdWallpaper(){
        int isShowThirdEnable = 1;

        if (OobeUtil.strategyEnabled) {
            isShowThirdEnable = OobeUtil.isMagazineSupported() ? 1 : 0;
        }else {
            try {
                isShowThirdEnable = Integer.parseInt(thirdWallpaperProp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return isShowThirdEnable;
    }
}
