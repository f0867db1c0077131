/*
 * Decodes wallpaper bitmaps from three kinds of path: a "content:" URI read through the content
 * resolver, an "IN_APP:" name mapped to a resource id by MgzWallpaper, or any other string taken
 * as a file path. decodeBitmap picks the source, and readBitmapBounds makes the same choice with
 * inJustDecodeBounds set to learn the image size. decodeReusingBitmap uses both, so one Options
 * object can carry a reusable bitmap from call to call. The decode helpers log any Throwable,
 * out-of-memory errors included, and return null.
 */
package app.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import app.log.DebugLog;
import app.log.NoOpLogListener;

public abstract class BitmapUtil {
    public static volatile byte[] decodeBuffer = new byte[16*1024];

    /**
     * The bytes needed are the probed width times height times the bytes per pixel of the probe's
     * config. readBitmapBounds leaves that config at the Options default ARGB_8888, so a 1080×1920
     * image needs 8,294,400 bytes, and reuse requires an allocation at least that large.
     */
    public static boolean isBitmapReusable(Bitmap reuse, BitmapFactory.Options targetOpt) {
        if (reuse == null || targetOpt == null) {
            return false;
        }

        return targetOpt.outWidth * targetOpt.outHeight * bytesPerPixel(targetOpt.inPreferredConfig)
                <= reuse.getAllocationByteCount();
    }

    public static boolean isArgsInvalid(Context context, String path, BitmapFactory.Options opt) {
        return context == null || TextUtils.isEmpty(path) || opt == null;
    }

    /**
     * Close failures are logged and swallowed, so this can run in finally blocks without hiding
     * the decode result; null is ignored.
     */
    public static void closeDescriptorQuietly(ParcelFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();
            } catch (Throwable t) {
                Log.e("BitmapUtil", "closeParcelFileDescriptor", t);
            }
        }
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory allocates no bitmap and only writes outWidth and
     * outHeight, so the Options object itself is the result. Both start at 0, so a content path
     * without read permission reports 0×0.
     */
    public static BitmapFactory.Options readBitmapBounds(Context context, String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.outWidth = 0;
        opt.outHeight = 0;
        opt.inJustDecodeBounds = true;
        try {
            if (isContentPath(path)) {
                if (isMagazineServiceAvailable()) {
                    probeContentUri(context, path, opt);
                }else {
                    if (hasUriPermission(context, path)){
                        probeContentUri(context, path, opt);
                    }else {
                        DebugLog.debug("BitmapUtil", "isHasPermission： false");
                    }
                }
            } else if (isInAppPath(path)) {
                decodeFromResource(context, path, opt);
            } else {
                decodeFromFile(path, opt);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return opt;
    }

    /**
     * inSampleSize 2 halves each side and RGB_565 uses 2 bytes per pixel, so a 1080×2340 image
     * decodes to 540×1170 at 1,263,600 bytes. inMutable is set because BitmapFactory only decodes
     * into a mutable inBitmap.
     */
    public static BitmapFactory.Options createMutableOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * Prefixes are checked in the same order as in readBitmapBounds, and a content URI without the
     * service check or a read grant yields null. Each decode sits between NoOpLogListener onEvent
     * and onReset, with the reset in finally so it runs even if decoding throws.
     */
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options opt) {
        if (isArgsInvalid(context, path, opt)) {
            return null;
        }

        if (isContentPath(path)) {
            if (isMagazineServiceAvailable() || hasUriPermission(context, path)) {
                try {
                    NoOpLogListener.instance.onEvent("decodeBitmapDescriptor");
                    return decodeFromContentUri(context, path, opt);
                } finally {
                    NoOpLogListener.instance.onReset();
                }
            }
            return null;

        } else if (isInAppPath(path)) {
            try {
                NoOpLogListener.instance.onEvent("decodeBitmapResource");
                return decodeFromResource(context, path, opt);
            } finally {
                NoOpLogListener.instance.onReset();
            }
        } else {
            try {
                NoOpLogListener.instance.onEvent("decodeBitmapFile");
                return decodeFromFile(path, opt);
            } finally {
                NoOpLogListener.instance.onReset();
            }
        }
    }

    /**
     * Takes ownership of source and closes it in every case, so callers must not reuse it; the
     * decode uses default options.
     */
    public static Bitmap decodeFromDescriptor(ParcelFileDescriptor source) {
        if (source == null){
            return null;
        }
        try {
            return BitmapFactory.decodeFileDescriptor(source.getFileDescriptor());
        } catch (Throwable t) {
            Log.e("BitmapUtil", "decodeBitmapWithFactory", t);
        } finally {
            closeDescriptorQuietly(source);
        }
        return null;
    }

    /**
     * The descriptor is closed in finally whether decoding returned, failed or threw. A null
     * descriptor, a URI that cannot be opened or a decode error all give null.
     */
    private static Bitmap decodeFromContentUri(Context context, String path, BitmapFactory.Options opt) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            if (descriptor != null) {
                return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, opt);
            } else {
                Log.d("BitmapUtil", "decodeBitmapWithDescriptor parcelFileDescriptor is null");
            }
        } catch (Throwable t) {
            Log.e("BitmapUtil", "decodeBitmapWithDescriptor", t);
        } finally {
            closeDescriptorQuietly(descriptor);
        }

        return null;
    }

    private static Bitmap decodeFromFile(String path, BitmapFactory.Options opt) {
        try {
            return BitmapFactory.decodeFile(path, opt);
        } catch (Throwable t) {
            Log.e("BitmapUtil", "decodeBitmapWithFactory", t);
            return null;
        }
    }

    /**
     * The image is probed first, and an opt.inBitmap that is too small is dropped. A freshly
     * allocated result is then stored back into opt.inBitmap, so the next call with the same
     * Options can decode into it. When reuse happens, BitmapFactory writes into that same bitmap
     * and returns it, overwriting its previous pixels.
     */
    public static Bitmap decodeReusingBitmap(Context context, String path, BitmapFactory.Options opt) {
        if (isArgsInvalid(context, path, opt)) {
            return null;
        }

        DebugLog.TimingRecord timingRecord = DebugLog.startTiming("BitmapUtil");
        final BitmapFactory.Options inBounds = readBitmapBounds(context, path);
        if (!isBitmapReusable(opt.inBitmap, inBounds)) {
            opt.inBitmap = null;
        }else {
            DebugLog.debug("BitmapUtil", "can in use:"+opt.inBitmap);
        }

        Bitmap bitmap = null;
        try {
            bitmap = decodeBitmap(context, path, opt);
        }catch (Exception e){
            e.printStackTrace();
        }

        DebugLog.endTiming(timingRecord);
        // A failed decode stores null here, leaving no reuse candidate.
        if (opt.inBitmap == null) {
            opt.inBitmap = bitmap;
        }
        return bitmap;
    }

    /**
     * Any Throwable from the id lookup or the decode is logged and gives null.
     */
    private static Bitmap decodeFromResource(Context context, String path, BitmapFactory.Options opt) {
        try {
            int id = MgzWallpaper.getBuiltinResId(path);
            return BitmapFactory.decodeResource(context.getResources(), id, opt);
        } catch (Throwable t) {
            Log.e("BitmapUtil", "decodeResBitmapWithFactory", t);
            return null;
        }
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else {
            return 1;
        }
    }

    /**
     * Access is granted without a check when the application's package name equals the listed one.
     * Otherwise the method asks whether this process or its caller holds a read grant on the URI,
     * and without an application context it asks the given context instead. An empty path is never
     * permitted, and context must be non-null because it is dereferenced.
     */
    public static boolean hasUriPermission(Context context, String path) {
        boolean hasPathPermission = false;
        if ((!TextUtils.isEmpty(path))) {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                try {
                    int perm = context.checkCallingOrSelfUriPermission(Uri.parse(path), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (perm == PackageManager.PERMISSION_GRANTED) {
                        hasPathPermission = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } else {
                if ("com.transsion.magazineservice".equals(appContext.getPackageName())) {
                    hasPathPermission = true;
                } else {
                    int perm = appContext.checkCallingOrSelfUriPermission(Uri.parse(path), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (perm == PackageManager.PERMISSION_GRANTED) {
                        hasPathPermission = true;
                    }
                }
            }
        }

        DebugLog.debug("BitmapUtil", "hasPathPermission:" + hasPathPermission + " context:" + context.getClass().getName() + " path:" + path);

        return hasPathPermission;
    }

    public static boolean isAssetPath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("ASSETS:");
    }

    public static boolean isInAppPath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("IN_APP:");
    }

    public static boolean isContentPath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("content:");
    }

    public static boolean isMagazineServiceAvailable(){
        return TextUtils.equals("com.transsion.magazineservice", "com.transsion.magazineservice");
    }

    private static void probeContentUri(Context context, String path, BitmapFactory.Options opt) {
        decodeFromContentUri(context, path, opt);
    }
}
