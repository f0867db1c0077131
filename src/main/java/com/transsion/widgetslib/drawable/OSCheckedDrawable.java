/*
 * Draws an animated checkbox: a tinted unchecked frame bitmap, a checked fill that grows from the
 * center, and a tick stroke, all centered in the bounds. The constructor loads the frame, fill and
 * shadow bitmaps and builds the tick geometry, then setChecked fixes a resting state. start takes
 * another instance's current offsets, radius and run fraction as starting values, and
 * setAnimParams loads keyframes into the shared ValueAnimator. Each frame then writes scale,
 * offset and radius fields that draw reads. stop cancels and snaps back to the resting state of
 * mChecked, while colors and alpha set through the setters apply on the next draw.
 */
package com.transsion.widgetslib.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.ImageUtils;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.view.OSCheckBox;

import app.log.DebugLog;

public class OSCheckedDrawable extends Drawable implements ReversibleDrawable {
    /**
     * Extra canvas scale applied in draw, on top of the centering translate, when
     * Utils.isSecondHome returned true at construction.
     */
    public static final float SMALL_RATIO = 1.222083333333f;
    /**
     * Inset (3dp) between the frame rect and the unchecked fill rect; makeSrc also shrinks its
     * mask by 2.2 times this value.
     */
    private final float mPadding;
    /**
     * Corner radius (4.3dp) shared by the unchecked fill and by the mask punched out of the shadow
     * bitmap.
     */
    private final float mPaddingRadius;
    private Context mContext;
    /**
     * Source bitmaps loaded in setBitmap, plus alpha-only copies that draw creates lazily and
     * cleanUp recycles and nulls.
     */
    private Bitmap mNormalBitmap, mCheckedBg, mExtractAlphaNormalBitmap, mExtractAlphaCheckedBg;
    private final int mAlpha = 255;
    /**
     * Current state written by setChecked and the animation update listener and read by draw;
     * another instance copies left, top, alpha and radius as its starting values.
     */
    private int mCurrentLeft, mCurrentTop, mCurrentAlpha, mTickColor;
    private float mCurrentRadius, mTickLength, mCurrentScale, mCurrentFrameScale, mPathPointStartLength;
    private final float[] mPointStart = new float[2];
    private final float[] mTanPointStart = new float[2];
    private final float[] mPointEnd = new float[2];
    private final float[] mTanPointEnd = new float[2];
    private boolean mChecked, mIsSmallScreen, mIsShowBorderShadow;
    /**
     * Tick geometry in pixels around the origin; mDeltaTickLength is trimmed from both ends of the
     * full tick path before it is stroked.
     */
    private float mPointTickBottomX, mPointTickBottomY, mDeltaPathPointStartLength, mDeltaTickLength;
    /**
     * Fraction of the last run that completed, 1 at rest; when another instance starts from this
     * one it scales the new duration, so a run cut at 0.4 makes a 120 ms run.
     */
    private float mExecFraction = 1f;
    private final RectF mRectF = new RectF();
    private final RectF mRectFrame = new RectF();
    /**
     * -1 means setAlpha was never called; otherwise draw scales each stored alpha by this value
     * over 255.
     */
    private int mDrawableAlpha = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Unchecked fill color defaults to fully transparent; its alpha is kept separately so the
     * two-argument setter can override the color's own alpha channel.
     */
    @ColorInt
    private int mUncheckedFillColor = 0x00000000, mUncheckedFillAlpha = Color.alpha(mUncheckedFillColor);
    private final Paint mPaintTick;
    /**
     * A single animator reused by every start; setAnimParams replaces its values and attaches
     * fresh listeners that remove themselves when it ends.
     */
    private final ValueAnimator mValueAnimator;
    private final Path mPathBorder;
    private final Path mPathTick;
    /**
     * The first measure covers the whole three-point tick, the second only its first 3.83dp.
     */
    private final PathMeasure mMeasurePathFullTick;
    private final PathMeasure mMeasurePathPointStart;
    private float mRadius;
    /**
     * Border color used to tint the unchecked bitmap; the alpha is applied after the color, so it
     * wins over the color's alpha channel.
     */
    @ColorInt
    private int mUncheckedBorderColor, mUncheckedBorderAlpha;
    @ColorInt
    private int mCheckedFillColor;
    private Bitmap mBitmapShader;
    private static final String PVH_BORDER_SCALE = "pvh_border_scale";
    private static final String PVH_FRAME_SCALE = "pvh_frame_scale";
    private static final float DELTA_FLOAT = 0.0000001f;
    /**
     * Animation fraction at which both keyframe sets reach their 1.2 overshoot, or at which the
     * border scale stops holding at 0.
     */
    private static final float FRAMES_TICK_RATIO_MAX = 0.333f;

    public OSCheckedDrawable(Context context) {
        this(context, false);
    }

    public OSCheckedDrawable(Context context, boolean isChecked) {
        mContext = context;
        // Read once; changing the display later does not update the small-screen scaling.
        mIsSmallScreen = Utils.isSecondHome(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mPaintTick = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintTick.setStyle(Paint.Style.STROKE);
        mPaintTick.setStrokeCap(Paint.Cap.ROUND);
        mPaintTick.setStrokeJoin(Paint.Join.ROUND);
        // Round caps and joins with a 2dp stroke, white unless setTickColor changes it.
        mPaintTick.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        mPaintTick.setColor(mTickColor = Color.WHITE);
        mValueAnimator = ValueAnimator.ofFloat();
        mPathBorder = new Path();
        mPathTick = new Path();
        mMeasurePathFullTick = new PathMeasure();
        Path pathStart = new Path();
        mMeasurePathPointStart = new PathMeasure();
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        // Resting corner radius of the unchecked border path, equal to the 4dp line width.
        mRadius = lineWidth;
        mUncheckedBorderAlpha = Color.alpha(
                mUncheckedBorderColor = context.getColor(R.color.os_fill_quaternary_color));
        mCheckedFillColor = Utils.getOsPlatformBasicColor(context);
        mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        mPaddingRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.3f, dm);
        // Must run before setChecked and before any size is used, because the intrinsic size comes
        // from the unchecked bitmap it loads.
        setBitmap();
        Path path = new Path();
        // Tick runs from (-6, -2.33)dp down to the bottom point (-1, 2.67)dp and up to (5.67,
        // -4.67)dp, all relative to the drawable center.
        float pointTickStartX = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        float pointTickStartY = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.33f, dm);
        path.moveTo(pointTickStartX, pointTickStartY);
        mPointTickBottomX = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        mPointTickBottomY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.67f, dm);
        path.lineTo(mPointTickBottomX, mPointTickBottomY);
        float pointTickEndX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.67f, dm);
        float pointTickEndY = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.67f, dm);
        path.lineTo(pointTickEndX, pointTickEndY);
        mMeasurePathFullTick.setPath(path, false);
        mDeltaTickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.33f, dm);
        pathStart.reset();
        // The start measure spans 2.33 + 1.5 = 3.83dp from the tick's first point; the tick
        // shortening itself uses 2.33dp from each end.
        mMeasurePathFullTick.getSegment(0,
                mDeltaTickLength + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, dm), pathStart,
                true);
        mDeltaPathPointStartLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        mMeasurePathPointStart.setPath(pathStart, false);
        // Sets the resting fields without animating; start must be called to animate a state
        // change.
        setChecked(isChecked);
    }

    public static OSCheckedDrawable getInstance(Context context, boolean isChecked) {
        return new OSCheckedDrawable(context, isChecked);
    }

    /**
     * Uses the other drawable's current state as this one's starting point, so a state switch
     * continues from where the other was drawn.
     */
    private void setAnimParams(OSCheckedDrawable objectReversible) {
        setAnimParams(objectReversible.mCurrentLeft, objectReversible.mCurrentTop, objectReversible.mCurrentAlpha,
                objectReversible.mCurrentRadius, objectReversible.mTickLength, objectReversible.mPathPointStartLength,
                objectReversible.mExecFraction);
    }

    public void setPictureMode(boolean isDarkMode) {
        setPictureMode(isDarkMode, true);
    }


    public void setUncheckedBorderColor(@ColorInt int color) {
        mUncheckedBorderColor = color;
        mUncheckedBorderAlpha = Color.alpha(color);
    }

    public void setUncheckedFillColor(@ColorInt int color) {
        mUncheckedFillColor = color;
        mUncheckedFillAlpha = Color.alpha(color);
    }


    public static OSCheckedDrawable getInstance(Context context) {
        return getInstance(context, false);
    }

    /**
     * Builds keyframes toward the resting state of mChecked from the given starting values; it
     * only configures the animator and the caller starts it.
     */
    private void setAnimParams(int lastLeft, int lastTop, int lastAlpha, float lastRadius, float lastTickLength,
                               float lastStartLength, float execFraction) {
        Rect bounds = getBounds();
        // mRectF is a shared scratch rect; draw overwrites it on every frame, so this value only
        // serves the center and corner computed here.
        mRectF.set(-bounds.width() / 2f, -bounds.height() / 2f, bounds.width() / 2f, bounds.height() / 2f);
        // The centered rect makes the center 0, so for a checked target the deltas simply cancel
        // the starting offsets.
        int endLeft = (int) mRectF.centerX();
        int endTop = (int) mRectF.centerY();
        DebugLog.debug(OSCheckBox.TAG, "startAnim, centerX: " + endLeft + ", centerY: " + endTop + ", mRectF: "
                + mRectF.toShortString() + ", mChecked: " + mChecked + ", execFraction: " + execFraction
                + ", this:" + this);
        DebugLog.debug(OSCheckBox.TAG,
                "startAnim, tickLength: " + lastTickLength + ", startLength: " + lastStartLength);
        int deltaLeft, deltaTop;
        float deltaRadius;

        // Checked: the fill scale holds at 0 for the first third, then grows to 1, while the frame
        // pops to 1.2 and settles back to 1.
        if (mChecked) {
            deltaLeft = endLeft - lastLeft;
            deltaTop = endTop - lastTop;
            deltaRadius = -lastRadius;
            mValueAnimator.setValues(PropertyValuesHolder.ofKeyframe(PVH_BORDER_SCALE,
                            Keyframe.ofFloat(0, 0), Keyframe.ofFloat(FRAMES_TICK_RATIO_MAX, 0), Keyframe.ofFloat(1, 1)),
                    PropertyValuesHolder.ofKeyframe(PVH_FRAME_SCALE, Keyframe.ofFloat(0, 1),
                            Keyframe.ofFloat(FRAMES_TICK_RATIO_MAX, 1.2f), Keyframe.ofFloat(1, 1)));
        } else {
            // Unchecked: offsets move toward the top-left corner and the radius toward mRadius,
            // while the fill swells to 1.2 before shrinking to 0.
            deltaLeft = (int) (mRectF.left - lastLeft);
            deltaTop = (int) (mRectF.top - lastTop);
            deltaRadius = mRadius - lastRadius;

            mValueAnimator.setValues(
                    PropertyValuesHolder.ofKeyframe(PVH_BORDER_SCALE, Keyframe.ofFloat(0, 1),
                            Keyframe.ofFloat(FRAMES_TICK_RATIO_MAX, 1.2f), Keyframe.ofFloat(1, 0)),
                    PropertyValuesHolder.ofKeyframe(PVH_FRAME_SCALE, Keyframe.ofFloat(0, 1),
                            Keyframe.ofFloat(FRAMES_TICK_RATIO_MAX, 1.2f), Keyframe.ofFloat(1, 1)));
        }

        // A full previous run gives 300 ms; a run interrupted at half gives 150 ms.
        mValueAnimator.setDuration((long) (execFraction * 300));
        int finalDeltaLeft = deltaLeft;
        int finalDeltaTop = deltaTop;
        float finalDeltaRadius = deltaRadius;
        // The deltas are copied to effectively final locals so the lambda can capture them.
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> {
            mExecFraction = animation.getAnimatedFraction();

            Object objBorder = animation.getAnimatedValue(PVH_BORDER_SCALE);
            Object objFrame = animation.getAnimatedValue(PVH_FRAME_SCALE);

            if (objBorder instanceof Float) {
                float fvBorder = (float) objBorder;
                // Example: starting left -24 toward 0 with border scale 0.5 gives -24 + 24 * 0.5 =
                // -12.
                mCurrentLeft = (int) (lastLeft + finalDeltaLeft * fvBorder);
                mCurrentTop = (int) (lastTop + finalDeltaTop * fvBorder);
                mCurrentAlpha = 255;
                // The radius is truncated to a whole pixel on each frame.
                mCurrentRadius = (int) (lastRadius + finalDeltaRadius * fvBorder);
                mCurrentScale = fvBorder;
            }

            if (objFrame instanceof Float) {
                float fvFrame = (float) objFrame;
                mCurrentFrameScale = fvFrame;
            }

            mPathTick.reset();
            // The tick is rebuilt at its full trimmed length on every frame; its growth comes only
            // from the canvas scale that draw applies with mCurrentScale.
            mMeasurePathFullTick.getSegment(mDeltaTickLength,
                    mMeasurePathFullTick.getLength()
                            - mDeltaTickLength,
                    mPathTick, true);

            // An empty border path makes the DIFFERENCE clip in draw remove nothing, so the
            // checked fill is unclipped while the animation runs.
            mPathBorder.reset();
            invalidateSelf();
        };
        mValueAnimator.addUpdateListener(animatorUpdateListener);
        mValueAnimator.setInterpolator(new FastOutSlowInInterpolator());
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // cancel also ends the animator, so both listeners are dropped before start
                // attaches new ones and they never pile up.
                mValueAnimator.removeUpdateListener(animatorUpdateListener);
                mValueAnimator.removeListener(this);
                DebugLog.debug(OSCheckBox.TAG, "onAnimationEnd, mTickLength: " + mTickLength
                                + ", mPosEnd x: " + mPointEnd[0] + ", y: " + mPointEnd[1]
                                + ", mTan x: " + mTanPointEnd[0]+ ", y: " + mTanPointEnd[1]
                                + ", mExecFraction: " + mExecFraction
                                + ", object: " + OSCheckedDrawable.this
                );
                DebugLog.debug(OSCheckBox.TAG,
                        "onAnimationEnd, mStartLength: " + mPathPointStartLength
                                + ", mPosStart x: " + mPointStart[0] + ", y: " + mPointStart[1]
                                + ", mTan x: " + mTanPointStart[0] + ", y: " + mTanPointStart[1]
                                + ", mTickLength: " + mTickLength + ", mStartLength: " + mPathPointStartLength
                );
            }
        });
    }

    /**
     * Default pictures get a white border and 30% black fill in dark mode; other pictures get a
     * 50% gray fill through the explicit alpha of 128. Light mode leaves the fill transparent.
     */
    public void setPictureMode(boolean isDarkMode, boolean isDefaultPicture) {
        if (isDefaultPicture) {
            if (isDarkMode) {
                setUncheckedBorderColor(mContext.getColor(R.color.os_color_white100));
                setUncheckedFillColor(mContext.getColor(R.color.os_color_black30));
            } else {
                setUncheckedBorderColor(Utils.getAttrColor(mContext, R.attr.os_fill_base, R.color.os_fill_base_hios));
                setUncheckedFillColor(0);
            }
        } else {
            if (isDarkMode) {
                setUncheckedBorderColor(mContext.getColor(R.color.os_uncheck_box_pic_border_color));
                setUncheckedFillColor(mContext.getColor(R.color.os_color_gray80), 128);
            } else {
                setUncheckedBorderColor(Utils.getAttrColor(mContext, R.attr.os_fill_weaker, R.color.os_fill_weaker_hios));
                setUncheckedFillColor(0);
            }
        }
        invalidateSelf();
    }

    public static OSCheckedDrawable getInstance(Context context, boolean isChecked, boolean isDefaultPicture) {
        return new OSCheckedDrawable(context, isChecked, isDefaultPicture);
    }

    /**
     * Unlike the one-argument form, the alpha is taken as given and not read from the color.
     */
    public void setUncheckedBorderColor(@ColorInt int color, @ColorInt int alpha) {
        this.mUncheckedBorderColor = color;
        this.mUncheckedBorderAlpha = alpha;
    }

    public void setUncheckedFillColor(@ColorInt int color, @ColorInt int alpha) {
        this.mUncheckedFillColor = color;
        this.mUncheckedFillAlpha = alpha;
    }


    public static OSCheckedDrawable getInstance(Context context, boolean isChecked, boolean isDefaultPicture,
                                                boolean isDarkMode) {
        return new OSCheckedDrawable(context, isChecked, isDefaultPicture, isDarkMode);
    }

    /**
     * The light-mode picture colors replace the border and fill colors set by the base
     * constructor.
     */
    public OSCheckedDrawable(Context context, boolean isChecked, boolean isDefaultPicture) {
        this(context, isChecked);
        setPictureMode(false, isDefaultPicture);
    }

    public OSCheckedDrawable(Context context, boolean isChecked, boolean isDefaultPicture, boolean isDarkMode) {
        this(context, isChecked);
        setPictureMode(isDarkMode, isDefaultPicture);
    }


    //create the rounded-rect mask bitmap
    private Bitmap makeSrc() {
        // Example: a 48px bitmap with 9px padding gives 48 - 19.8 = 28.2, truncated to 28px.
        int width = (int) (getIntrinsicWidth() - mPadding * 2.2f);
        int height = (int) (getIntrinsicHeight() - mPadding * 2.2f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The resulting white rounded rect serves only as an alpha mask for the punch-out in
        // setBitmap.
        canvas.drawRoundRect(0, 0, width, height, mPaddingRadius, mPaddingRadius, paint);
        return bitmap;
    }

    private void setBitmap() {
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.os_checked_drawable_unchecked);
        // With no unchecked drawable the bitmaps stay null, draw returns without painting, and the
        // intrinsic size falls back to the dimension resource.
        if (drawable == null) {
            return;
        }
        mNormalBitmap = ImageUtils.drawable2Bitmap(drawable);
        mCheckedBg =
                ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(mContext, R.drawable.os_checkbox_checked_bg));

        Bitmap shadow =
                ImageUtils.drawable2Bitmap(
                        ContextCompat.getDrawable(mContext, R.drawable.os_checked_drawable_shadow));
        //SRC
        Bitmap src = makeSrc();
        //create result bitmap
        mBitmapShader = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmapShader);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shadow is drawn first, then DST_OUT removes it wherever the centered mask is opaque,
        // leaving only the halo outside the box.
        canvas.drawBitmap(shadow, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));//相减
        canvas.drawBitmap(src, (mBitmapShader.getWidth() - src.getWidth()) / 2f,
                (mBitmapShader.getHeight() - src.getHeight()) / 2f, paint);
        paint.setXfermode(null);
        // The mask is freed at once; only the composited shadow is kept.
        src.recycle();
    }

    private void setChecked(boolean checked) {
        mChecked = checked;
        // Unchecked rests at the top-left corner with scale and alpha 0; checked rests at the
        // center with scale 1 and alpha 255.
        mCurrentLeft = checked ? 0 : -getIntrinsicWidth() / 2;
        mCurrentTop = checked ? 0 : -getIntrinsicHeight() / 2;
        mCurrentAlpha = checked ? 255 : 0;
        mCurrentScale = checked ? 1 : 0;
        mCurrentFrameScale = 1;
        mCurrentRadius = checked ? 0 : mRadius;

        mPathBorder.reset();
        // Only the unchecked state keeps a border path, clipped out of the checked fill in draw;
        // the checked state leaves it empty.
        if (!checked) {
            mPathBorder.addRoundRect(mCurrentLeft, mCurrentTop, mCurrentLeft + getIntrinsicWidth(),
                    mCurrentTop + getIntrinsicHeight(), mCurrentRadius, mCurrentRadius, Path.Direction.CCW);
        }
        // Example: for a tick path of length L, the tick is stroked from 2.33dp to L - 2.33dp.
        mTickLength = checked ? mMeasurePathFullTick.getLength() - mDeltaTickLength : 0;
        mPathTick.reset();
        if (checked) {
            mMeasurePathFullTick.getSegment(mDeltaTickLength, mTickLength, mPathTick, true);
        }
        mPathPointStartLength = checked ?
                mMeasurePathPointStart.getLength() - mDeltaPathPointStartLength :
                0f;
    }

    /**
     * Only the alpha copies are released; draw recreates them lazily on the next call, so calling
     * this before a draw is harmless.
     */
    public void cleanUp() {
        if (mExtractAlphaNormalBitmap != null && !mExtractAlphaNormalBitmap.isRecycled()) {
            mExtractAlphaNormalBitmap.recycle();
            mExtractAlphaNormalBitmap = null;
        }
        if (mExtractAlphaCheckedBg != null && !mExtractAlphaCheckedBg.isRecycled()) {
            mExtractAlphaCheckedBg.recycle();
            mExtractAlphaCheckedBg = null;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Nothing is drawn until all source bitmaps exist and the bounds have an area.
        if (mNormalBitmap == null || mCheckedBg == null || bounds.isEmpty()) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(bounds.centerX(), bounds.centerY());
        if (mIsSmallScreen) {
            canvas.scale(SMALL_RATIO, SMALL_RATIO);
        }

        // The frame rect follows the overshoot scale and the checked fill rect follows the border
        // scale, both centered on the origin after the translate.
        mRectFrame.set(-bounds.width() / 2f * mCurrentFrameScale, -bounds.height() / 2f * mCurrentFrameScale,
                bounds.width() / 2f * mCurrentFrameScale, bounds.height() / 2f * mCurrentFrameScale);
        mRectF.set(-bounds.width() / 2f * mCurrentScale, -bounds.height() / 2f * mCurrentScale,
                bounds.width() / 2f * mCurrentScale, bounds.height() / 2f * mCurrentScale);
        if (mIsShowBorderShadow) {
            canvas.drawBitmap(mBitmapShader, null, mRectFrame, null);
        }
        mPaint.setColor(mUncheckedFillColor);
        // Example: a fill alpha of 128 with a drawable alpha of 128 gives 128 * 128 / 255 = 64
        // after integer division.
        mPaint.setAlpha(mDrawableAlpha != -1 ? mUncheckedFillAlpha * mDrawableAlpha / 255 : mUncheckedFillAlpha);
        canvas.drawRoundRect(mRectFrame.left + mPadding, mRectFrame.top + mPadding, mRectFrame.right - mPadding,
                mRectFrame.bottom - mPadding, mPaddingRadius, mPaddingRadius, mPaint);
        mPaint.setColor(mUncheckedBorderColor);
        mPaint.setAlpha(mDrawableAlpha != -1 ? mUncheckedBorderAlpha * mDrawableAlpha / 255 : mUncheckedBorderAlpha);
        if (mExtractAlphaNormalBitmap == null) {
            // extractAlpha keeps only the shape, so the paint color tints the unchecked frame.
            mExtractAlphaNormalBitmap = mNormalBitmap.extractAlpha();
        }
        canvas.drawBitmap(mExtractAlphaNormalBitmap, null, mRectFrame, mPaint);
        // The layer fades the checked fill by mCurrentAlpha, which is 0 in the unchecked resting
        // state and hides it.
        int layerId = canvas.saveLayerAlpha(mRectF, mCurrentAlpha, Canvas.ALL_SAVE_FLAG);
        canvas.clipPath(mPathBorder, Region.Op.DIFFERENCE);
        mPaint.setColor(mCheckedFillColor);
        // Checked fill and tick ignore the color's own alpha and use 255 or the drawable alpha.
        mPaint.setAlpha(mDrawableAlpha == -1 ? mAlpha : mDrawableAlpha);
        if (mExtractAlphaCheckedBg == null) {
            mExtractAlphaCheckedBg = mCheckedBg.extractAlpha();
        }
        canvas.drawBitmap(mExtractAlphaCheckedBg, null, mRectF, mPaint);
        canvas.restoreToCount(layerId);

        // Scaling after the layer is restored grows the tick together with the checked fill.
        canvas.scale(mCurrentScale, mCurrentScale);
        mPaintTick.setColor(mTickColor);
        mPaintTick.setAlpha(mDrawableAlpha == -1 ? mAlpha : mDrawableAlpha);
        canvas.drawPath(mPathTick, mPaintTick);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the alpha copies if the owner never called cleanUp.
        cleanUp();
        super.finalize();
    }

    @Override
    public int getIntrinsicHeight() {
        // Size follows the unchecked bitmap once it is loaded, otherwise the dimension resource.
        return mNormalBitmap == null ? mContext.getResources().getDimensionPixelSize(R.dimen.os_ctm_checked_box_wh) :
                mNormalBitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mNormalBitmap == null ? mContext.getResources().getDimensionPixelSize(R.dimen.os_ctm_checked_box_wh) :
                mNormalBitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return mValueAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored without invalidating; it takes effect on the next draw.
        mDrawableAlpha = alpha;
    }

    public void setCheckedFillColor(@ColorInt int color) {
        this.mCheckedFillColor = color;
    }

    /**
     * Unsupport ColorFilter yet.
     *
     * @param colorFilter the ColorFilter to use while drawing the drawable or null to remove the
     *                    ColorFilter
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    public void setShowBorderShadow(boolean showBorderShadow) {
        mIsShowBorderShadow = showBorderShadow;
    }

    public void setTickColor(@ColorInt int color) {
        mTickColor = color;
    }

    @Override
    public void start(ReversibleDrawable reversibleDrawable) {
        if (reversibleDrawable instanceof OSCheckedDrawable) {
            // Cancelling first ends the previous run and removes its listeners before new ones are
            // attached.
            mValueAnimator.cancel();
            setAnimParams((OSCheckedDrawable) reversibleDrawable);
            mValueAnimator.start();
        }
    }

    @Override
    public void stop() {
        // After a cancel the fields would stay mid-animation, so setChecked restores the resting
        // state of the current target.
        if (isRunning()) {
            mValueAnimator.cancel();
            setChecked(mChecked);
        }
    }

}
