/*
 * Decides whether text fits in a given width and line count at a given size. isTextFullyVisible
 * lays the text out with StaticLayout after adding one extra character, then compares the line
 * count with maxLines. The offset variant first lengthens or shortens the text, and the SP variant
 * converts the size to pixels before delegating. willNotTextBeEllipsized instead measures one
 * line's glyph bounds with a Paint.
 */
package com.transsion.widgetslib.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * @desc: 字体自适应工具类
 **/
public class OSAutoAdjustUtil {

    /**
     * Uses the display metrics, so the user's font scale applies: 14sp at a scaled density of 3
     * gives 42px.
     */
    public static float getSpToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * 确定字体是否可见
     */
    public static boolean isTextFullyVisible(Context context, CharSequence text, float textSizePx,
                                             float spacingMult, int maxLines, int width) {
        boolean ret = false;
        // A zero or negative width, or a null context, always reports false; the context is not
        // otherwise used here.
        if (width <= 0 || context == null) {
            return ret;
        }

        TextPaint textpaint = new TextPaint();
        textpaint.setTextSize(textSizePx);
        // The value named spacingMult is applied as letter spacing, not as line spacing.
        textpaint.setLetterSpacing(spacingMult);
        // The extra "a" makes the check require room for one more character, so text that exactly
        // fills the last allowed line counts as not fitting.
        CharSequence textTemp = text != null ? text + "a" : null;
        // No extra line spacing and no font padding; only the resulting line count is read.
        StaticLayout layout = new StaticLayout(textTemp, textpaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0f, false);
        int lineCount = layout.getLineCount();
        if (lineCount <= maxLines) {
            ret = true;
        }
        return ret;
    }

    /**
     * 确定字体是否可见，偏移量
     */
    public static boolean isTextFullyVisibleOffset(Context context, CharSequence text, int textFrontAdjustCount, float textSizePx,
                                                   float letterSpacing, int maxLines, int width) {
        StringBuilder builder = new StringBuilder();

        // A positive count appends that many 'a' characters to the end, e.g. "ab" with 3 becomes
        // "abaaa".
        if (textFrontAdjustCount > 0) {
            while (textFrontAdjustCount > 0) {
                builder.append('a');
                textFrontAdjustCount--;
            }
        } else if (textFrontAdjustCount < 0) {
            // A negative count trims characters from the end; text must be non-null on this path.
            int substringCount = -textFrontAdjustCount;
            String stringTemp = text.toString();
            // At least one character is kept when there is one: "hello" with -2 gives "hel", with -9
            // gives "h".
            text = stringTemp.substring(0, text.length() > substringCount ? text.length() - substringCount : Math.min(1, text.length()));
        }

        text = builder.length() > 0 ? text + builder.toString() : text;

        return isTextFullyVisible(context, text, textSizePx, letterSpacing, maxLines, width);
    }

    /**
     * sp的字体是否可见
     */
    public static boolean isTextFullyVisibleSP(Context context, CharSequence text, float textSizeSp, float letterSpacing,
                                               int maxLines, int width) {
        // When Utils.isSecondHome is true, three times the sp value is used directly as pixels,
        // without display metrics.
        if (Utils.isSecondHome(context)) {
            return isTextFullyVisible(context, text, 3f * textSizeSp, letterSpacing, maxLines, width);
        }
        float textSizeRealPx = getSpToPx(context, textSizeSp);
        return isTextFullyVisible(context, text, textSizeRealPx, letterSpacing, maxLines, width);
    }


    /**
     * 字体是否可见
     */
    public static boolean willNotTextBeEllipsized(String text, float textSizeRealSp,
                                                  float spacingMult, Typeface typeface, int maxWidth) {
        boolean ret = false;
        // Null text reports false.
        if (text == null) {
            return ret;
        }
        android.graphics.Paint mPaint = new android.graphics.Paint();
        // Paint text size is in pixels, so the value is used as given.
        mPaint.setTextSize(textSizeRealSp);
        mPaint.setLetterSpacing(spacingMult);
        mPaint.setTypeface(typeface);

        Rect bond = new Rect();
        mPaint.getTextBounds(text, 0, text.length(),bond);
        // Only one line's glyph bounds are compared, with no wrapping; a width equal to maxWidth
        // counts as fitting.
        if(bond.width() <= maxWidth) {
            ret = true;
        }
        return ret;
    }
}
