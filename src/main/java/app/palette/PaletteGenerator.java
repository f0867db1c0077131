/*
 * Finds one representative color of a bitmap and tones it. generate blurs the source on
 * RenderScript in four passes, frees RenderScript, and keeps a center block of about 8x8 pixels.
 * It then counts exact ARGB values and takes the most frequent one, breaking ties by the largest
 * int. That color goes to HSV, saturation and brightness are shifted by a table keyed on their
 * ranges and clamped, and the result is read back through getDominantColor. RenderScript objects
 * are made in the constructor and made again by generate if an earlier call released them.
 */
package app.palette;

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
import java.util.List;

public class PaletteGenerator {
    private ScriptIntrinsicBlur blur;
    private RenderScript renderScript;
    private final Bitmap sourceBitmap;
    private final Context appContext;
    private int dominantId = -1;
    /**
     * Stays -1 when generate returns early on a null bitmap or has not yet run.
     */
    private int dominantColor = -1;
    /**
     * hsv keeps the unadjusted color and adjustedHsv the toned one, and both appear in the log.
     */
    private float[] hsv;
    private float[] adjustedHsv;

    public PaletteGenerator(Context context, Bitmap srcBitmap) {
        appContext = context.getApplicationContext();
        sourceBitmap = srcBitmap;
        renderScript = RenderScript.create(appContext);
        // U8_4 means four 8-bit channels per pixel, matching the ARGB_8888 bitmaps used here.
        blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    public static PaletteGenerator create(Context context, Bitmap srcBitmap) {
        return new PaletteGenerator(context, srcBitmap);
    }

    public PaletteGenerator generate(String id) {
        // With no source, RenderScript is freed and dominantColor keeps its current value.
        if (sourceBitmap == null) {
            release();
            return this;
        }
        // After an earlier generate has released them, the objects are created again, so one
        // instance can run generate more than once.
        if (renderScript == null) {
            renderScript = RenderScript.create(appContext);
            blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }
        Bitmap bmp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation input = Allocation.createFromBitmap(renderScript, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // output shares input's type, so it can take the source pixels with copyFrom.
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        //copy source bitmap to blur input.
        output.copyFrom(sourceBitmap);
        // Copying output into input before each pass makes every pass blur the previous result
        // instead of the original.
        for (int i = 0; i < 4; i++) {
            //四次最大半径的模糊
            input.copyFrom(output);
            blur.setInput(input);
            blur.setRadius(25);
            blur.forEach(output);
        }

        output.copyTo(bmp);
        input.destroy();
        output.destroy();
        // RenderScript is freed before the pixel scan, so a later exception cannot leave it
        // allocated.
        release();

        // For a 25x36 blurred bitmap, the paddings are (25-8)/2=8 and (36-8)/2=14, which leaves a
        // 9x8 block.
        Bitmap palR = PaletteUtils.cropCenter(bmp);
        int w = palR.getWidth();
        int h = palR.getHeight();

        int[][] colorMap = new int[w][h];
        HashMap<Integer, Integer> colorCount = new HashMap<Integer, Integer>();

        // Pixels are counted by exact ARGB int, so colors that differ by one channel step count as
        // different colors.
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                colorMap[i][j] = palR.getPixel(i, j);
                Integer count = colorCount.get(colorMap[i][j]);
                colorCount.put(colorMap[i][j], count == null ? 1 : count + 1);
            }
        }

        int nMaxColorSize = 0;

        for (Integer count : colorCount.values()) {
            nMaxColorSize = Math.max(nMaxColorSize, count);
        }

        List<Integer> maxColorList = new ArrayList<>();

        // Every color that reaches the highest count is kept, so ties are all collected.
        for (Integer colorInteger : colorCount.keySet()) {
            int color = colorInteger.intValue();
            Integer count = colorCount.get(color);
            if (count != null && count == nMaxColorSize) {
                maxColorList.add(color);
            }
        }

        // Collections.max needs a non-empty list, which holds whenever the cropped block has at
        // least one pixel. Ties go to the largest signed int value.
        int dominant = Collections.max(maxColorList);
        Collections.min(maxColorList);
        hsv = new float[3];
        // Hue ranges from 0 to 360, and saturation and value from 0 to 1.
        Color.colorToHSV(dominant, hsv);
        // The copy leaves hsv untouched for the log line after adjustHsv changes its argument in
        // place.
        adjustedHsv = new float[3];
        adjustedHsv[0] = hsv[0];
        adjustedHsv[1] = hsv[1];
        adjustedHsv[2] = hsv[2];

        adjustHsv(adjustedHsv);

        dominantColor = Color.HSVToColor(adjustedHsv);

        Log.d("MagazinePalette", "dominant hsb:" + hsv[0] + "," + hsv[1] + "," + hsv[2] + " to "
                + adjustedHsv[0] + "," + adjustedHsv[1] + "," + adjustedHsv[2]);
        Log.d("MagazinePalette","dominant color:"+Integer.toHexString(dominant) +" to "
                + Integer.toHexString(dominantColor));
        return this;
    }

    public int getDominantColor() {
        return dominantColor;
    }

    private void release() {
        // The null check makes a second call do nothing, and nulling both fields is what generate
        // tests to rebuild them.
        if (renderScript != null) {
            blur.destroy();
            renderScript.destroy();
            blur = null;
            renderScript = null;
        }
    }

    //按饱和度和亮度分段调整，结果限制在0到1之间
    private void adjustHsv(float[] hsv) {
        float h, s, b;
        h = hsv[0];
        s = hsv[1];
        b = hsv[2];
        // Below 0.05 saturation, only brightness changes. For example, s 0.02 and b 0.9 give b
        // 0.75.
        if (s < 0.05f) {
            s += 0f;
            if (b < 0.1f) {
                b += 0.2f;
            } else if (b < 0.2f) {
                b += 0.07f;
            } else if (b < 0.4f) {
                b += 0.06f;
            } else if (b < 0.8f) {
                b += -0.07f;
            } else {
                b += -0.15f;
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
                b += -0.05f;
            } else {
                s += 0.08f;
                b += -0.12f;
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
                b += -0.05f;
            } else {
                s += 0.1f;
                b += -0.1f;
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
                b += -0.05f;
            } else {
                s += 0.15f;
                b += -0.1f;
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
                b += -0.05f;
            } else {
                s += 0.1f;
                b += -0.1f;
            }
        } else {
            // Saturation from 0.7 up. For example, s 0.95 and b 0.05 give s 1.05, clamped to 1
            // below, and b 0.25.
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
                b += -0.05f;
            } else {
                s += 0.0f;
                b += -0.1f;
            }
        }
        // Hue is never changed, only saturation and brightness.
        hsv[0] = h;
        hsv[1] = Math.max(Math.min(s, 1f), 0f);
        hsv[2] = Math.max(Math.min(b, 1f), 0f);
    }
}
