/*
 * Prepares a bitmap for PaletteGenerator and runs it. generate checks that the bitmap exists and
 * is not recycled. generateInternal then scales and center-crops it to the screen's portrait
 * shape, keeps its bottom third, and scales that so its shorter side is about 25 pixels before
 * handing it to a new PaletteGenerator. Screen size is read once through WindowManager real
 * metrics and cached in static fields. Exceptions are logged and give a null result.
 */
package app.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.log.DebugLog;

public abstract class PaletteUtils {

    /**
     * 0 means not read yet. Either getter fills both fields together.
     */
    private static int screenWidth;
    private static int screenHeight;


    public static Bitmap createScreenBitmap(Context context,Bitmap srcBitmap){
        int desHeight = getScreenHeight(context);
        int desWidth = getScreenWidth(context);
        // Taking max and min makes the target portrait whatever the current orientation.
        int maxDesSize = Math.max(desHeight,desWidth);
        int minDesSize = Math.min(desHeight,desWidth);
        DebugLog.debug("PaletteAlgorithm","createScreenBitmap w:"+minDesSize+" h:"+maxDesSize);
        // A screen size read as zero makes generateInternal return null.
        if(maxDesSize == 0||minDesSize==0){
            return null;
        }
        int bitmapHeight = srcBitmap.getHeight();
        int bitmapWidth = srcBitmap.getWidth();
        DebugLog.debug("PaletteAlgorithm","createScreenBitmap bitmapW:"+bitmapWidth+" bitmapH:"+bitmapHeight);
        // Dividing by the smaller ratio makes the scaled bitmap cover the target on both sides.
        // For a 1080x2400 screen and a 2160x3600 bitmap, the factor is min(1.5, 2.0)=1.5, giving
        // 1440x2400, which is then cropped to 1080x2400.
        float factor = Math.min(1f*bitmapHeight/maxDesSize,1f*bitmapWidth/minDesSize);//缩小系数
        DebugLog.debug("PaletteAlgorithm","createScreenBitmap factor:"+factor);
        // A source of exactly the screen size is returned unchanged, with no crop.
        if(factor!=1||bitmapWidth!=minDesSize||bitmapHeight!=maxDesSize){
            float desH = bitmapHeight/factor;
            float desW = bitmapWidth/factor;
            Bitmap orgBitmap = Bitmap.createScaledBitmap(srcBitmap,(int) desW,(int) desH,false);
            // The offset is half the excess, clamped at 0 when integer truncation leaves a side
            // short. An odd excess keeps one extra pixel, so 361 gives an offset of 180 and a
            // width of 1081.
            int offsetW = Math.max((orgBitmap.getWidth()- minDesSize)/2,0);
            int offsetH = Math.max((orgBitmap.getHeight()- maxDesSize)/2,0);
            DebugLog.debug("PaletteAlgorithm","createScreenBitmap w:"+minDesSize+" h:"+maxDesSize
                    + " bitmapW:"+bitmapWidth+" bitmapH:"+bitmapHeight + " desW:"+desW+" desH:"+desH + " offsetW:"+offsetW+" offsetH:"+offsetH);
            return Bitmap.createBitmap(orgBitmap, offsetW,offsetH ,orgBitmap.getWidth()-2*offsetW,orgBitmap.getHeight()-2*offsetH );
        }
        else{
            return srcBitmap;
        }
    }


    public static Bitmap cropBottomThird(Bitmap srcBitmap) {
        Rect rect = new Rect();
        // Integer division gives the top row. A height of 2400 keeps rows 1600 to 2399, which is
        // 800 rows.
        int nTopHalf = srcBitmap.getHeight()*2 / 3;
        rect.top = nTopHalf;
        rect.bottom = srcBitmap.getHeight();
        rect.left = 0;
        rect.right = srcBitmap.getWidth();
        DebugLog.debug("PaletteAlgorithm","cropBitmapForPalette rect:"+rect);
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap, rect.left, rect.top,
                rect.width(), rect.height());
        return bitmap;
    }

    /**
     * 只保留中心约8x8像素的区域
     */
    public static Bitmap cropCenter(Bitmap srcBitmap) {
        Rect rect = new Rect();
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        int crop = 4;
        // The kept width is 8 for an even w and 9 for an odd one, or the whole width when w is
        // under 8. The height works the same way.
        int paddingW = Math.max((w-2 *crop)/2,0);
        int paddingH = Math.max((h-2 *crop)/2,0);
        rect.top = paddingH;
        rect.bottom = h-paddingH;
        rect.left = paddingW;
        rect.right = w-paddingW;
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap, paddingW, paddingH,
                rect.width(), rect.height());
        return bitmap;
    }


    public static PaletteGenerator generate(Context context, Bitmap srcBitmap) {

        DebugLog.debug("PaletteAlgorithm","generate:"+srcBitmap);
        PaletteGenerator paletteGenerator = null;
        // A null or recycled bitmap returns null without any work.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            try {
                paletteGenerator = generateInternal(context,srcBitmap,"");
            }
            catch (Throwable cause) {
                DebugLog.error("PaletteAlgorithm","generate error:"+cause.getMessage());
            }
        }
        return paletteGenerator;
    }

    private static PaletteGenerator generateInternal(Context context,Bitmap srcBitmap,String id) {
        DebugLog.debug("PaletteAlgorithm","generate:"+srcBitmap);
        PaletteGenerator paletteGenerator = null;
        if (srcBitmap == null){
            return null;
        }
        try {
            Bitmap dominantBmp = null;
            // For a zero-sized bitmap, dominantBmp stays null, so generate returns early and the
            // color stays -1.
            if(srcBitmap.getWidth()!=0 && srcBitmap.getHeight()!=0){
                //只用下1/3计算颜色
                Bitmap screenBitmap = createScreenBitmap(context,srcBitmap);
                if(screenBitmap == null){
                    return null;
                }
                Bitmap domBase = cropBottomThird(screenBitmap);
                dominantBmp = scaleForPalette(domBase);
            }
            paletteGenerator = PaletteGenerator.create(context,dominantBmp).generate(id);
            return paletteGenerator;
        }
        catch (Throwable cause) {
            DebugLog.error("PaletteAlgorithm","generate error:"+cause.getMessage());
        }
        return paletteGenerator;
    }

    public static int getScreenHeight(Context pContext){
        // getRealMetrics includes system bars, so these are full display pixels.
        if(screenHeight==0){
            WindowManager wm = (WindowManager)pContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metric);
            screenWidth = metric.widthPixels ; // 屏幕宽度（像素）
            screenHeight = metric.heightPixels ; // 屏幕高度（像素）
        }
        return screenHeight;
    }
    public static int getScreenWidth(Context pContext){
        if(screenWidth==0){
            WindowManager wm = (WindowManager)pContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metric);
            screenWidth = metric.widthPixels ; // 屏幕宽度（像素）
            screenHeight = metric.heightPixels ; // 屏幕高度（像素）
        }
        return screenWidth;
    }

    public static Bitmap scaleForPalette(Bitmap srcBitmap) {
        float orgFullWidth = srcBitmap.getWidth();
        float orgFullHeight = srcBitmap.getHeight();
        // The width is first made 25. For 1080x800, that gives 25x18.5, so the height is made 25
        // instead: the factor is 32, giving 33x25 after truncation.
        float factor = 1f*orgFullWidth*1f/25;//缩小系数
        float fullWidth = orgFullWidth/factor;
        float fullHeight = orgFullHeight/factor;
        if(fullHeight<25){
            factor = 1f*orgFullHeight*1f/25;
            fullWidth = orgFullWidth/factor;
            fullHeight = orgFullHeight/factor;
        }
        return Bitmap.createScaledBitmap(srcBitmap,(int)fullWidth,(int)fullHeight,false);
    }


}
