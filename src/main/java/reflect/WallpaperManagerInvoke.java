/*
 * Reads wallpaper data for a given user by calling WallpaperManager methods through reflection: a
 * bitmap through getBitmapAsUser overloads of two, four and five parameters, the wallpaper file
 * descriptor, and the WallpaperInfo. Each public method builds its LazyValue on first call and
 * resolves the Method against the runtime class of the manager passed then. It invokes that Method
 * and returns null on any failure after logging. The three bitmap methods also call
 * forgetLoadedWallpaper in a finally block, so the manager drops its loaded wallpaper whether or
 * not the call succeeded.
 */
package reflect;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import app.log.DebugLog;

import java.lang.reflect.Method;

public abstract class WallpaperManagerInvoke {
    private static LazyValue getWallpaperFileMethod;
    private static LazyValue getWallpaperInfoMethod;
    private static LazyValue getBitmapAsUserMethod;
    private static LazyValue getBitmapAsUserTranP5Method;
    private static LazyValue getBitmapAsUserTranP4Method;

    public static Bitmap getBitmapAsUser(WallpaperManager wallpaperManager, int userId, boolean hardware) {
        DebugLog.info("WallpaperManagerInvoke", "getBitmapAsUser wallpaperManager:" + wallpaperManager + " userId:"
                + userId + " hardware:" + hardware);
        Bitmap ret = null;
        try {
            if (getBitmapAsUserMethod == null) {
                // The lambda captures this first wallpaperManager; later calls reuse the Method it
                // resolved, and if the lookup returned null it is repeated on the next call
                // against that same captured instance.
                getBitmapAsUserMethod = new LazyValue(() -> findGetBitmapAsUserMethod(wallpaperManager));
            }
            Method method = (Method) getBitmapAsUserMethod.get();
            if (method != null) {
                DebugLog.info("WallpaperManagerInvoke", "getBitmapAsUser found method:" + method);
                // Arguments are boxed into Integer and Boolean and must match (int, boolean) in
                // that order.
                ret = (Bitmap) method.invoke(wallpaperManager, userId, hardware);
            }
        } catch (Throwable t) {
            DebugLog.info("WallpaperManagerInvoke", "getBitmapAsUser fail e:" + t);
        } finally {
            wallpaperManager.forgetLoadedWallpaper();
        }
        return ret;
    }

    public static Bitmap getBitmapAsUserTranP4(WallpaperManager wallpaperManager, int userId, boolean hardware, int witch, boolean isSmallScreen) {
        DebugLog.info("WallpaperManagerInvoke", "getBitmapAsUserTranP4 wallpaperManager:" + wallpaperManager
                + " userId:" + userId + " hardware:" + hardware + " witch:" + witch + " isSmallScreen:" + isSmallScreen);
        Bitmap ret = null;
        try {
            if (getBitmapAsUserTranP4Method == null) {
                getBitmapAsUserTranP4Method = new LazyValue(() -> findGetBitmapAsUserTranP4Method(wallpaperManager));
            }
            Method method = (Method) getBitmapAsUserTranP4Method.get();
            if (method != null) {
                method.setAccessible(true);
                DebugLog.info("WallpaperManagerInvoke", "getBitmapAsUserTranP4 found method:" + method);
                // Four arguments in the order userId, hardware, witch, isSmallScreen, matching the
                // (int, boolean, int, boolean) signature searched for below.
                ret = (Bitmap) method.invoke(wallpaperManager, userId, hardware, witch, isSmallScreen);
            }
        } catch (Throwable t) {
            DebugLog.info("WallpaperManagerInvoke", "getBitmapAsUserTranP4 fail e:" + t);
        } finally {
            wallpaperManager.forgetLoadedWallpaper();
        }
        return ret;
    }

    public static Bitmap getBitmapAsUserTranP5(WallpaperManager wallpaperManager, int userId, boolean hardware, int witch, boolean isSmallScreen) {
        // Unlike the other methods, this one logs through DebugLog.debug rather than info.
        DebugLog.debug("WallpaperManagerInvoke", "getBitmapAsUserTranP5 wallpaperManager:" + wallpaperManager
                + " userId:" + userId + " hardware:" + hardware + " witch:" + witch + " isSmallScreen:" + isSmallScreen);
        Bitmap ret = null;
        try {
            if (getBitmapAsUserTranP5Method == null) {
                getBitmapAsUserTranP5Method = new LazyValue(() -> findGetBitmapAsUserTranP5Method(wallpaperManager));
            }
            Method method = (Method) getBitmapAsUserTranP5Method.get();
            if (method != null) {
                method.setAccessible(true);
                DebugLog.debug("WallpaperManagerInvoke", "getBitmapAsUserTranP5 found method:" + method);
                // Five arguments: a constant true is inserted as the fourth, between witch and
                // isSmallScreen, to fill the extra boolean of the (int, boolean, int, boolean,
                // boolean) overload.
                ret = (Bitmap) method.invoke(wallpaperManager, userId, hardware, witch, true, isSmallScreen);
            }
        } catch (Throwable t) {
            DebugLog.debug("WallpaperManagerInvoke", "getBitmapAsUserTranP5 fail e:" + t);
        } finally {
            wallpaperManager.forgetLoadedWallpaper();
        }
        return ret;
    }

    public static ParcelFileDescriptor getWallpaperFile(WallpaperManager wallpaperManager, int witch, int userId) {
        DebugLog.info("WallpaperManagerInvoke", "getWallpaperFile object:" + wallpaperManager + " witch:" + witch + " userId:" + userId);
        ParcelFileDescriptor ret = null;
        try {
            if (getWallpaperFileMethod == null) {
                getWallpaperFileMethod = new LazyValue(() -> findGetWallpaperFileMethod(wallpaperManager));
            }
            Method method = (Method) getWallpaperFileMethod.get();
            if (method != null) {
                DebugLog.info("WallpaperManagerInvoke", "getWallpaperFile found method:" + method);
                // Argument order is witch then userId, matching the (int, int) lookup; the
                // returned descriptor is not closed here, so the caller owns it.
                ret = (ParcelFileDescriptor) method.invoke(wallpaperManager, witch, userId);
            }
        } catch (Throwable t) {
            DebugLog.info("WallpaperManagerInvoke", "getWallpaperFile fail e:" + t);
        }
        return ret;
    }

    public static WallpaperInfo getWallpaperInfo(WallpaperManager wallpaperManager, int userId) {
        DebugLog.info("WallpaperManagerInvoke", "getWallpaperInfo object:" + wallpaperManager + " userId:" + userId);
        WallpaperInfo ret = null;
        try {
            if (getWallpaperInfoMethod == null) {
                getWallpaperInfoMethod = new LazyValue(() -> findGetWallpaperInfoMethod(wallpaperManager));
            }
            Method method = (Method) getWallpaperInfoMethod.get();
            if (method != null) {
                DebugLog.info("WallpaperManagerInvoke", "getWallpaperInfo found method:" + method);
                // null comes back when the method is missing, when the call throws, or when the
                // call itself returns null; callers cannot tell these apart.
                ret = (WallpaperInfo) method.invoke(wallpaperManager, userId);
            }
        } catch (Throwable t) {
            DebugLog.info("WallpaperManagerInvoke", "getWallpaperInfo fail e:" + t);
        }
        return ret;
    }

    /**
     * All five finders search by name plus an exact parameter list, so the three getBitmapAsUser
     * overloads are told apart only by their parameter types.
     */
    private static Method findGetBitmapAsUserMethod(WallpaperManager wallpaperManager) {
        Class wallpaperManagerClass = wallpaperManager.getClass();
        return FrameworkInvoke.findMethod(wallpaperManagerClass, "getBitmapAsUser", int.class, boolean.class);
    }

    private static Method findGetBitmapAsUserTranP4Method(WallpaperManager wallpaperManager) {
        Class wallpaperManagerClass = wallpaperManager.getClass();
        // Matches (int, boolean, int, boolean); if the platform declares only another overload,
        // this returns null and getBitmapAsUserTranP4 returns null.
        return FrameworkInvoke.findMethod(wallpaperManagerClass, "getBitmapAsUser", int.class, boolean.class, int.class, boolean.class);
    }

    private static Method findGetBitmapAsUserTranP5Method(WallpaperManager wallpaperManager) {
        Class wallpaperManagerClass = wallpaperManager.getClass();
        // Matches the five-parameter overload only; a null here makes getBitmapAsUserTranP5 return
        // null without invoking anything.
        return FrameworkInvoke.findMethod(wallpaperManagerClass, "getBitmapAsUser", int.class, boolean.class, int.class, boolean.class, boolean.class);
    }

    private static Method findGetWallpaperFileMethod(WallpaperManager wallpaperManager) {
        Class wallpaperManagerClass = wallpaperManager.getClass();
        return FrameworkInvoke.findMethod(wallpaperManagerClass, "getWallpaperFile", int.class, int.class);
    }

    private static Method findGetWallpaperInfoMethod(WallpaperManager wallpaperManager) {
        Class wallpaperManagerClass = wallpaperManager.getClass();
        // Takes a single int; the search starts at the runtime class, so a method declared on a
        // superclass is also found by the upward walk.
        return FrameworkInvoke.findMethod(wallpaperManagerClass, "getWallpaperInfo", int.class);
    }


}
