/*
 * Reads the system lock-screen wallpaper and decides whether it is a usable static image or a live
 * wallpaper, across several Android versions. getSysWp walks a chain of reflective
 * WallpaperManager calls, per-user contexts and file descriptors, and returns the first bitmap it
 * finds. As a last step it decodes a default image from a given path. isSysWpAvailable and the
 * live-wallpaper checks answer the matching yes/no question by testing for a lock wallpaper file
 * and for live WallpaperInfo, in an order that depends on the version. The user-specific lookups
 * in getSysWp and isSysWpAvailable use the user from UserUtil.getUserMode().
 */
package com.transsion.lockscreen.expression.userwp;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.log.DebugLog;
import app.magazine.BitmapUtil;
import app.magazine.OsVersionUtil;
import app.magazine.UserUtil;

import reflect.ContextInvoke;
import reflect.WallpaperManagerInvoke;

public class SysWpUtil {
    private static final String TAG = "SysWpUtil";

    /**
     * Builds a restricted package context for the given user through a reflective helper, so
     * WallpaperManager.getInstance can be called for that user; the result is returned as is.
     */
    public static Context createContextForUser(Context context, int currentUser) {
        Context packageAsUser = ContextInvoke.createPackageContextAsUser(context, context.getPackageName(),
                Context.CONTEXT_RESTRICTED, currentUser);

        DebugLog.debugForced(TAG, "createContextForUser:" + packageAsUser);
        return packageAsUser;
    }

    /**
     * Returns the lock wallpaper for the current user or, failing that, the image at defWpPath;
     * null only when even that decode fails.
     */
    public static Bitmap getSysWp(@NonNull Context appCtx, Context self, @NonNull WallpaperManager wallpaperManager, @NonNull String defWpPath) {
        boolean defaultLocalWallpaperSupported = OsVersionUtil.defaultLocalWallpaperSupported;
        DebugLog.debugForced(TAG, "getSysWp:" + defaultLocalWallpaperSupported);
        int currentUser = UserUtil.getUserMode();

        // Older path: used when default local wallpapers are unsupported and isAboveAndroid14 is
        // off; every other combination takes the getBitmapAsUserTranP5 chain below.
        if (!defaultLocalWallpaperSupported && !OsVersionUtil.isAboveAndroid14) {
            // From Android 13 the passed manager is swapped for one built from a per-user context;
            // if that context is null, the original manager is kept.
            if (OsVersionUtil.isAndroid13OrLater) {
                Context contextForUser = ContextInvoke.createPackageContextAsUser(self, self.getPackageName(),
                        Context.CONTEXT_RESTRICTED, currentUser);
                DebugLog.debugForced(TAG, "getSysWp contextForUser:" + contextForUser);
                if (contextForUser != null) {
                    wallpaperManager = WallpaperManager.getInstance(contextForUser);
                    DebugLog.debugForced(TAG, "getSysWp replace WallpaperManager new:" + wallpaperManager);
                }
            }
            ParcelFileDescriptor wallpaperFile = WallpaperManagerInvoke.getWallpaperFile(wallpaperManager,
                    WallpaperManager.FLAG_LOCK, currentUser);
            DebugLog.debugForced(TAG, "getSysWp fd:" + wallpaperFile);
            if (wallpaperFile != null) {
                Bitmap bitmap = BitmapUtil.decodeFromDescriptor(wallpaperFile);
                if (bitmap != null) {
                    return bitmap;
                }
            }

            WallpaperInfo wallpaperInfo = WallpaperManagerInvoke.getWallpaperInfo(wallpaperManager, currentUser);
            DebugLog.debugForced(TAG, "getSysWp wpInfo:" + wallpaperInfo);
            // A non-null WallpaperInfo means a live wallpaper, which yields no bitmap here, so the
            // code skips straight to the default image at the end.
            if (wallpaperInfo == null) {
                Bitmap asUser = WallpaperManagerInvoke.getBitmapAsUser(wallpaperManager, currentUser, false);
                if (asUser != null) {
                    Bitmap mutableImage = null;
                    try {
                        // A mutable ARGB_8888 copy is preferred; if copy throws or returns null,
                        // the original bitmap is returned instead.
                        mutableImage = asUser.copy(Bitmap.Config.ARGB_8888, true);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        DebugLog.debugForced(TAG, "getSysWp copy error");
                    }
                    DebugLog.debugForced(TAG, "getSysWp getBitmapAsUser:" + mutableImage + " currentUser:" + currentUser);
                    if (mutableImage != null) {
                        return mutableImage;
                    }
                    return asUser;
                }
                Bitmap bitmap = BitmapUtil.decodeBitmap(appCtx, defWpPath, new BitmapFactory.Options());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } else {
            Bitmap asUserTranP5 = WallpaperManagerInvoke.getBitmapAsUserTranP5(wallpaperManager, currentUser, false, WallpaperManager.FLAG_LOCK, false);
            DebugLog.debugForced(TAG, "getSysWp getBitmapAsUserTranP5:" + asUserTranP5);
            // If the first call yields nothing, the fallbacks run in order: lock file descriptor,
            // then getBitmapAsUserTranP4, then plain getBitmapAsUser, all on a manager built from
            // a per-user context.
            if (asUserTranP5 == null) {
                Context contextForUser = createContextForUser(self, currentUser);
                wallpaperManager = WallpaperManager.getInstance(contextForUser);
                ParcelFileDescriptor wallpaperFile = WallpaperManagerInvoke.getWallpaperFile(wallpaperManager, WallpaperManager.FLAG_LOCK, currentUser);
                DebugLog.debugForced(TAG, "getSysWp getWallpaperFile fd:" + wallpaperFile);
                if (wallpaperFile != null) {
                    Bitmap bitmap = BitmapUtil.decodeFromDescriptor(wallpaperFile);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
                asUserTranP5 = WallpaperManagerInvoke.getBitmapAsUserTranP4(wallpaperManager, currentUser, false, WallpaperManager.FLAG_LOCK, false);
                DebugLog.debugForced(TAG, "getSysWp getBitmapAsUserTranP4:" + asUserTranP5);
                if (asUserTranP5 == null) {
                    asUserTranP5 = WallpaperManagerInvoke.getBitmapAsUser(wallpaperManager, currentUser, false);
                }
                DebugLog.debugForced(TAG, "getSysWp getBitmapAsUser:" + asUserTranP5);
            }
            if (asUserTranP5 != null) {
                Bitmap mutableImage = null;
                try {
                    mutableImage = asUserTranP5.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    DebugLog.debugForced(TAG, "getSysWp copy error");
                }
                if (mutableImage != null) {
                    return mutableImage;
                }
                return asUserTranP5;
            }
        }
        // Reached when every source above produced nothing, or when a live wallpaper is set on the
        // older path.
        Bitmap bitmap = BitmapUtil.decodeBitmap(appCtx, defWpPath, new BitmapFactory.Options());
        if (bitmap != null) {
            DebugLog.debugForced(TAG, "getSysWp decodeBitmap default:" + defWpPath);
            return bitmap;
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static boolean isLockScreenLivePaper(@NonNull Context context) {
        WallpaperManager instance = WallpaperManager.getInstance(context);
        ParcelFileDescriptor wallpaperFile = instance.getWallpaperFile(WallpaperManager.FLAG_LOCK);
        if (wallpaperFile != null) {
            BitmapUtil.closeDescriptorQuietly(wallpaperFile);
            return false;
        }
        WallpaperInfo wallpaperInfo = instance.getWallpaperInfo(WallpaperManager.FLAG_SYSTEM);
        if (wallpaperInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * True only when all three hold: a live wallpaper is set, the lock screen has no wallpaper id
     * of its own (getWallpaperId returns a negative value), and the global default-lock-wallpaper
     * setting is empty or the literal string "null". For example, a live home wallpaper with lock
     * id 5 gives false.
     */
    private static boolean isLockscreenShowingLivePaper(@NonNull Context context, @NonNull WallpaperManager wallpaperManager) {
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        boolean staticWallpaper = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK) >= 0;
        String share = Settings.Global.getString(context.getContentResolver(), "transsion_default_lock_wallpaper");
        boolean defaultLockWallpaper = !TextUtils.isEmpty(share) && !"null".equals(share);
        if (wallpaperInfo != null && !staticWallpaper && !defaultLockWallpaper) {
            DebugLog.debugForced(TAG, "isLockscreenShowingLivePaper:yes");
            return true;
        }
        DebugLog.debugForced(TAG, "isLockscreenShowingLivePaper:no staticLockscreen:" + staticWallpaper + " default_lock_wallpaper:" + share + " wallpaperInfo:" + wallpaperInfo);
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static boolean isLockscreenShowingLivePaper_ATLEASE_V(@NonNull Context context, @NonNull WallpaperManager wallpaperManager) {
        WallpaperInfo wallpaperFile = wallpaperManager.getWallpaperInfo(WallpaperManager.FLAG_LOCK);
        if (wallpaperFile != null) {
            DebugLog.debugForced(TAG, "isLockscreenShowingLivePaper_ATLEASE_V:yes:lock:" + wallpaperFile);
            return true;
        }
        DebugLog.debugForced(TAG, "isLockscreenShowingLivePaper_ATLEASE_V wallpaperInfo null");
        return false;
    }

    /**
     * Order matters. With default local wallpapers, the result is just the negation of the live
     * check. Otherwise, when isAboveAndroid14 is set, a live lock wallpaper means false. Next, any
     * lock file means true, and its descriptor is closed. Then a live home wallpaper means false,
     * and finally the result is true only if the user has no WallpaperInfo. For example, above 14
     * with a static home image and no lock file, the last step returns true.
     */
    public static boolean isSysWpAvailable(Context context, @NonNull WallpaperManager wallpaperManager) {
        boolean defaultLocalWallpaperSupported = OsVersionUtil.defaultLocalWallpaperSupported;
        if (defaultLocalWallpaperSupported) {
            return !isLockscreenShowingLivePaper(context, wallpaperManager);
        }
        boolean aboveAndroid14 = OsVersionUtil.isAboveAndroid14;
        if (aboveAndroid14 && isLockscreenShowingLivePaper_ATLEASE_V(context, wallpaperManager)) {
            return false;
        }
        int userMode = UserUtil.getUserMode();
        ParcelFileDescriptor wallpaperFile = WallpaperManagerInvoke.getWallpaperFile(wallpaperManager,
                WallpaperManager.FLAG_LOCK, userMode);
        DebugLog.debugForced(TAG, "isSysWpAvailable fd:" + wallpaperFile);
        if (wallpaperFile != null) {
            BitmapUtil.closeDescriptorQuietly(wallpaperFile);
            return true;
        }
        if (aboveAndroid14 && isSystemShowingLivePaper_ATLEASE_V(context, wallpaperManager)) {
            return false;
        }
        WallpaperInfo wallpaperInfo = WallpaperManagerInvoke.getWallpaperInfo(wallpaperManager, userMode);
        DebugLog.debugForced(TAG, "isSysWpAvailable wpInfo:" + wallpaperInfo);
        return wallpaperInfo == null;
    }

    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private static boolean isSystemShowingLivePaper_ATLEASE_V(@NonNull Context context, @NonNull WallpaperManager wallpaperManager) {
        // Same test as the lock variant but for the home screen; isSysWpAvailable consults it only
        // after no lock file was found.
        WallpaperInfo wallpaperFile = wallpaperManager.getWallpaperInfo(WallpaperManager.FLAG_SYSTEM);
        if (wallpaperFile != null) {
            DebugLog.debugForced(TAG, "isSystemShowingLivePaper_ATLEASE_V:yes:lock:" + wallpaperFile);
            return true;
        }
        DebugLog.debugForced(TAG, "isSystemShowingLivePaper_ATLEASE_V wallpaperInfo null");
        return false;
    }

    /**
     * Debug label only; any value other than FLAG_LOCK or FLAG_SYSTEM, including both combined,
     * prints FLAG_LIVE.
     */
    public static String printFlag(int flag) {
        if (flag == WallpaperManager.FLAG_LOCK) {
            return "FLAG_LOCK";
        } else if (flag == WallpaperManager.FLAG_SYSTEM) {
            return "FLAG_SYSTEM";
        } else {
            return "FLAG_LIVE";
        }
    }
}
