/*
 * Finds the most frequent color of a wallpaper bitmap after heavy blurring, moves that color's
 * saturation and brightness toward a middle range, and exposes it as an ARGB int. Callers build an
 * instance with create, call extractDominantColor once, then read getDominantColor. The
 * constructor allocates the RenderScript blur resources and extractDominantColor releases them
 * after its blur passes. The blurred copy is center-cropped by PaletteBitmapUtils.cropCenter and
 * counted pixel by pixel into a histogram, and the winning color goes through adjustHsv before it
 * is stored.
 */
package com.transsion.magazineservice.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DominantColorExtractor {
    private final Context context;
    private final Bitmap bitmap;
    private final RenderScript renderScript;
    private final ScriptIntrinsicBlur blurScript;

    private int previousColor = -1;
    /**
     * Stays -1 until an extraction succeeds, so getDominantColor returns -1 when the bitmap was
     * null or extraction never ran; as an ARGB int, -1 is opaque white.
     */
    private int dominantColor = -1;

    /**
     * HSV of the raw winning color and of its adjusted copy, kept from the last extraction and
     * written to the log.
     */
    private float[] hsv;
    private float[] adjustedHsv;

    public DominantColorExtractor(Context context, Bitmap bitmap) {
        // Only the application context is kept, so the instance does not hold the caller's
        // activity or service context.
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        // One RenderScript context per instance, destroyed once extractDominantColor has blurred.
        this.renderScript = RenderScript.create(this.context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Adjusts a color's HSV in place and leaves the hue untouched. The saturation band (below
     * 0.05, 0.1, 0.2, 0.6, 0.7, or above) picks a row, and the brightness band (below 0.1, 0.2,
     * 0.4, 0.8, or above) picks the step, so dark colors get brighter and bright ones dimmer.
     * Example: s 0.3 and b 0.9 fall in the s<0.6 and b>=0.8 case, giving s 0.45 and b 0.8.
     */
    private void adjustHsv(float[] out) {
        float h = out[0];
        float s = out[1];
        float b = out[2];

        if (s < 0.05f) {
            s += 0f;
            if (b < 0.1f) {
                b += 0.2f;
            } else if (b < 0.2f) {
                b += 0.07f;
            } else if (b < 0.4f) {
                b += 0.06f;
            } else if (b < 0.8f) {
                b -= 0.07f;
            } else {
                b -= 0.15f;
            }
        } else if (s < 0.1f) {
            if (b < 0.1f) {
                s += 0.15f;
                b += 0.2f;
            } else if (b < 0.2f) {
                s += 0.1f;
                b += 0.06f;
            } else if (b < 0.4f) {
                s += 0.1f;
                b += 0.05f;
            } else if (b < 0.8f) {
                s += 0.07f;
                b -= 0.05f;
            } else {
                s += 0.08f;
                b -= 0.12f;
            }
        } else if (s < 0.2f) {
            if (b < 0.1f) {
                s += 0.2f;
                b += 0.2f;
            } else if (b < 0.2f) {
                s += 0.12f;
                b += 0.06f;
            } else if (b < 0.4f) {
                s += 0.1f;
                b += 0.05f;
            } else if (b < 0.8f) {
                s += 0.1f;
                b -= 0.05f;
            } else {
                s += 0.1f;
                b -= 0.1f;
            }
        } else if (s < 0.6f) {
            if (b < 0.1f) {
                s += 0.2f;
                b += 0.2f;
            } else if (b < 0.2f) {
                s += 0.2f;
                b += 0.07f;
            } else if (b < 0.4f) {
                s += 0.15f;
                b += 0.06f;
            } else if (b < 0.8f) {
                s += 0.15f;
                b -= 0.05f;
            } else {
                s += 0.15f;
                b -= 0.1f;
            }
        } else if (s < 0.7f) {
            if (b < 0.1f) {
                s += 0.15f;
                b += 0.2f;
            } else if (b < 0.2f) {
                s += 0.15f;
                b += 0.08f;
            } else if (b < 0.4f) {
                s += 0.1f;
                b += 0.06f;
            } else if (b < 0.8f) {
                s += 0.1f;
                b -= 0.05f;
            } else {
                s += 0.1f;
                b -= 0.1f;
            }
        } else {
            if (b < 0.1f) {
                s += 0.1f;
                b += 0.2f;
            } else if (b < 0.2f) {
                s += 0.1f;
                b += 0.1f;
            } else if (b < 0.4f) {
                s += 0.08f;
                b += 0.07f;
            } else if (b < 0.8f) {
                s += 0.05f;
                b -= 0.05f;
            } else {
                s += 0f;
                b -= 0.1f;
            }
        }

        out[0] = h;
        // Clamps both values to 0..1, because the steps can overshoot; for instance s 0.95 with b
        // below 0.1 becomes 1.05.
        out[1] = Math.max(Math.min(s, 1), 0f);
        out[2] = Math.max(Math.min(b, 1), 0f);
    }

    public static DominantColorExtractor create(Context context, Bitmap bitmap) {
        return new DominantColorExtractor(context, bitmap);
    }

    public DominantColorExtractor extractDominantColor(String tag) {
        if (bitmap == null) return this;
        // ARGB_8888 target for the blurred pixels, matching the four-byte U8_4 elements the blur
        // script was created for.
        Bitmap blurredBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Allocation inAllocation = Allocation.createFromBitmap(
                renderScript,
                bitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        Allocation outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
        // Seeding the output with the source lets each pass copy the previous result from
        // outAllocation into inAllocation, so four passes at radius 25, the intrinsic's maximum,
        // stack into one much stronger blur.
        outAllocation.copyFrom(bitmap);
        for (int i = 0; i < 4; i++) {
            inAllocation.copyFrom(outAllocation);
            blurScript.setInput(inAllocation);
            blurScript.setRadius(25);
            blurScript.forEach(outAllocation);
        }
        outAllocation.copyTo(blurredBitmap);
        inAllocation.destroy();
        outAllocation.destroy();
        blurScript.destroy();
        renderScript.destroy();
        Bitmap uncroppedBitmap = blurredBitmap;
        // The identity check below covers the case where cropCenter hands back the same object, so
        // no bitmap is recycled twice.
        blurredBitmap = PaletteBitmapUtils.cropCenter(blurredBitmap);

        int width = blurredBitmap.getWidth();
        int height = blurredBitmap.getHeight();

        int[][] pixels = new int[width][height];

        // Histogram from each exact ARGB int to the number of cropped pixels with that value.
        HashMap<Integer, Integer> map = new HashMap<>();
        for (int x = 0; x < width; x++) {
            for (int j = 0; j < height; j++) {
                pixels[x][j] = blurredBitmap.getPixel(x, j);
                Integer val = map.get(pixels[x][j]);
                map.put(pixels[x][j], val == null ? 1 : val + 1);
            }
        }
        if (uncroppedBitmap != blurredBitmap) uncroppedBitmap.recycle();
        blurredBitmap.recycle();

        int maxCount = 0;

        for (int count : map.values()) {
            maxCount = Math.max(maxCount, count);
        }

        // Every color that reaches the highest count is collected, so a tie is settled below
        // rather than by HashMap iteration order.
        ArrayList<Integer> sameNumKey = new ArrayList<>();
        for (int key : map.keySet()) {
            Integer num = map.get(key);
            if (num != null && num == maxCount) {
                sameNumKey.add(key);
            }
        }

        // Among tied colors the largest signed int wins; opaque colors have the top bit set and
        // are negative, so for example 0xFF202020 beats 0xFF101010.
        int maxColor = (int) Collections.max(sameNumKey);
        Collections.min(sameNumKey);

        hsv = new float[3];
        Color.colorToHSV(maxColor, hsv);

        adjustedHsv = new float[3];
        adjustedHsv[0] = hsv[0];
        adjustedHsv[1] = hsv[1];
        adjustedHsv[2] = hsv[2];
        adjustHsv(adjustedHsv);
        dominantColor = Color.HSVToColor(adjustedHsv);
        Log.d("MagazinePalette", "dominant hsb:" + hsv[0] + "," + hsv[1] + "," + hsv[2] + " to " + adjustedHsv[0] + "," + adjustedHsv[1] + "," + adjustedHsv[2]);
        Log.d("MagazinePalette", "dominant color:" + Integer.toHexString(maxColor) + " to " + Integer.toHexString(dominantColor));

        return this;
    }

    public int getDominantColor() {
        return dominantColor;
    }
}
