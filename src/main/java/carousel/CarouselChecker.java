package carousel;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;

import app.magazine.OsVersionUtil;
import app.magazine.SettingsProviderUtil;
import app.util2.SwitchUtil;
import app.util3.OobeUtil;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;
import kotlin.Pair;

/**
 * The lock-screen carousel's state as the settings and the system hold it: whether the device
 * supports it, whether a third-party wallpaper is in use, whether it is on, and the on/off state of
 * the magazine and lock-screen services.
 */
public class CarouselChecker {

    private static final CarouselChecker INSTANCE = new CarouselChecker();

    public static CarouselChecker getInstance() {
        return INSTANCE;
    }

    public boolean isSupported() {
        return OobeUtil.isMagazineSupported();
    }

    /**
     * True when the system shows a third-party wallpaper on the lock screen instead of the carousel.
     */
    public boolean isThirdWpShown(Context context) {
        return SettingsProviderUtil.isThirdWallpaperEnabled(context);
    }

    public boolean isThirdWallpaperUsed(Context context) {
        return isThirdWpShown(context);
    }

    public boolean isSet(Context context) {
        return isThirdWpShown(context);
    }

    public boolean isCallbackMode(Context context) {
        return isThirdWpShown(context);
    }

    public boolean isCarouselEnabled() {
        return SwitchUtil.isLSCarouselEnabled(AppUtils.getAppContext());
    }

    public boolean isEnabled() {
        return isCarouselEnabled();
    }

    /**
     * On and actually shown: enabled, and no third-party wallpaper in its place.
     */
    public boolean isCarouselActive(Context context) {
        return !isThirdWpShown(context) && SwitchUtil.isLSCarouselEnabled(context);
    }

    public boolean isSupportChangeWp() {
        return OsVersionUtil.defaultLocalWallpaperSupported;
    }

    public boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public Uri getUri() {
        return SettingsProviderUtil.thirdWallpaperShowUri;
    }

    /**
     * First: the magazine service (the swipe-left magazine) is open; second: the lock-screen service
     * (the carousel) is active.
     */
    public Pair<Boolean, Boolean> getSwitches() {
        Context context = AppUtils.getAppContext();
        return new Pair<>(LockScreenSettings.isAppOpened(), isCarouselActive(context));
    }
}
