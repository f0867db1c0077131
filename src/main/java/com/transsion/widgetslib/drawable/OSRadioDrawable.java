/*
 * Draws a circular radio mark whose look depends only on the checked state. onStateChange looks
 * for state_checked in the state set, stores the result and redraws, and draw then paints either a
 * filled disc with a white inner disc or a ring. Size, colours and stroke width are read once in
 * the constructor, while alpha and the colour filter are applied on each draw.
 */
package com.transsion.widgetslib.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

/**
 * A radio mark that follows its view's checked state: a ring when unchecked, a filled disc with a
 * white centre when checked.
 */
public class OSRadioDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private final int mCheckedColor;
    private final int mUncheckedColor;
    private final float mStrokeWidth;
    private boolean mChecked;
    private int mAlpha = 255;

    public static OSRadioDrawable getInstance(Context context) {
        return new OSRadioDrawable(context);
    }

    public OSRadioDrawable(Context context) {
        // Reported as both the intrinsic width and height. draw itself fits the circle to whatever
        // bounds are set.
        mSize = context.getResources().getDimensionPixelSize(R.dimen.os_ctm_checked_box_wh);
        mCheckedColor = Utils.getOsPlatformBasicColor(context);
        mUncheckedColor = context.getColor(R.color.os_uncheck_box_pic_border_color);
        // A 2dp stroke converted to pixels, for example 6 px at density 3.
        mStrokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view pass its state down; without it onStateChange would never
        // be called.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean checked = false;
        for (int s : state) {
            if (s == android.R.attr.state_checked) {
                checked = true;
                break;
            }
        }
        // Returns true only on a real change, which tells the caller that the drawable must be
        // redrawn.
        if (checked != mChecked) {
            mChecked = checked;
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        // The shorter side sets the size, so 40x30 bounds give a radius of 15, centred in the box.
        float radius = Math.min(b.width(), b.height()) / 2f;
        if (mChecked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCheckedColor);
            // setColor resets the paint's alpha, so the combined alpha is set after it. A colour
            // alpha of 255 and an mAlpha of 128 give 128.
            mPaint.setAlpha(Color.alpha(mCheckedColor) * mAlpha / 255);
            canvas.drawCircle(cx, cy, radius, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(mAlpha);
            // The inner disc is 40% of the radius, for example 6 for a radius of 15.
            canvas.drawCircle(cx, cy, radius * 0.4f, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mUncheckedColor);
            mPaint.setAlpha(Color.alpha(mUncheckedColor) * mAlpha / 255);
            // A stroke is centred on its path, so the radius is pulled in by half the stroke width
            // to keep the ring inside the bounds.
            canvas.drawCircle(cx, cy, radius - mStrokeWidth / 2, mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners of the bounds stay empty and the mark blends with alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
