/*
 * Stores lock-screen flags in the shared DataBox and, on initialisation, derives the privacy and
 * app-opened flags from an older step value.
 */
package app.utils;

import app.data.DataBox;
import app.databox.DataBoxFactory;
import app.magazine.SettingsProviderUtil;
import app.utils2.AppUtils;

public abstract class LockScreenSettings {

    public static DataBox getDataBox(){
        return DataBoxFactory.getDataBox(AppUtils.getAppContext());
    }

    public static void initSettings(){
        getDataBox().putBoolean("support_user_wp",true);

        // Keeps any stored carousel flag, otherwise defaults it to the opposite of the third-party
        // wallpaper setting, then writes it back so the value is stored.
        boolean b = getDataBox().readBoolean("mgz_lockscreen_carousel_enabled",!SettingsProviderUtil.isThirdWallpaperEnabled(AppUtils.getAppContext()));
        getDataBox().putBoolean("mgz_lockscreen_carousel_enabled",b);

        // A result of -1, the fallback passed here, triggers mapping from app_step: 0 gives
        // privacy not agreed and not opened, 1 agreed and not opened, 2 agreed and opened; any
        // other step leaves both flags unwritten, so the mapping runs again next time.
        int actValue = getDataBox().readInt("mgz_is_open_app",-1);
        if(actValue == -1) {
            int value = getDataBox().getInt("app_step");
            if (value == 0) {
                getDataBox().putBoolean("is_agree_privacy", false);
                getDataBox().putInt("mgz_is_open_app", 0);
            } else if (value == 1) {
                getDataBox().putBoolean("is_agree_privacy", true);
                getDataBox().putInt("mgz_is_open_app", 0);
            } else if (value == 2) {
                getDataBox().putBoolean("is_agree_privacy", true);
                getDataBox().putInt("mgz_is_open_app", 1);
            }
        }
    }

    public static boolean isAppOpened(){
        // The open flag is stored as an int, 1 for opened and 0 otherwise.
        return getDataBox().getInt("mgz_is_open_app") == 1;
    }

    public static boolean isPrivacyAgreed(){
        return getDataBox().getBoolean("is_agree_privacy");
    }

    public static void setAppOpened(boolean b){
        getDataBox().putInt("mgz_is_open_app",b ? 1:0);
    }

    public static void setPrivacyAgreed(boolean b){
        getDataBox().putBoolean("is_agree_privacy",b);
    }
}
