/*
 * Implements a horizontal slider View that maps a thumb's x position between mLeft and mRight onto
 * a float value between min and max, drawn and touched in one of two styles chosen on each call by
 * isHiOSStyle. Construction creates an OSSeekBarBuilder whose build() pushes its values through
 * config(), which normalizes the range in initConfigByPriority and may wrap the view with icons in
 * a LinearLayout. onMeasure must run before any drawing or touch handling, because it fixes mLeft,
 * mRight, mTrackLength and mThumbCenterY, which every later coordinate uses. Touch events flow
 * from onTouchEvent into style-specific move and up handlers. These either move the thumb
 * directly, start a ValueAnimator-driven interval animation, or retarget TrackAnimators that
 * drawNonHIOS steps once per frame. Each path writes mThumbCenterX, recomputes mProgress from it
 * and reports to onProgressChangedListener.
 */
package com.transsion.widgetslib.widget.seekbar

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.transsion.widgetslib.R
import com.transsion.widgetslib.anim.TrackAnimator
import com.transsion.widgetslib.util.Utils
import java.lang.ref.WeakReference
import java.math.BigDecimal
import app.log.DebugLog

/**
 * Seekbar with a minimum, a maximum and a progress, drawn either in the HiOS style
 * (round thumb) or in the non-HiOS style (stretching rounded-rect thumb).
 * It is configured through [OSSeekBarBuilder].
 */
@Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
open class OSSeekbar @JvmOverloads constructor(
        private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
        View(
                mContext, attrs, defStyleAttr
        ) {

    companion object {
        private val TAG = OSSeekbar::class.java.simpleName

        private const val EXTRA_PADDING = 8

        /**
         * Dp values converted in getMinHeight; the measured height never falls below the one that
         * matches the current style, before padding is considered.
         */
        private const val MIN_HEIGHT_HIOS = 30
        private const val MIN_HEIGHT_NO_HIOS = 20
        private const val TRACK_DEFAULT_HEIGHT_HIOS = 4

        private const val THUMB_INTER_TRANSLATION_DURATION =
                250 //duration of the thumb's move to the target point

        private const val THUMB_INTER_TRAN_DURATION_HIOS =
                250 //duration of the thumb's move to the target point on HIOS

        /**
         * duration of the thumb's move when the touch started on the thumb
         */
        private const val THUMB_INTER_TRAN_ON_THUMB_DURATION_HIOS =
                200

        private const val ALIGNLEFT = 0
        private const val ALIGNCENTER = 1
        private const val ALIGNRIGHT = 2

        // dp2x/sp2x, px = dp/sp * resource density
        fun dp2px(i: Int): Int {
            // Uses the system display metrics, not this view's context, and truncates toward zero,
            // so 3 dp at density 2.75 gives 8.25, which becomes 8 px.
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, i.toFloat(), Resources.getSystem().displayMetrics
            ).toInt()
        }

        /**
         * Same conversion for sp units, which also follow the system font scale; the fractional
         * part is dropped by toInt.
         */
        fun sp2px(i: Int): Int {
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, i.toFloat(), Resources.getSystem().displayMetrics
            ).toInt()
        }
    }


    /**
     * Shared by both track lines; color and strokeWidth are set again before each drawLine, so no
     * draw call may rely on values left by an earlier one.
     */
    private val mPaint: Paint
    private val mThumbPaint: Paint
    var min: Float = 0.0f
        private set
    var max: Float = 0.0f
        private set
    /**
     * Current value, kept inside [min, max] by initConfigByPriority; during drags and animations
     * it is recomputed from mThumbCenterX through calculateProgress.
     */
    private var mProgress: Float = 0.toFloat()
    /**
     * max - min, written only in initConfigByPriority; it is never zero after that, because equal
     * bounds are replaced by 0 and 100, which keeps the divisions in both draw methods and in
     * calculateProgress defined.
     */
    private var mDelta: Float = 0.toFloat()
    @ColorInt
    private var mSecondTrackColor: Int = 0
    @ColorInt
    private var mTrackColor: Int = 0

    @ColorInt
    private var mThumbOutColor: Int = 0
    @ColorInt
    private var mThumbInsideColor: Int = 0

    /*********
     * colors used while the seekbar is disabled
     */
    @ColorInt
    private var mSecondTrackColorDisable: Int = 0
    @ColorInt
    private var mThumbOutColorDisable: Int = 0
    @ColorInt
    private var mThumbInsideColorDisable: Int = 0

    /**********
     * other params
     */
    private var mThumbStokeWidth: Float = 0.toFloat() // width between out and in thumb circle
    /**
     * Equals mRight - mLeft; the pixel span over which mDelta is spread in both directions of the
     * mapping.
     */
    private var mTrackLength: Float = 0.toFloat()
    /**
     * x of the thumb center at min: start padding plus mThumbHalfWidth, so a resting thumb at
     * either end still lies inside the padded area.
     */
    private var mLeft: Float = 0.toFloat()
    private var mRight: Float = 0.toFloat()

    @ColorInt
    private var mThumbInsideUnAbleColorHios: Int = 0
    /**
     * Created lazily by configBuilder and set back to null at the end of config, so the first
     * configBuilder access after a config starts again from the theme defaults, not from the last
     * applied values.
     */
    private var mOSSeekBarBuilder: OSSeekBarBuilder? = null
    /**
     * Created by whichever start function runs first, and recreated with the calling function's
     * factory only when a start request finds it still running.
     */
    private lateinit var mThumbIntervalAnimator: ValueAnimator //thumb's inter translation animator
    /**
     * True while an interval animation owns mThumbCenterX; both draw methods then skip placing the
     * center from mProgress. The start functions set it before start() so the very next frame
     * already honours it.
     */
    private var isCenterXAnimation: Boolean = false
    private var mFromThumbCenterX: Float = 0.toFloat()   // start x of the interval animation
    /**
     * Lets onMoveHIOS drop events at an unchanged x, and lets the non-HiOS handlers measure the
     * gap since the last handled position.
     */
    private var mPreThumbCenterX: Float = 0.toFloat() //lastX in the translation
    private var mToThumbCenterX: Float = 0.toFloat()  // target x of the interval animation
    /**
     * Animates mCurrentThumbInScal in non-HiOS style; grown on the first move of a drag and shrunk
     * back to 1 on release.
     */
    private var mThumbInScalAnimator: ValueAnimator? = null


    /*********
     * hios used params
     */
    private var mFromTrackWidth: Float = 0.toFloat()
    /**
     * Direction of the HiOS animation: true grows the scale factor back to 1 and narrows the track
     * to mSourceTrackWidth; false shrinks the factor toward 0 and widens the track toward
     * mTrackWidthMax.
     */
    private var mFromUpEvent: Boolean = false
    /**
     * Forces the HiOS style even when Utils.IS_HIOS is false; read from the osSeekbarOnlyHiOSStyle
     * attribute in init.
     */
    var onlyHiOSStyle: Boolean = false
    /**
     * When true in HiOS style no thumb circles are painted and a down must land between mLeft and
     * mRight; it is only read from XML when onlyHiOSStyle is set.
     */
    var isNoThumb: Boolean = false
    /**
     * Set by wrapIcons only when the builder named a positive left icon resource and the view had
     * a ViewGroup parent.
     */
    var leftIcon: ImageView? = null
        private set
    var rightIcon: ImageView? = null
        private set
    /**
     * When not null it replaces the painted thumb in both draw methods; the thumb property reads
     * and writes this same field.
     */
    var thumbDrawable: Drawable? = null

    /*********
     * seekbar press(scal) or move(thumb direction) params
     */
    private var mCurrentSourceSecondTTrackWidth: Float = 0.toFloat()
    /**
     * Stroke for the progress line in non-HiOS drawing; HiOS draws with the animated
     * mCurrentSourceSecondTTrackWidth instead.
     */
    private var mSourceSecondTTrackWidth: Float = 0.toFloat()
    /**
     * Animated track stroke in HiOS style, copied into the progress line's width on every frame of
     * the HiOS animation.
     */
    private var mCurrentSourceTrackWidth: Float = 0.toFloat()
    private var mSourceTrackWidth: Float = 0.toFloat()
    /**
     * Track width that a HiOS press animates toward; the release animation returns to
     * mSourceTrackWidth.
     */
    private var mTrackWidthMax: Float = 0.toFloat()
    /**
     * Thumb center in local x; at rest it is derived from mProgress in the draw methods, and
     * during touches and animations it is the source from which mProgress is derived.
     */
    private var mThumbCenterX: Float = 0.toFloat()
    private var mThumbCenterY: Float = 0.toFloat()
    /**
     * Down x clamped to [mLeft, mRight]; moves are measured from it to tell a real drag from
     * jitter of up to 1 dp.
     */
    private var mTouchXDown: Float = 0.toFloat()
    private var mTouchXMove: Float = 0.toFloat()
    /**
     * Previous handled move x in non-HiOS style; the stretch of the inner thumb is proportional to
     * the distance since it.
     */
    private var mTouchThumbX: Float = 0.toFloat()
    private var mMaxThumbInScal: Float = 0.toFloat()
    /**
     * Ratio of the ring stroke at full scale to the ring stroke at rest, computed in config and
     * never below 1.
     */
    private var mMaxThumbStokeScal: Float = 0.toFloat()
    private var mCurrentThumbInScal: Float = 1.0f // scale of the thumb's inner part
    /**
     * Scale of the ring stroke in non-HiOS drawing, derived from mCurrentThumbInScal on each frame
     * of the scale animation.
     */
    private var mCurrentThumbOutScal: Float = 1.0f
    /**
     * HiOS thumb size factor: 1 at rest, animated toward 0 on press and back toward 1 on release;
     * it also scales the inner color's alpha.
     */
    private var mCurrentScaleFactor: Float = 1.0f
    private var mFromScaleFactor: Float = 1.0f
    /**
     * Half height of the inner thumb, set to half the resting inner width in config; the non-HiOS
     * thumb only stretches horizontally.
     */
    private var mSourceThumbInHalfHeight: Float = 0f
    private var mSourceThumbInHalfWidth: Float = 0f
    /**
     * Upper bound for the stretched inner half width; config keeps it at or above
     * mSourceThumbInHalfWidth.
     */
    private var mMaxThumbInHalfWidth: Float = 0f
    /**
     * Half width of the inner thumb as drawn now, written by the interval animator, the width
     * animator and the width TrackAnimator.
     */
    private var mCurrentThumbInHalfWidth: Float = 0f
    /**
     * Resting inner half width plus ring stroke, set in onMeasure; it is the margin between each
     * padding edge and mLeft or mRight.
     */
    private var mThumbHalfWidth: Float = 0f
    private var mCurrentThumbHalfWidth: Float = 0f
    /**
     * Three keyframes of the inner half width during a non-HiOS interval animation: peak at the
     * midpoint, with mFromThumbHalfLen and mToThumbHalfLen as start and end.
     */
    private var mCenterThumbHalfLen: Float = 0f
    private var mFromThumbHalfLen: Float = 0f
    private var mToThumbHalfLen: Float = 0f

    //how the inner thumb stretches: 0 to the left, 2 to the right, otherwise to both sides
    private var mThumbScalType: Int = 0
    /**
     * False until the first ACTION_MOVE of a gesture is handled; in non-HiOS style that first move
     * only starts the scale animation.
     */
    private var isEnterActionMove: Boolean = false
    /**
     * True once a move passed the 1 dp threshold; reset on every up or cancel.
     */
    private var isTouchMove: Boolean = false
    /**
     * Written from isEnabled on down and on every move; while true the draw methods do not derive
     * mThumbCenterX from mProgress.
     */
    private var isThumbOnDragging: Boolean = false
    /**
     * Whether the down landed within the thumb's half size; decides between animating to the
     * finger and following it directly on the first move.
     */
    private var isTouchOnThumb: Boolean = false
    private var mThumbInsideColorAlpha: Int = 0xff

    /**
     * Eases the inner half width back to rest on a non-HiOS release when no interval animation
     * runs.
     */
    private var mThumbWidthAnimator: ValueAnimator? = null
    private val mThumbWidthTrackAnimator: TrackAnimator //thumb's size
    private val mThumbCenterXTrackAnimator: TrackAnimator //thumb's position against the x-axis
    /*************
     * progress and tracking callbacks
     */
    open var onProgressChangedListener: OnProgressChangedListener? = null

    /**
     * Returns the pending builder, creating one from theme defaults when none is pending; changes
     * made through it take effect only when build() is called.
     */
    val configBuilder: OSSeekBarBuilder
        get() {
            if (mOSSeekBarBuilder == null) {
                mOSSeekBarBuilder = OSSeekBarBuilder(this)
            }
            return mOSSeekBarBuilder!!
        }

    var thumb: Drawable?
        get() = thumbDrawable
        set(value) {
            thumbDrawable = value
        }

    /**
     * Evaluated on every call, so changing onlyHiOSStyle switches drawing and touch handling at
     * once; the measured height follows only on the next measure.
     */
    val isHiOSStyle: Boolean
        get() = Utils.IS_HIOS || onlyHiOSStyle

    /**
     * While an interval animation runs this reports the value at its target x rather than the
     * intermediate mProgress, so callers see where the thumb will stop; Math.round rounds halves
     * up, 42.5 giving 43.
     */
    val progress: Int
        get() {
            if (isThumbIntervalAnimationRun()) {
                return Math.round(calculateProgress(mToThumbCenterX))
            }
            return Math.round(mProgress)
        }

    /**
     * Same target rule as progress, without rounding.
     */
    val progressFloat: Float
        get() {
            if (isThumbIntervalAnimationRun()) {
                return calculateProgress(mToThumbCenterX)
            }
            return mProgress
        }

    init {
        mCurrentThumbInScal = 1.0f
        mCurrentThumbOutScal = mCurrentThumbInScal
        mCurrentScaleFactor = 1.0f
        mFromScaleFactor = mCurrentScaleFactor
        mThumbInsideColorAlpha = 0xff
        mThumbWidthTrackAnimator = TrackAnimator()
        mThumbCenterXTrackAnimator = TrackAnimator()
        // Runs config with theme defaults before any XML attribute is read; the attributes below
        // then overwrite single fields directly, not through config, except the HiOS rebuild.
        configBuilder.build()

        val typedArray = mContext.obtainStyledAttributes(
                attrs,
                R.styleable.OSSeekbar,
                defStyleAttr,
                0
        )
        // The HiOS-only path builds a fresh builder, since config cleared the last one, reads it
        // through a HiOS theme wrapper and applies it; isNoThumb is only read in that case.
        onlyHiOSStyle = typedArray.getBoolean(R.styleable.OSSeekbar_osSeekbarOnlyHiOSStyle, false)
        if (onlyHiOSStyle) {
            configBuilder.initHiOS().build()
            isNoThumb = typedArray.getBoolean(R.styleable.OSSeekbar_osSeekbarNoThumb, false)
        }
        // Raw XML values are stored as given and normalized by initConfigByPriority at the end of
        // init, so min 50 with max 10 becomes min 10 and max 50; progress defaults to the read
        // min.
        min = typedArray.getFloat(R.styleable.OSSeekbar_osSeekbarMin, 0f)
        max = typedArray.getFloat(R.styleable.OSSeekbar_osSeekbarMax, 100f)
        mProgress = typedArray.getFloat(R.styleable.OSSeekbar_osSeekbarProgress, min)
        isEnabled = typedArray.getBoolean(R.styleable.OSSeekbar_android_enabled, isEnabled)
        thumb =
                typedArray.getDrawable(R.styleable.OSSeekbar_osSeekbarThumb)  //res/drawable/*.xml

        // Overrides the builder's color only when the attribute is present, so a missing attribute
        // keeps the theme default.
        if (typedArray.hasValue(R.styleable.OSSeekbar_osSeekbarTrackColor)) {
            setTrackColor(typedArray.getColor(R.styleable.OSSeekbar_osSeekbarTrackColor, mTrackColor))
        }

        if (typedArray.hasValue(R.styleable.OSSeekbar_osSeekbarSecondTrackColor)) {
            setSecondTrackColor(
                    typedArray.getColor(
                            R.styleable.OSSeekbar_osSeekbarSecondTrackColor,
                            mSecondTrackColor
                    )
            )
        }

        // The typed array must not be used after recycle, so every attribute is read above this
        // line.
        typedArray.recycle()

        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.textAlign = Paint.Align.CENTER

        mThumbPaint = Paint()
        mThumbPaint.isAntiAlias = true
        mThumbPaint.isDither = true
        mThumbPaint.strokeCap = Paint.Cap.ROUND
        mThumbPaint.textAlign = Paint.Align.CENTER

        mThumbCenterXTrackAnimator.maxSpeedFractor = 0.25f
        mThumbCenterXTrackAnimator.minSpeedFractor = 0.25f

        // Re-normalizes after the raw XML values, recomputes mDelta and reports the progress
        // through setProgress.
        initConfigByPriority()
        // In right-to-left layouts the view is turned 180 degrees, so drawing and touch math stay
        // left-to-right in local coordinates; a rotation already set to another value is left
        // alone.
        if (Utils.isRtl() && rotation == 0f) rotation = 180f
    }

    /**
     * apply the builder's values to this seekbar
     */
    fun config(builder: OSSeekBarBuilder) {
        // Copies every builder field, derives the stroke and half widths, normalizes the range,
        // reports the progress, then requests layout because the thumb size feeds the measured
        // height.
        min = builder.min
        max = builder.max
        mProgress = builder.progress
        mTrackColor = builder.trackColor
        mSecondTrackColor = builder.secondTrackColor
        mSourceTrackWidth = builder.trackWidth.toFloat()
        mCurrentSourceTrackWidth = builder.trackWidth.toFloat()
        mThumbOutColor = builder.thumbOutColor
        mThumbInsideColor = builder.thumbInsideColor
        mSecondTrackColorDisable = builder.secondTrackColorDisable
        mThumbOutColorDisable = builder.thumbOutColorDisable
        mThumbInsideColorDisable = builder.thumbInsideColorDisable
        mSourceSecondTTrackWidth = builder.secondTrackWidth.toFloat()
        mCurrentSourceSecondTTrackWidth = builder.secondTrackWidth.toFloat()
        mTrackWidthMax = builder.trackWidthMax.toFloat()
        // Ring stroke is half the difference of outer and inner widths, so outer 14 px and inner 8
        // px give 3 px; an outer width below the inner one clamps it to 0.
        mThumbStokeWidth = (builder.thumbOutWidth - builder.thumbInWidth) * 0.5f
        if (mThumbStokeWidth < 0f) {
            mThumbStokeWidth = 0f
        }
        mSourceThumbInHalfWidth = builder.thumbInWidth * 0.5f
        // Writes back into the builder so the max width is never below the resting width, which
        // keeps mMaxThumbInHalfWidth at or above mSourceThumbInHalfWidth.
        if (builder.thumbInMaxWidth < builder.thumbInWidth) {
            builder.thumbInMaxWidth = builder.thumbInWidth
        }
        mMaxThumbInHalfWidth = builder.thumbInMaxWidth * 0.5f
        mSourceThumbInHalfHeight = mSourceThumbInHalfWidth
        mCurrentThumbInHalfWidth = mSourceThumbInHalfHeight
        mMaxThumbInScal = builder.thumbInMaxScal
        // With outer 14, inner 8 and scales 1.142857 and 1.25 this gives (about 16 - 10) / 6, just
        // under 1, which the next check raises to 1; when the stroke is 0 the division is skipped
        // and the previous value stays.
        if (mThumbStokeWidth != 0f) {
            mMaxThumbStokeScal = (builder.thumbOutWidth * builder.thumbOutMaxScal -
                    builder.thumbInWidth * builder.thumbInMaxScal) / (mThumbStokeWidth * 2)
        }
        if (mMaxThumbStokeScal < 1f) {
            mMaxThumbStokeScal = 1f
        }
        initConfigByPriority()
        if (onProgressChangedListener != null) {
            onProgressChangedListener?.onProgressChanged(this, progress, progressFloat, false)
        }
        mThumbInsideUnAbleColorHios = builder.thumbInsideUnAbleColorHios
        mOSSeekBarBuilder = null
        // Only acts when the view already has a ViewGroup parent; during the constructor's build()
        // it has none, so icons are wrapped only by later config calls.
        wrapIcons(builder)
        requestLayout()
    }

    /**
     * The value is stored without clamping, so callers must pass one inside [min, max]; listeners
     * get fromUser false, and postInvalidate lets this run from a thread other than the UI thread.
     */
    fun setProgress(mProgress: Float) {
        this.mProgress = mProgress
        if (onProgressChangedListener != null) {
            onProgressChangedListener?.onProgressChanged(this, progress, progressFloat, false)
        }
        postInvalidate()
    }

    /**
     * Like the other color setters below, this redraws only when the value changes, so repeated
     * calls with the same color do nothing.
     */
    fun setTrackColor(mTrackColor: Int) {
        if (this.mTrackColor != mTrackColor) {
            this.mTrackColor = mTrackColor
            invalidate()
        }
    }

    fun setSecondTrackColor(mSecondTrackColor: Int) {
        if (this.mSecondTrackColor != mSecondTrackColor) {
            this.mSecondTrackColor = mSecondTrackColor
            invalidate()
        }
    }

    fun setThumbOutColor(mThumbOutColor: Int) {
        if (this.mThumbOutColor != mThumbOutColor) {
            this.mThumbOutColor = mThumbOutColor
            invalidate()
        }
    }

    fun setThumbInsideColor(mThumbInsideColor: Int) {
        if (this.mThumbInsideColor != mThumbInsideColor) {
            this.mThumbInsideColor = mThumbInsideColor
            invalidate()
        }
    }

    fun setThumbInsideUnAbleColorHios(mThumbInsideUnAbleColorHios: Int) {
        if (this.mThumbInsideUnAbleColorHios != mThumbInsideUnAbleColorHios) {
            this.mThumbInsideUnAbleColorHios = mThumbInsideUnAbleColorHios
            invalidate()
        }
    }

    /**
     * Height comes from the thumb geometry plus padding and never drops below the style minimum;
     * width is 180 dp unless the spec is exact, or smaller when an at-most spec is tighter.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //set the height first
        var height = contentHeight + paddingTop + paddingBottom
        // In HiOS style contentHeight reads mThumbHalfWidth as left by the previous measure, since
        // setThumbHalfWidth runs below; before the first one it is 0, so the minimum height
        // applies.
        height = getMinHeight(height)
        DebugLog.debug(TAG, "height = $height")
        setMeasuredDimension(
                resolveSize(
                        dp2px(180), widthMeasureSpec
                ), height
        )
        setThumbHalfWidth()
        // reset the X/Y axis
        mLeft = paddingStart.toFloat() + mThumbHalfWidth
        // With 300 px width, no padding and a 7 px half width: mLeft 7, mRight 293, mTrackLength
        // 286.
        mRight = measuredWidth.toFloat() - paddingEnd.toFloat() - mThumbHalfWidth
        mTrackLength = mRight - mLeft
        mThumbCenterY = measuredHeight * 0.5f
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Posts another layout pass after any size change, so measure runs again against the new size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post {
            requestLayout()
        }
    }

    /**
     * Style is re-checked each frame, so the style-specific fields used below must all be kept
     * valid.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isHiOSStyle) {
            drawHIOS(canvas)
        } else {
            drawNonHIOS(canvas)
        }
    }

    /**
     * Down claims the gesture from the parent and decides whether a drag starts; move and up
     * dispatch to the current style's handler. Returning false on a down outside the allowed range
     * means the rest of that gesture is not delivered here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Runs on every down before the range check, so click listeners fire even for
                // touches rejected outside the track.
                performClick()
                parent.requestDisallowInterceptTouchEvent(true)
                // A disabled view still takes the gesture, since true is returned below, but never
                // starts dragging.
                isThumbOnDragging = isEnabled
                if (isThumbOnDragging) {
                    // Without a thumb only the track interval counts; with one, the down may also
                    // land on the thumb's overhang past either end, so mLeft 7 with half width 7
                    // accepts x from 0.
                    if (isNoThumb) {
                        if (event.x < mLeft || event.x > mRight) {
                            isThumbOnDragging = false
                            return false
                        }
                    } else {
                        if (event.x < mLeft - mThumbHalfWidth || event.x > mRight + mThumbHalfWidth) {
                            isThumbOnDragging = false
                            return false
                        }
                    }
                    // Clamped so mTouchXDown lies on the track even when the down hit the
                    // overhang.
                    mTouchXDown = Math.min(Math.max(mLeft.toDouble(), event.x.toDouble()), mRight.toDouble()).toFloat()
                    if (onProgressChangedListener != null) {
                        onProgressChangedListener?.onStartTrackingTouch(this)
                    }
                    // Compared against the resting inner half width in HiOS and against the fully
                    // scaled half size otherwise, see getThumbHalfSizeOnTouchDown.
                    isTouchOnThumb =
                            Math.abs((event.x - mThumbCenterX).toDouble()) <= getThumbHalfSizeOnTouchDown()
                    if (isHiOSStyle) {
                        // Keeps the press animation's position within [mThumbHalfWidth, mRight];
                        // the lower bound equals mLeft only when the start padding is 0.
                        var x = mThumbCenterX
                        if (x < mThumbHalfWidth) {// startCenterX
                            x = mThumbHalfWidth
                        }
                        mThumbCenterX = x
                        if (mThumbCenterX > mRight) { // endCenterX
                            mThumbCenterX = mRight
                        }
                        // Press animation with equal start and end x, so only the scale factor
                        // falls toward 0 and the track widens toward mTrackWidthMax, over 200 ms
                        // with a linear interpolator.
                        startThumbIntervalAnimationHios(
                                mThumbCenterX,
                                mThumbCenterX,
                                THUMB_INTER_TRAN_ON_THUMB_DURATION_HIOS.toLong(),
                                false
                        )
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Re-read on every move, so a view disabled during a gesture stops following and,
                // in non-HiOS style, eases its stretch back.
                isThumbOnDragging = isEnabled
                if (isHiOSStyle) {
                    onMoveHIOS(event)
                } else {
                    onMoveNoHIOS(event)
                }
                isEnterActionMove = true
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The style handlers run only for a drag that started; the stop callback fires for
                // every up or cancel that reaches here, including those where no start callback
                // was sent.
                parent.requestDisallowInterceptTouchEvent(false)
                if (isThumbOnDragging) {
                    if (isHiOSStyle) {
                        onUpOrCancelHIOS(event)
                    } else {
                        onUpOrCancelNoHIOS(event)
                    }
                }
                isThumbOnDragging = false
                if (onProgressChangedListener != null) {
                    onProgressChangedListener?.onStopTrackingTouch(this)
                }
                isEnterActionMove = false
                isTouchMove = false
                invalidate()
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        // seekbar clicked
        return super.performClick()
    }

    /**
     * Wraps the superclass state in a Bundle next to the float progress; onRestoreInstanceState
     * reads the same two keys, so their names must stay in step.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("save_instance", super.onSaveInstanceState())
        bundle.putFloat("progress", mProgress)
        return bundle
    }

    /**
     * setProgress after the restore re-reports the value with fromUser false and redraws; the
     * stored value is not clamped against the current min and max.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            mProgress = state.getFloat("progress")
            super.onRestoreInstanceState(state.getParcelable("save_instance"))
            setProgress(mProgress)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private fun formatFloat(value: Float): Float {
        val fractionDigits = 1
        return BigDecimal.valueOf(value.toDouble())
            .setScale(fractionDigits, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    /**
     * clamp the x value between mLeft and mRight
     */
    private fun calThumbCxWhenSeekStepSection(thumb: Float): Float {
        // With mLeft 7 and mRight 293: 2 becomes 7, 300 becomes 293 and 150 stays 150.
        if (thumb <= mLeft) {
            return mLeft
        } else return if (thumb >= mRight) {
            mRight
        } else {
            thumb
        }
    }

    /**
     * calculate the progress
     */
    private fun calculateProgress(thumbCenterX: Float): Float {
        // Linear map from x to value: min 0, max 100, mLeft 7, mTrackLength 286 and x 150 give
        // 100·143/286 = 50. The clamp covers x past either end, as in the no-thumb overshoot
        // positions.
        val ratio = mDelta * (thumbCenterX - mLeft) / mTrackLength
        val testRatio = ratio + min
        return when {
            testRatio < min -> {
                min
            }
            testRatio > max -> {
                max
            }
            else -> {
                testRatio
            }
        }
    }

    /**
     * Draws the full track, the progress line up to the thumb center, then either the drawable or
     * two circles, all sized by the animated HiOS fields.
     */
    private fun drawHIOS(canvas: Canvas) {
        val centerY = mThumbCenterY
        if (!isThumbOnDragging && !isCenterXAnimation) {
            // At rest the thumb is placed from mProgress: min maps to mLeft and max to mRight.
            mThumbCenterX = mLeft + mTrackLength / mDelta * (mProgress - min)
            // Without a thumb, at exactly min or max the center moves half of mThumbHalfWidth past
            // the track end, the same overshoot onUpOrCancelHIOS applies on release.
            if (isNoThumb) {
                when {
                    mProgress == max -> {
                        mThumbCenterX = mRight + mThumbHalfWidth / 2
                    }
                    mProgress == min -> {
                        mThumbCenterX = mLeft - mThumbHalfWidth / 2
                    }
                }
            }
        }
        // Draw track
        mPaint.color = mTrackColor
        mPaint.strokeWidth = mCurrentSourceTrackWidth
        // Track runs between the two padding edges, inset by half the stroke so the round caps
        // stay inside; mLeft 7, half width 7 and stroke 4 start it at x 2.
        canvas.drawLine(
                (mLeft - mThumbHalfWidth) + mPaint.strokeWidth / 2,
                mThumbCenterY,
                mRight + mThumbHalfWidth - mPaint.strokeWidth / 2,
                centerY,
                mPaint
        )
        // Draw second track
        val centerX = mThumbCenterX
        mPaint.color = getSecondTrackColor()
        mPaint.strokeWidth = mCurrentSourceSecondTTrackWidth
        canvas.drawLine(
                (mLeft - mThumbHalfWidth) + mPaint.strokeWidth / 2,
                centerY,
                centerX,
                centerY,
                mPaint
        )


        if (thumb != null) {
            // Drawable half size is mThumbHalfWidth·(0.9 + 0.1·f)·f, truncated to whole pixels: 7
            // px gives 7 at f 1 and 7·0.95·0.5 = 3.325, so 3, at f 0.5.
            val length = mThumbHalfWidth * (0.9f + 0.1f * mCurrentScaleFactor) * mCurrentScaleFactor
            val scalHalfLean = length.toInt().toFloat()
            thumb?.setBounds(
                    (centerX - scalHalfLean).toInt(),
                    (centerY - scalHalfLean).toInt(),
                    (centerX + scalHalfLean).toInt(),
                    (centerY + scalHalfLean).toInt()
            )
            thumb?.draw(canvas)
        } else {

            // Draw the thumb
            mThumbPaint.style = Paint.Style.FILL
            mThumbPaint.color = getThumbOutColor()
            mThumbPaint.alpha = 0xff
            val width = mThumbHalfWidth - mThumbStokeWidth
            if (mCurrentScaleFactor >= 0f && !isNoThumb) {
                // The outer radius only shrinks to 90% as the factor falls to 0: 7 px gives 7 at f
                // 1 and 6.3 at f 0.
                canvas.drawCircle(
                        centerX,
                        mThumbCenterY,
                        mThumbHalfWidth * (0.9f + 0.1f * mCurrentScaleFactor),
                        mThumbPaint
                )
            }
            mThumbPaint.style = Paint.Style.FILL
            // Inner alpha and inner radius both scale with the factor, so at f 0 only the outer
            // circle remains visible.
            val temp: Int = thumbInSideColor
            val moveColor = getAnimThumbInsideColor(temp)
            mThumbPaint.color = moveColor
            if (!isNoThumb) {
                canvas.drawCircle(centerX, mThumbCenterY, width * mCurrentScaleFactor, mThumbPaint)
            }
        }

    }

    /**
     * Draws the fixed-width tracks, steps the TrackAnimators, then builds the inner and outer
     * rounded rectangles around the center; it invalidates itself while the step reports further
     * frames.
     */
    private fun drawNonHIOS(canvas: Canvas) {

        val centerY: Float = mThumbCenterY

        if (!isThumbOnDragging && !isCenterXAnimation) {
            mThumbCenterX = mLeft + mTrackLength / mDelta * (mProgress - min)
        }
        // Draw track
        mPaint.color = mTrackColor
        mPaint.strokeWidth = mSourceTrackWidth
        // Track ends are inset from the padding edges by the ring stroke width.
        canvas.drawLine(
                mLeft - mThumbHalfWidth + mThumbStokeWidth,
                mThumbCenterY,
                mRight + mThumbHalfWidth - mThumbStokeWidth,
                centerY,
                mPaint
        )
        // Draw second track
        val centerX = mThumbCenterX
        mPaint.color = getSecondTrackColor()
        mPaint.strokeWidth = mSourceSecondTTrackWidth
        canvas.drawLine(
                mLeft - mThumbHalfWidth + mThumbStokeWidth,
                centerY,
                centerX,
                centerY,
                mPaint
        )

        // Draw the thumb
        mThumbPaint.color = getThumbOutColor()
        mThumbPaint.style = Paint.Style.FILL
        // centerX was read above, so a center moved by this step is drawn on the next frame.
        val isNeedRefreshBecauseThumbOfTransition = updateThumbWidthAndCenterXTrack()    //true while a track animator still needs further frames
        val halfScal = mCurrentThumbInScal
        val halfWidth = mCurrentThumbInHalfWidth
        val top = mThumbCenterY - mSourceThumbInHalfHeight * halfScal
        val bottom = mThumbCenterY + mSourceThumbInHalfHeight * halfScal
        val left: Float
        val right: Float
        when (mThumbScalType) {
            0 -> { // stretched to the left
                // Resting half width 4 and current 10 at scale 1 give left = cx - 16 and right =
                // cx + 4, so all the growth goes to one side.
                left = centerX - (halfWidth + (halfWidth - mSourceThumbInHalfWidth)) * halfScal
                right = centerX + mSourceThumbInHalfWidth * halfScal
            }
            2 -> { // stretched to the right
                left = centerX - mSourceThumbInHalfWidth * halfScal
                right = centerX + (halfWidth + (halfWidth - mSourceThumbInHalfWidth)) * halfScal
            }
            else -> { // stretched to both sides
                left = centerX - halfWidth * halfScal
                right = centerX + halfWidth * halfScal
            }
        }
        // outGap is the ring thickness; the inner box is clamped to [outGap, width - outGap] and
        // the outer box to [0, width], keeping the thumb inside the view's bounds.
        val outGap = mThumbStokeWidth * mCurrentThumbOutScal
        val innerLeft = Math.max(left, outGap)
        val innerRight = Math.min(right, width - outGap)
        val outLeft = Math.max(innerLeft - outGap, 0f)
        val outTop = top - outGap
        val outRight = Math.min(innerRight + outGap, width.toFloat())
        val outBottom = bottom + outGap
        val innerRadius = mCurrentThumbInScal * mSourceThumbInHalfHeight
        val radius = innerRadius + outGap
        // A drawable thumb gets the outer box and the same redraw request, but no painted shapes.
        if (thumb != null) {
            thumb?.setBounds(outLeft.toInt(), outTop.toInt(), outRight.toInt(), outBottom.toInt())
            thumb?.draw(canvas)
            if (isNeedRefreshBecauseThumbOfTransition) {
                invalidate()
            }
            return
        }
        canvas.drawRoundRect(outLeft, outTop, outRight, outBottom, radius, radius, mThumbPaint) //out_thumb
        mThumbPaint.style = Paint.Style.FILL
        mThumbPaint.color = thumbInSideColor
        canvas.drawRoundRect(
                innerLeft,
                top,
                innerRight,
                bottom,
                innerRadius,
                innerRadius,
                mThumbPaint
        )   //inner_thumb
        if (isNeedRefreshBecauseThumbOfTransition) {
            invalidate()
        }
    }

    /**
     * onMove when useHiOS
     */
    private fun onMoveHIOS(event: MotionEvent) {
        if (isThumbOnDragging) {
            val x = calThumbCxWhenSeekStepSection(event.x)
            mTouchXMove = Math.abs((x - mTouchXDown).toDouble()).toFloat()
            // A move must first pass 1 dp from the down x; the condition binds as x == pre ||
            // (move ≤ 1 dp && !isTouchMove), since && binds tighter than ||.
            if (x == mPreThumbCenterX || mTouchXMove <= dp2px(1) && !isTouchMove) {
                return
            }
            // The animation continues the press: fromUpEvent false keeps shrinking the factor and
            // widening the track while the thumb travels to the finger.
            if (!isTouchMove && !isTouchOnThumb) { //first move away from the thumb: animate there
                startThumbIntervalAnimationHios(
                        mThumbCenterX,
                        x,
                        THUMB_INTER_TRAN_ON_THUMB_DURATION_HIOS.toLong(),
                        false
                )
            } else if (isThumbIntervalAnimationRun()) {
                // Changing only the end x keeps the elapsed fraction, so the thumb follows the new
                // line from from-x to the finger at the same point in time.
                mToThumbCenterX = x
            } else {
                //follow the finger directly
                mPreThumbCenterX = x
                mThumbCenterX = x
                // Direct follow: progress is recomputed from x and reported as user-driven on
                // every handled move.
                mProgress = calculateProgress(x)
                if (onProgressChangedListener != null) {
                    onProgressChangedListener?.onProgressChanged(
                            this,
                            progress,
                            progressFloat,
                            true
                    )
                }
                invalidate()
            }
            isTouchMove = true
        }
    }

    private fun onMoveNoHIOS(event: MotionEvent) {
        if (isThumbOnDragging) {
            // The first move after down only starts growing the scale toward mMaxThumbInScal and
            // records the anchor x; the thumb does not move yet.
            if (!isEnterActionMove) {
                startThumbScalAnimator(1f, mMaxThumbInScal)
                mTouchThumbX = event.x
                mPreThumbCenterX = mThumbCenterX
            } else {
                val x = calThumbCxWhenSeekStepSection(event.x)
                mTouchXMove = Math.abs((x - mTouchXDown).toDouble()).toFloat()
                val gapX = Math.abs((x - mPreThumbCenterX).toDouble())
                // A gap under 1 dp since the last position, or a finger still within 1 dp of the
                // down point before any drag, counts as resting: the stretch eases back unless an
                // interval animation controls the width.
                if (gapX < dp2px(1) || mTouchXMove <= dp2px(1) && !isTouchMove) {
                    if (!isThumbIntervalAnimationRun() && mCurrentThumbInHalfWidth != mSourceThumbInHalfWidth) {
                        // Invalidates only when neither TrackAnimator was running, relying on
                        // drawNonHIOS to keep requesting frames while
                        // updateThumbWidthAndCenterXTrack reports true.
                        val isNeedRefreshBecauseThumbOfTransition =
                                !(mThumbCenterXTrackAnimator.isRunning || mThumbWidthTrackAnimator.isRunning)
                        startThumbWidthTrackAnimator(
                                mCurrentThumbInHalfWidth,
                                mSourceThumbInHalfWidth
                        )
                        if (isNeedRefreshBecauseThumbOfTransition) invalidate()
                    }
                } else {
                    if (!isTouchMove && !isTouchOnThumb) { //first move away from the thumb: animate there
                        startThumbIntervalAnimation(
                                mThumbCenterX, x, THUMB_INTER_TRANSLATION_DURATION
                                    .toLong()
                        )
                    } else {
                        //stretch the thumb by 1.3 times the moved distance
                        val deltaMoveDistance = Math.abs((x - mTouchThumbX).toDouble()).toFloat()
                        // A 10 px move since the last event gives factor 13, so a resting half
                        // width of 4 px asks for 17, capped at mMaxThumbInHalfWidth, which is 10
                        // for the 20 dp default at density 1.
                        val factor = 1.3f * (if (deltaMoveDistance < dp2px(1)) 0f else deltaMoveDistance)
                        mThumbScalType = 1
                        var width = mSourceThumbInHalfWidth + factor
                        if (width > mMaxThumbInHalfWidth) {
                            width = mMaxThumbInHalfWidth
                        }
                        // While an interval animation runs, its targets are moved instead of
                        // starting TrackAnimators, so only one mechanism writes the thumb at a
                        // time.
                        if (isThumbIntervalAnimationRun()) {
                            mToThumbCenterX = x
                            mToThumbHalfLen = width
                        } else {
                            val isNeedRefreshBecauseThumbOfTransition =
                                    !mThumbCenterXTrackAnimator.isRunning && (!mThumbWidthTrackAnimator.isRunning || isHiOSStyle)
                            startThumbWidthTrackAnimator(mCurrentThumbInHalfWidth, width)
                            startThumbCenterXTrackAnimator(mThumbCenterX, x)
                            if (isNeedRefreshBecauseThumbOfTransition) invalidate()
                        }
                    }
                    mPreThumbCenterX = x
                    isTouchMove = true
                }
                mTouchThumbX = x
            }
        } else {
            // Reached when the view became disabled mid-gesture: any stretch eases back to rest,
            // unless that target is already set.
            if (mCurrentThumbInHalfWidth != mSourceThumbInHalfWidth &&
                mThumbWidthTrackAnimator.targValue != mSourceThumbInHalfWidth
            ) {
                startThumbWidthTrackAnimator(mCurrentThumbInHalfWidth, mSourceThumbInHalfWidth)
                invalidate()
            }
        }
    }

    /**
     * onUp/onCancel when useHiOS
     */
    private fun onUpOrCancelHIOS(event: MotionEvent) {
        // Release animation: the factor grows back to 1 and the track narrows to mSourceTrackWidth
        // while the thumb eases to the release x. Without a thumb a release at either end goes
        // half of mThumbHalfWidth past it, matching drawHIOS at min or max.
        var x = calThumbCxWhenSeekStepSection(event.x)
        if (isNoThumb && x == mLeft) {
            x -= mThumbHalfWidth / 2
        }
        if (isNoThumb && x == mRight) {
            x += mThumbHalfWidth / 2
        }
        // 200 ms when the gesture began on the thumb, 250 ms otherwise, with the eased curve
        // chosen in startThumbIntervalAnimationHios.
        startThumbIntervalAnimationHios(
                mThumbCenterX,
                x,
                if (isTouchOnThumb) THUMB_INTER_TRAN_ON_THUMB_DURATION_HIOS.toLong() else THUMB_INTER_TRAN_DURATION_HIOS.toLong()
        )
    }

    private fun onUpOrCancelNoHIOS(event: MotionEvent) {
        // Both TrackAnimators are ended before the interval animation or the width animator takes
        // over the thumb.
        mThumbWidthTrackAnimator.end()
        mThumbCenterXTrackAnimator.end()
        val x = calThumbCxWhenSeekStepSection(event.x)
        if (isEnterActionMove) {
            if (!isHiOSStyle) {
                startThumbScalAnimator(mCurrentThumbInScal, 1f)
                // When an interval animation runs, its end half length is set to rest instead of
                // starting the width animator, so the two do not write mCurrentThumbInHalfWidth
                // together.
                val isTargViewNotSet: Boolean = !isThumbIntervalAnimationRun()
                if (!isTargViewNotSet) {
                    mToThumbHalfLen = mSourceThumbInHalfWidth
                }
                if (isTargViewNotSet &&
                    mCurrentThumbInHalfWidth != mSourceThumbInHalfWidth
                ) {
                    startThumbWidthAnimator(mCurrentThumbInHalfWidth, mSourceThumbInHalfWidth)
                }
            }
        }
        // A release within 6 dp of the last handled position during a running animation just moves
        // its target; otherwise a new 250 ms animation starts from the current center, as for a
        // tap away from the thumb with no moves.
        if (mThumbCenterX != x) {
            if (isEnterActionMove && isThumbIntervalAnimationRun() && Math.abs((mPreThumbCenterX - x).toDouble()) < dp2px(
                            6
                    )
            ) {
                mToThumbCenterX = x
            } else {
                startThumbIntervalAnimation(
                        mThumbCenterX,
                        x,
                        THUMB_INTER_TRANSLATION_DURATION.toLong()
                )
            }
        }
        mPreThumbCenterX = x
    }

    /**
     * normalize min, max and progress
     */
    private fun initConfigByPriority() {
        // Equal bounds fall back to 0..100, reversed bounds are swapped and progress is clamped:
        // min 10, max 10 and progress 50 become 0..100 with progress 50.
        if (min == max) {
            min = 0f
            max = 100f
        }
        if (min > max) {
            val oldMin = min
            min = max
            max = oldMin
        }

        if (mProgress < min) {
            mProgress = min
        }
        if (mProgress > max) {
            mProgress = max
        }
        mDelta = max - min
        setProgress(mProgress)
    }

    /**
     * HiOS: the full thumb width. Otherwise the thumb at full scale plus full stroke, or the track
     * width if larger; half height 4, scale 1.25, stroke 3 and stroke scale 1 give (5 + 3)·2 = 16
     * px.
     */
    private val contentHeight: Int
        get() {
            if (isHiOSStyle) {
                return (mThumbHalfWidth * 2).toInt()
            } else {
                return Math.max(
                        ((mSourceThumbInHalfHeight * mMaxThumbInScal + mThumbStokeWidth * mMaxThumbStokeScal) * 2).toInt()
                                .toDouble(), mSourceTrackWidth.toDouble()
                ).toInt()
            }
        }

    /**
     * at least the minimum height of the current style
     */
    private fun getMinHeight(height: Int): Int {
        // A 16 px content height plus padding at density 2 is raised to 40 px for the 20 dp
        // non-HiOS minimum.
        return Math.max(
                height.toDouble(),
                (if (isHiOSStyle) Utils.dp2px(context, MIN_HEIGHT_HIOS) else Utils.dp2px(context, MIN_HEIGHT_NO_HIOS)).toDouble()
        ).toInt()
    }

    private fun getThumbHalfSizeOnTouchDown(): Float {
        // The non-HiOS value is half of contentHeight's thumb term, 8 px in the example there, so
        // a down counts as on the thumb anywhere the grown thumb would cover.
        return if (isHiOSStyle) mSourceThumbInHalfWidth else mSourceThumbInHalfWidth * mMaxThumbInScal + mThumbStokeWidth * mMaxThumbStokeScal
    }

    /**
     * The disabled state picks the separate disabled colors; the two getters below follow the same
     * rule.
     */
    private val thumbInSideColor: Int
        get() {
            return if (isEnabled) mThumbInsideColor else mThumbInsideColorDisable
        }

    private fun getSecondTrackColor(): Int {
        return if (isEnabled) mSecondTrackColor else mSecondTrackColorDisable
    }

    private fun getThumbOutColor(): Int {
        return if (isEnabled) mThumbOutColor else mThumbOutColorDisable
    }

    /**
     * Scales only the alpha byte by mCurrentScaleFactor and keeps the RGB bits; alpha 0xFF at
     * factor 0.5 gives 127. ushr keeps the alpha unsigned before the multiplication.
     */
    private fun getAnimThumbInsideColor(color: Int): Int {
        return (mCurrentScaleFactor * (color ushr 24)).toInt() shl 24 or (color and 0x00ffffff)
    }

    /**
     * 250 ms animation of the inner scale; each frame derives the ring scale as 1 + in·(1 -
     * maxStroke)/maxIn, so with mMaxThumbStokeScal 1 the ring scale stays 1 whatever the inner
     * scale.
     */
    private fun createThumbInScalAnimator(start: Float, end: Float): ValueAnimator {
        val anim = ValueAnimator.ofFloat(start, end).setDuration(
                250
        )
        val mCubicInterpolator = PathInterpolator(0.25f, 0f, 0f, 1f)
        anim.interpolator = mCubicInterpolator
        anim.addUpdateListener { valueAnimator ->
            mCurrentThumbInScal = valueAnimator.animatedValue as Float // the scale of the inner thumb
            val stokeScalAdd: Float = (1
                    - mMaxThumbStokeScal)
            // With mMaxThumbInScal 0 the ring scale keeps its previous value rather than dividing
            // by zero.
            if (mMaxThumbInScal != 0f) {
                mCurrentThumbOutScal =
                        (1f + mCurrentThumbInScal * stokeScalAdd / mMaxThumbInScal)
            }
            invalidate()
        }
        return anim
    }

    /**
     * moves the thumb from mFromThumbCenterX to mToThumbCenterX while its half length
     * goes from mFromThumbHalfLen over mCenterThumbHalfLen to mToThumbHalfLen
     */
    @SuppressLint("Recycle")
    private fun createThumbIntervalAnimator(): ValueAnimator {
        // Keyframes 0, 0.5 and 1 yield a value rising from 0 to 1, eased by the interpolator; the
        // 500 ms default is replaced by each start call.
        val thumbInterAnimator = ValueAnimator.ofFloat(0f, 0.5f, 1f).setDuration(500)
        thumbInterAnimator.interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
        thumbInterAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator)   //on animation progress, the value is change from 0-->1
            {
                val radio = animation.animatedValue as Float    //0-->1
                mThumbCenterX = (mFromThumbCenterX + (mToThumbCenterX - mFromThumbCenterX) * radio  //startPos+radio*totalLen
                        )
                mProgress = calculateProgress(mThumbCenterX)
                if (onProgressChangedListener != null) {
                    onProgressChangedListener?.onProgressChanged(
                            this@OSSeekbar,
                            progress,
                            progressFloat,
                            true
                    )
                }
                // Half width goes from start to peak in the first half and from peak to end in the
                // second: start 4, peak 10, end 4 at radio 0.25 gives 7.
                mCurrentThumbInHalfWidth = if (radio <= 0.5f) {
                    mFromThumbHalfLen + radio * 2 * (mCenterThumbHalfLen - mFromThumbHalfLen)
                } else {
                    mCenterThumbHalfLen + (radio - 0.5f) * 2 * (mToThumbHalfLen - mCenterThumbHalfLen)
                }
                invalidate()
            }
        })
        // start and stop property when useAnimation
        thumbInterAnimator.addListener(object : Animator.AnimatorListener {
            // These flags also cover cancel, so a replaced animation hands the center back to the
            // draw methods only if no new one set the flag again.
            override fun onAnimationStart(animation: Animator) {
                isCenterXAnimation = true
            }

            override fun onAnimationEnd(animation: Animator) {
                isCenterXAnimation = false
            }

            override fun onAnimationCancel(animation: Animator) {
                isCenterXAnimation = false
            }

            override fun onAnimationRepeat(animation: Animator) {
                isCenterXAnimation = true
            }
        })
        return thumbInterAnimator
    }

    /**
     * No duration or interpolator here; startThumbIntervalAnimationHios sets both before each
     * start.
     */
    private fun createThumbIntervalAnimatorHios(): ValueAnimator {
        val thumbInterAnimator = ValueAnimator.ofFloat(0f, 0.5f, 1f)
        thumbInterAnimator.addUpdateListener { animator ->
            val radio = animator.animatedValue as Float    //0-->1
            mThumbCenterX = (mFromThumbCenterX
                    + (mToThumbCenterX - mFromThumbCenterX) * radio)
            // Press from factor 1 at radio 0.5 gives 0.5; release from 0.5 at radio 0.5 gives
            // 0.75.
            mCurrentScaleFactor = if (mFromUpEvent) {
                (mFromScaleFactor + (1 - mFromScaleFactor) * radio)
            } else {
                (mFromScaleFactor - mFromScaleFactor * radio)
            }
            mProgress = calculateProgress(mThumbCenterX)
            if (onProgressChangedListener != null) {
                onProgressChangedListener?.onProgressChanged(
                        this@OSSeekbar,
                        progress,
                        progressFloat,
                        true
                )
            }
            // Release narrows from the captured width to the resting width; press widens toward
            // mTrackWidthMax.
            mCurrentSourceTrackWidth = if (mFromUpEvent) {
                (mFromTrackWidth
                        - (mFromTrackWidth - mSourceTrackWidth) * radio)
            } else {
                (mFromTrackWidth
                        + (mTrackWidthMax - mFromTrackWidth) * radio)
            }
            // Both lines share one stroke width throughout the HiOS animation.
            mCurrentSourceSecondTTrackWidth = mCurrentSourceTrackWidth
            invalidate()
        }
        // start and stop property when useAnimation
        thumbInterAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isCenterXAnimation = true
            }

            override fun onAnimationEnd(animation: Animator) {
                isCenterXAnimation = false
            }

            override fun onAnimationCancel(animation: Animator) {
                isCenterXAnimation = false
            }

            override fun onAnimationRepeat(animation: Animator) {
                isCenterXAnimation = true
            }
        })
        return thumbInterAnimator
    }

    /**
     * animates the half width of the inner thumb
     */
    private fun createThumbWidthAnimator(start: Float, end: Float): ValueAnimator {
        // Same easing curve as the non-HiOS interval animator, over 250 ms.
        val anim = ValueAnimator.ofFloat(start, end).setDuration(
                250
        )
        val mCubicInterpolator = PathInterpolator(
                0.4f, 0f, 0.2f, 1f
        )
        anim.interpolator = mCubicInterpolator
        anim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            mCurrentThumbInHalfWidth = value // the HalfWidth of the inner thumb
            invalidate()
        }
        return anim
    }

    /**
     * wrap this seekbar and the builder's icons in a horizontal LinearLayout
     * @param builder OSSeekBarBuilder
     */
    private fun wrapIcons(builder: OSSeekBarBuilder) {
        DebugLog.debug(TAG, "leftIcon = ${builder.leftIcon} rightIcon = ${builder.rightIcon}")
        // Returns early when neither icon is set; a negative resource id passes this check but
        // adds no icon, since the adds below need a value above 0.
        if (builder.rightIcon == 0 && builder.leftIcon == 0) {
            return
        }
        // Puts a horizontal LinearLayout at this view's index with its layout params, then places
        // the icons around the seekbar, which gets weight 1 so it fills the rest of the row.
        if (parent is ViewGroup) {
            val inner = LinearLayout(context)
            inner.orientation = LinearLayout.HORIZONTAL
            inner.gravity = Gravity.CENTER_VERTICAL
            val group = parent as ViewGroup
            val index = group.indexOfChild(this)
            // removeViewInLayout does not request layout itself; the following addView does.
            group.removeViewInLayout(this)
            val lps = layoutParams
            if (lps != null) group.addView(inner, index, lps) else group.addView(inner, index)
            if (builder.leftIcon > 0) {
                leftIcon = generateIconView(builder.leftIcon)
                inner.addView(leftIcon)
            }
            inner.addView(this@OSSeekbar)
            layoutParams = generateSeekbarInnerLayoutParams()
            if (builder.rightIcon > 0) {
                rightIcon = generateIconView(builder.rightIcon)
                inner.addView(rightIcon)
            }
        }
    }

    private fun generateIconView(@DrawableRes iconRes: Int): ImageView {
        val imageView = ImageView(context)
        imageView.layoutParams = generateIconLayoutParams()
        imageView.setImageResource(iconRes)
        return imageView
    }

    private fun generateIconLayoutParams(): ViewGroup.LayoutParams {
        // Both icons use the same square size from the library dimension.
        val iconSize = context.resources.getDimensionPixelOffset(R.dimen.os_dimen_icon_common_size)
        return ViewGroup.LayoutParams(iconSize, iconSize)
    }

    private fun generateSeekbarInnerLayoutParams(): ViewGroup.LayoutParams {
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.weight = 1f
        return lp
    }

    private fun setThumbHalfWidth() {
        // Inner width 8 px, so half width 4, with a 3 px stroke gives 7.
        mThumbHalfWidth = mSourceThumbInHalfWidth + mThumbStokeWidth
        mCurrentThumbHalfWidth = mThumbHalfWidth
    }

    private fun startThumbIntervalAnimation(startX: Float, endX: Float, duration: Long) {
        // Set before start so the draw methods stop deriving x from mProgress on the very next
        // frame.
        isCenterXAnimation = true
        if (!::mThumbIntervalAnimator.isInitialized) {
            mThumbIntervalAnimator = createThumbIntervalAnimator()
        } else {
            if (mThumbIntervalAnimator.isRunning) {
                mThumbIntervalAnimator.cancel()
                mThumbIntervalAnimator = createThumbIntervalAnimator()
            }
        }
        mThumbIntervalAnimator.duration = duration
        // the capacity of the distance
        var len: Float = Math.abs((endX - startX).toDouble()).toFloat()
        mThumbScalType = 1
        // The peak grows by 18% of the distance beyond the resting half width: distance 104 with
        // rest 4 gives 4 + 100·0.18 = 22, then the cap applies; short moves keep the resting width
        // as peak.
        if (len > mSourceThumbInHalfWidth) {
            len =
                    mSourceThumbInHalfWidth + (len - mSourceThumbInHalfWidth) * 0.18f
            if (len > mMaxThumbInHalfWidth) {
                len = mMaxThumbInHalfWidth
            }
            // Starts from the drawn width, so a stretched thumb shrinks smoothly into the
            // animation.
            mFromThumbHalfLen = mCurrentThumbInHalfWidth
            mCenterThumbHalfLen = len
            mToThumbHalfLen = mSourceThumbInHalfWidth
        } else {
            mFromThumbHalfLen = mCurrentThumbInHalfWidth
            mCenterThumbHalfLen = mSourceThumbInHalfWidth
            mToThumbHalfLen = mSourceThumbInHalfWidth
        }
        mFromThumbCenterX = startX
        mToThumbCenterX = endX
        mThumbIntervalAnimator.start()
    }

    /**
     * fromUpEvent defaults to true, a release; the press paths pass false.
     */
    private fun startThumbIntervalAnimationHios(
        startX: Float,
        endX: Float,
        duration: Long,
        fromUpEvent: Boolean = true
    ) {
        isCenterXAnimation = true
        if (!::mThumbIntervalAnimator.isInitialized) {
            mThumbIntervalAnimator = createThumbIntervalAnimatorHios()
        } else {
            if (mThumbIntervalAnimator.isRunning) {
                mThumbIntervalAnimator.cancel()
                mThumbIntervalAnimator = createThumbIntervalAnimatorHios()
            }
        }
        mThumbIntervalAnimator.duration = duration
        mFromThumbCenterX = startX
        mToThumbCenterX = endX
        mFromTrackWidth = mCurrentSourceTrackWidth
        mFromUpEvent = fromUpEvent
        mFromScaleFactor = mCurrentScaleFactor
        if (::mThumbIntervalAnimator.isInitialized) {
            // Releases ease out along a curve; press animations run linearly.
            mThumbIntervalAnimator.interpolator =
                    if (fromUpEvent) PathInterpolator(
                            0f,
                            0f, 0.2f, 1f
                    ) else LinearInterpolator()
            mThumbIntervalAnimator.start()
        }
    }

    /**
     * A running animator is cancelled and replaced; an idle one gets the new values, so each call
     * animates from start to end.
     */
    private fun startThumbScalAnimator(start: Float, end: Float) {
        if (mThumbInScalAnimator == null) {
            mThumbInScalAnimator = createThumbInScalAnimator(start, end)
        } else {
            if (mThumbInScalAnimator?.isRunning!!) {
                mThumbInScalAnimator?.cancel()
                mThumbInScalAnimator = createThumbInScalAnimator(start, end)
            } else {
                mThumbInScalAnimator?.setFloatValues(start, end)
            }
        }
        mThumbInScalAnimator?.start()
    }

    /**
     * animate the half width of the inner thumb from start to end
     */
    private fun startThumbWidthAnimator(start: Float, end: Float) {
        if (mThumbWidthAnimator == null) {
            mThumbWidthAnimator = createThumbWidthAnimator(start, end)
        } else {
            if (mThumbWidthAnimator?.isRunning!!) {
                mThumbWidthAnimator?.cancel()
                mThumbWidthAnimator = createThumbWidthAnimator(start, end)
            } else {
                mThumbWidthAnimator?.setFloatValues(start, end)
            }
        }
        mThumbWidthAnimator?.start()
    }

    /**
     * A running TrackAnimator keeps its current value and only changes its target, so a stream of
     * moves never resets it; an idle one is first placed at start. The center variant below works
     * the same way.
     */
    private fun startThumbWidthTrackAnimator(start: Float, end: Float) {
        if (!mThumbWidthTrackAnimator.isRunning) {
            mThumbWidthTrackAnimator.set(start)
        }
        mThumbWidthTrackAnimator.targValue = end
    }

    private fun startThumbCenterXTrackAnimator(start: Float, end: Float) {
        if (!mThumbCenterXTrackAnimator.isRunning) {
            mThumbCenterXTrackAnimator.set(start)
        }
        mThumbCenterXTrackAnimator.targValue = end
    }

    /**
     * Does nothing while an interval animation runs, leaving that animation in sole control;
     * otherwise steps each running TrackAnimator, copies its value into the thumb and reports
     * progress as user-driven.
     */
    private fun updateThumbWidthAndCenterXTrack(): Boolean {
        var isUpdate = false
        if (!isThumbIntervalAnimationRun()) {
            if (mThumbWidthTrackAnimator.isRunning) {
                isUpdate = mThumbWidthTrackAnimator.update(0.064f)
                mCurrentThumbInHalfWidth = mThumbWidthTrackAnimator.animatedValue
            }
            if (mThumbCenterXTrackAnimator.isRunning) {
                // update is called before the ||, so the center animator still steps when the
                // width step already returned true.
                isUpdate = mThumbCenterXTrackAnimator.update(0.256f) || isUpdate
                mThumbCenterX = mThumbCenterXTrackAnimator.animatedValue
                mProgress = calculateProgress(mThumbCenterX)
                if (onProgressChangedListener != null) {
                    onProgressChangedListener?.onProgressChanged(
                            this, progress, progressFloat, true
                    )
                }
            }
        }
        return isUpdate
    }

    private fun isThumbIntervalAnimationRun(): Boolean {
        // False until the lateinit animator exists, so every caller can use it before the first
        // animation.
        return if (::mThumbIntervalAnimator.isInitialized) {
            if (mThumbIntervalAnimator.isRunning) {
                return true
            } else {
                return false
            }
        } else {
            false
        }
    }

    /**
     * ListenerCallback to other Class for onProgress, onstartTrack, onStopTrack
     */
    interface OnProgressChangedListener {
        /**
         * fromUser is false for programmatic changes and true for touch and animation frames;
         * progress is progressFloat rounded.
         */
        fun onProgressChanged(
            seekbar: OSSeekbar,
            progress: Int,
            progressFloat: Float,
            fromUser: Boolean
        )

        fun onStartTrackingTouch(seekbar: OSSeekbar)

        fun onStopTrackingTouch(seekbar: OSSeekbar)
    }


    /**********
     * Builder
     */
    @Suppress("unused")
    class OSSeekBarBuilder(val osWideSeekbarNew: OSSeekbar?) {
        @DrawableRes
        var leftIcon: Int = 0
        @DrawableRes
        var rightIcon: Int = 0
        var thumbInsideUnAbleColorHios: Int = 0
        /**
         * build() needs a non-null view at construction: with null the reference stays null and
         * the !! throws; once the view is collected, build() does nothing.
         */
        private var osSectionSeekbarWeakReference: WeakReference<OSSeekbar>? = null

        var min: Float = 0.toFloat()
        var max: Float = 0.toFloat()
        var progress: Float = 0.toFloat()
        var trackWidth: Int = 0
        var secondTrackWidth: Int = 0
        var trackWidthMax: Int = 0
        var trackColor: Int = 0
        var secondTrackColor: Int = 0
        var thumbOutColor: Int = 0
        var thumbInsideColor: Int = 0
        var thumbInWidth: Int = 0
        var thumbOutWidth: Int = 0
        var thumbInMaxWidth: Int = 0
        var thumbInMaxScal: Float = 0f
        var thumbOutMaxScal: Float = 0f
        var secondTrackColorDisable: Int = 0
        var thumbOutColorDisable: Int = 0
        var thumbInsideColorDisable: Int = 0

        var thumbHeightHios: Float = 0.toFloat()

        // apply this builder to the referenced seekbar
        fun build() {
            // Calls config on the view, which also clears the view's pending builder.
            if (osSectionSeekbarWeakReference!!.get() != null) {
                osSectionSeekbarWeakReference!!.get()!!.config(this)
            }
        }

        init {
            // Defaults come from theme attributes of the view's context with fixed dp fallbacks;
            // with a null view every field stays 0.
            if (osWideSeekbarNew != null) {
                osSectionSeekbarWeakReference = WeakReference(osWideSeekbarNew)
                min = 0f  //scal = 0
                max = 100f
                progress = 0f
                trackWidth = Utils.getAttrDimen(
                        R.attr.os_seekbar_track_width, dp2px(3), osWideSeekbarNew.mContext
                )
                secondTrackWidth = Utils.getAttrDimen(
                        R.attr.os_seekbar_second_track_width, dp2px(3), osWideSeekbarNew.mContext
                )
                trackWidthMax = Utils.getAttrDimen(
                        R.attr.os_seekbar_t_track_width, dp2px(3), osWideSeekbarNew.mContext
                )
                trackColor = Utils.getAttrColor(
                        osWideSeekbarNew.mContext, R.attr.os_fill_weaker, R.color.os_fill_weaker_hios
                )
                secondTrackColor = Utils.getAttrColor(
                        osWideSeekbarNew.mContext, R.attr.os_platform_basic_color,
                        R.color.os_platform_basic_color_hios
                )
                thumbOutColor = Utils.getAttrColor(
                        osWideSeekbarNew.mContext, R.attr.os_platform_basic_color,
                        R.color.os_platform_basic_color_hios
                )
                thumbInsideColor = Utils.getAttrColor(
                        osWideSeekbarNew.mContext, R.attr.os_seekbar_section_thumb_in_color,
                        R.color.os_color_white100
                )
                thumbInWidth = Utils.getAttrDimen(
                        R.attr.os_seekbar_thumb_in_width, dp2px(8), osWideSeekbarNew.mContext
                )
                thumbOutWidth = Utils.getAttrDimen(
                        R.attr.os_seekbar_thumb_out_width, dp2px(14), osWideSeekbarNew.mContext
                )

                // Fixed values rather than theme attributes; config raises thumbInMaxWidth when it
                // is below thumbInWidth.
                thumbInMaxWidth = dp2px(20)
                thumbInMaxScal = 1.25f
                thumbOutMaxScal = 1.142857f

                secondTrackColorDisable = Utils.getAttrColor(
                        osWideSeekbarNew.mContext, R.attr.os_grayfill_base,
                        R.color.os_grayfill_base_hios
                )
                thumbOutColorDisable = secondTrackColorDisable
                thumbInsideColorDisable = Utils.getAttrColor(
                        osWideSeekbarNew.mContext, R.attr.os_seekbar_thumb_in_disable_color,
                        R.color.os_layer_low_hios
                )
                initExtraHiosParams(osWideSeekbarNew)
            }
        }

        private fun initExtraHiosParams(
            osWideSeekbarNew: OSSeekbar) {
            thumbHeightHios = osWideSeekbarNew.context.resources.getDimensionPixelOffset(R.dimen
                    .os_dimen_seekbar_thumb_out_width_hios).toFloat()
        }

        fun initHiOS(): OSSeekBarBuilder {
            if (osWideSeekbarNew != null) {
                osSectionSeekbarWeakReference = WeakReference(osWideSeekbarNew)
                min = 0f  //scal = 0
                max = 100f
                progress = 0f
                // Same defaults read through a HiOS theme wrapper; thumbInMaxScal and
                // thumbOutMaxScal keep the values set in init.
                val contextThemeWrapper = ContextThemeWrapper(osWideSeekbarNew.mContext, R.style.OS_Theme_Material_hios)
                trackWidth = Utils.getAttrDimen(
                        R.attr.os_seekbar_track_width, dp2px(3), contextThemeWrapper
                )
                secondTrackWidth = Utils.getAttrDimen(
                        R.attr.os_seekbar_second_track_width, dp2px(3), contextThemeWrapper
                )
                trackWidthMax = Utils.getAttrDimen(
                        R.attr.os_seekbar_t_track_width, dp2px(3), contextThemeWrapper
                )
                trackColor = Utils.getAttrColor(
                        contextThemeWrapper, R.attr.os_fill_weaker, R.color.os_fill_weaker_hios
                )
                secondTrackColor = Utils.getAttrColor(
                        contextThemeWrapper, R.attr.os_platform_basic_color,
                        R.color.os_platform_basic_color_hios
                )
                thumbOutColor = Utils.getAttrColor(
                        contextThemeWrapper, R.attr.os_platform_basic_color,
                        R.color.os_platform_basic_color_hios
                )
                thumbInsideColor = Utils.getAttrColor(
                        contextThemeWrapper, R.attr.os_seekbar_section_thumb_in_color,
                        R.color.os_color_white100
                )
                thumbInWidth = Utils.getAttrDimen(
                        R.attr.os_seekbar_thumb_in_width, dp2px(8), contextThemeWrapper
                )
                thumbOutWidth = Utils.getAttrDimen(
                        R.attr.os_seekbar_thumb_out_width, dp2px(14), contextThemeWrapper
                )

                thumbInMaxWidth = dp2px(20)

                secondTrackColorDisable = Utils.getAttrColor(
                        contextThemeWrapper, R.attr.os_grayfill_base,
                        R.color.os_grayfill_base_hios
                )
                thumbOutColorDisable = secondTrackColorDisable
                thumbInsideColorDisable = Utils.getAttrColor(
                        contextThemeWrapper, R.attr.os_seekbar_thumb_in_disable_color,
                        R.color.os_layer_low_hios
                )
            }
            return this
        }

        /**
         * Also resets progress to the new min, so progress(...) must come after min(...) to stick.
         */
        fun min(min: Float): OSSeekBarBuilder {
            this.min = min
            this.progress = min
            return this
        }

        fun max(max: Float): OSSeekBarBuilder {
            this.max = max
            return this
        }

        fun progress(progress: Float): OSSeekBarBuilder {
            this.progress = progress
            return this
        }

        fun trackWidth(trackWidthDp: Int): OSSeekBarBuilder {
            // Converts dp to px, unlike thumbInWidth and similar setters, which store the given
            // pixels unchanged.
            this.trackWidth = dp2px(trackWidthDp)
            return this
        }

        fun secondTrackWidth(secondTrackWidth: Int): OSSeekBarBuilder {
            this.secondTrackWidth = dp2px(secondTrackWidth)
            return this
        }

        fun trackColor(trackColor: Int): OSSeekBarBuilder {
            this.trackColor = trackColor
            return this
        }

        fun secondTrackColor(secondTrackColor: Int): OSSeekBarBuilder {
            this.secondTrackColor = secondTrackColor
            return this
        }

        fun thumbInWidth(thumbInWidth: Int): OSSeekBarBuilder {
            this.thumbInWidth = thumbInWidth
            return this
        }

        fun thumbOutWidth(thumbOutWidth: Int): OSSeekBarBuilder {
            this.thumbOutWidth = thumbOutWidth
            return this
        }

        fun thumbInMaxWidth(thumbInMaxWidth: Int): OSSeekBarBuilder {
            this.thumbInMaxWidth = thumbInMaxWidth
            return this
        }

        /**
         * Takes an Int, so only whole scales such as 1 or 2 can be set here.
         */
        fun thumbInMaxScal(thumbInMaxScal: Int): OSSeekBarBuilder {
            this.thumbInMaxScal = thumbInMaxScal.toFloat()
            return this
        }

        fun thumbOutMaxScal(thumbOutMaxScal: Int): OSSeekBarBuilder {
            this.thumbOutMaxScal = thumbOutMaxScal.toFloat()
            return this
        }

        fun thumbOutColor(thumbOutColor: Int): OSSeekBarBuilder {
            this.thumbOutColor = thumbOutColor
            return this
        }

        fun thumbInColor(thumbInColor: Int):
                OSSeekBarBuilder {
            this.thumbInsideColor = thumbInColor
            return this
        }

        fun secondTrackColorDisable(secondTrackColorDisable: Int): OSSeekBarBuilder {
            this.secondTrackColorDisable = secondTrackColorDisable
            return this
        }

        fun thumbOutColorDisable(thumbOutColorDisable: Int): OSSeekBarBuilder {
            this.thumbOutColorDisable = thumbOutColorDisable
            return this
        }

        fun thumbInsideColorDisable(thumbInsideColorDisable: Int): OSSeekBarBuilder {
            this.thumbInsideColorDisable = thumbInsideColorDisable
            return this

        }

        fun leftIcon(@DrawableRes leftIcon: Int): OSSeekBarBuilder {
            this.leftIcon = leftIcon
            return this
        }

        fun rightIcon(@DrawableRes rightIcon: Int): OSSeekBarBuilder {
            this.rightIcon = rightIcon
            return this
        }

        /**
         * the following are for the HIOS
         */
        fun thumbHeightHios(thumbHeightHios: Float): OSSeekBarBuilder {
            this.thumbHeightHios = thumbHeightHios
            return this
        }

        fun thumbHalfWidthHios(halfWidth: Int): OSSeekBarBuilder {
            return this
        }

        fun thumbShadowRadiusHiosMin(radiusMin: Int): OSSeekBarBuilder {
            return this
        }

        fun thumbShadowRadiusHiosMax(radiusMax: Int): OSSeekBarBuilder {
            return this
        }

        fun thumbShadowDyMin(dyMin: Int): OSSeekBarBuilder {
            return this
        }

        fun thumbShadowDyMax(dyMax: Int): OSSeekBarBuilder {
            return this
        }

        fun thumbShadowColor(@ColorInt shadowColor: Int): OSSeekBarBuilder {
            return this
        }

        fun thumbShadowColorAlphaMin(alphaMin: Int): OSSeekBarBuilder {
            return this
        }

        fun thumbShadowColorAlphaMax(alphaMax: Int): OSSeekBarBuilder {
            return this
        }
    }
}
