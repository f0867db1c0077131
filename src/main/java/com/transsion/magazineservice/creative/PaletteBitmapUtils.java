/*
 * Extracts a dominant colour for a wallpaper by narrowing the image first: the bitmap is scaled to
 * cover the screen and centre-cropped to screen size, then its bottom third is cut out and shrunk
 * so its shorter side is about 25 pixels, and the result goes to DominantColorExtractor. Failures
 * in the generate methods are logged and yield null instead of an exception.
 */
package com.transsion.magazineservice.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import app.aod.ImageLoader;
import app.log.DebugLog;
import app.util.DeviceUtil;
import app.utils2.AppUtils;

public abstract class PaletteBitmapUtils {
    /**
     * 按屏幕宽高缩放后按偏移裁剪
     */
    public static Bitmap cropToScreen(Context context, Bitmap src) {
        int switchTwoScreenHeight = DeviceUtil.getScreenHeight(context);
        int switchTwoScreenWidth = DeviceUtil.getScreenWidth(context);
        // Taking the larger dimension as height makes the target portrait whatever the current
        // rotation.
        int height = Math.max(switchTwoScreenHeight, switchTwoScreenWidth);
        int width = Math.min(switchTwoScreenHeight, switchTwoScreenWidth);

        DebugLog.debug("PaletteAlgorithm", "createScreenBitmap w:" + width + " h:" + height);
        if (height == 0 || width == 0) {
            return null;
        }

        int bitmapH = src.getHeight();
        int bitmapW = src.getWidth();
        DebugLog.debug("PaletteAlgorithm", "createScreenBitmap bitmapW:" + bitmapW + " bitmapH:" + bitmapH);

        float heightScale = bitmapH * 1f / height;
        float widthScale = bitmapW * 1f / width;
        // The smaller ratio scales the bitmap so that it covers the screen in both dimensions,
        // with any excess only on one axis to be cropped.
        float factor = Math.min(heightScale, widthScale);
        DebugLog.debug("PaletteAlgorithm", "createScreenBitmap factor:" + factor);
        // An exact match returns src itself, with no scaling or crop.
        if (factor == 1f && bitmapW == width && bitmapH == height) {
            return src;
        }
        // Example: screen 1080x2400 and bitmap 2160x3840 give widthScale 2.0, heightScale 1.6,
        // factor 1.6, so the scaled size is 1350x2400, offsetX is (1350 - 1080) / 2 = 135 and
        // offsetY is 0.
        float desH = bitmapH / factor;
        float desW = bitmapW / factor;

        // Truncating to int can leave the scaled size a pixel short, which the Math.min bounds in
        // the crop absorb.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, (int) desW, (int) desH, false);
        int offsetX = Math.max((scaledBitmap.getWidth() - width) / 2, 0);
        int offsetY = Math.max((scaledBitmap.getHeight() - height) / 2, 0);
        DebugLog.debug("PaletteAlgorithm", "createScreenBitmap w:" + width + " h:" + height
                + " bitmapW:" + bitmapW + " bitmapH:" + bitmapH
                + " desW:" + desW + " desH:" + desH
                + " offsetW:" + offsetX + " offsetH:" + offsetY);
        // The crop is screen-sized, starting at the offset. In the example that gives
        // 1080x2400.
        Bitmap bitmap = Bitmap.createBitmap(scaledBitmap, offsetX, offsetY,
                Math.min(width, scaledBitmap.getWidth() - offsetX),
                Math.min(height, scaledBitmap.getHeight() - offsetY));
        return bitmap;
    }

    public static Bitmap cropBottomThird(Bitmap bitmap) {
        Rect rect = new Rect();
        // Integer division: a 1080x2400 bitmap gives top 1600 and a 1080x800 crop.
        rect.top = bitmap.getHeight() * 2 / 3;
        rect.bottom = bitmap.getHeight();
        rect.left = 0;
        rect.right = bitmap.getWidth();
        DebugLog.debug("PaletteAlgorithm", "cropBitmapForPalette rect:" + rect);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    public static Bitmap cropCenter(Bitmap bitmap) {
        Rect rect = new Rect();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int leftOffset = 0;
        int topOffset = 0;
        int rightOffset = 0;
        int bottomOffset = 0;
        // Keeps an 8x8 centre patch: for width 1080, left is (1080 - 8) / 2 = 536 and right is
        // 1080 - 536 = 544, width 8. An odd width such as 25 gives 9, and sides below 8 are kept
        // whole.
        final int binH = 8;
        final int binW = 8;
        leftOffset = Math.max((width - binW) / 2, 0);
        rightOffset = leftOffset;

        topOffset = Math.max((height - binH) / 2, 0);
        bottomOffset = topOffset;
        rect.top = topOffset;
        rect.bottom = height - bottomOffset;
        rect.left = leftOffset;
        rect.right = width - rightOffset;
        return Bitmap.createBitmap(bitmap, leftOffset, topOffset, rect.width(), rect.height());
    }

    private static DominantColorExtractor generatePaletteFromBitmap(Context context, Bitmap bitmap, String path) {
        DebugLog.debug("PaletteAlgorithm", "generate:" + bitmap);
        if (bitmap == null) {
            return null;
        }
        Bitmap bgBitmap = null;
        DominantColorExtractor paletteAlgorithm = null;
        try {
            if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                // Uses the application context for screen size, not the context argument, which
                // only goes to DominantColorExtractor.create.
                bgBitmap = PaletteBitmapUtils.cropToScreen(AppUtils.getAppContext(), bitmap);
                if (bgBitmap == null) {
                    return null;
                }
                Bitmap bottomThird = cropBottomThird(bgBitmap);
                bottomThird = PaletteBitmapUtils.scaleDown(bottomThird);
                bgBitmap = bottomThird;
            }
            // The path argument is only forwarded to extractDominantColor.
            paletteAlgorithm = DominantColorExtractor.create(context, bgBitmap).extractDominantColor(path);
        } catch (Throwable e) {
            DebugLog.error("PaletteAlgorithm", "generate error:" + e.getMessage());
        }
        return paletteAlgorithm;
    }

    public static DominantColorExtractor generatePaletteFromPath(Context context, String absolutePath) {
        DebugLog.debug("PaletteAlgorithm", "generate:" + absolutePath);
        if (TextUtils.isEmpty(absolutePath)) {
            return null;
        }
        Bitmap bitmap = null;
        DominantColorExtractor paletteAlgorithm = null;
        try {
            // substring keeps the slash, so /a/b.jpg gives /b.jpg; with no slash, substring(-1)
            // throws, the name stays null and the fallback text is used.
            int index = absolutePath.lastIndexOf("/");
            String absoluteName = null;
            try {
                absoluteName = absolutePath.substring(index);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(absoluteName)) {
                absoluteName = "file name parse error";
            }
            bitmap = ImageLoader.decodeBitmap(absolutePath, 1);
            paletteAlgorithm = generatePaletteFromBitmap(context, bitmap, absoluteName);

        } catch (Throwable e) {
            DebugLog.error("PaletteAlgorithm", "generate error:" + e.getMessage());
        }
        return paletteAlgorithm;
    }

    /**
     * Scales so the width becomes 25, then, if that leaves the height under 25, so the height
     * becomes 25 instead; the shorter side ends at 25. Example: 1080x800 gives 25x18.5 first, then
     * divisor 32 and 33x25 after truncation.
     */
    public static Bitmap scaleDown(Bitmap bitmap) {
        float w = 25f;
        int originalHeight = bitmap.getHeight();
        Float originalWidth = Float.valueOf(bitmap.getWidth());
        Float wd = 1f * originalWidth / w;
        Float desWidth = originalWidth / wd;
        Float desHeight = originalHeight / wd;
        if (desHeight < w) {
            wd = 1f * originalHeight / w;
            desWidth = originalWidth / wd;
            desHeight = originalHeight / wd;
        }
        return Bitmap.createScaledBitmap(bitmap, desWidth.intValue(), desHeight.intValue(), false);
    }
}
