/*
 * A discrete slider view whose value snaps to evenly spaced stops between min and max. It draws a
 * track, one dot per stop, optional value labels and a round thumb, in one of two styles chosen by
 * Utils.IS_HIOS. Settings flow from OSSectionSeekBarBuilder through config() into
 * initConfigByPriority(), which validates ranges and sizes, derives mDelta, mSectionValue and the
 * labels, and snaps the progress. onMeasure() then derives the pixel stops mLeft, mRight and
 * mSectionOffset, which drawing and touch mapping share. In the HIOS style one ValueAnimator moves
 * the thumb, shrinks it and widens the track while pressed, and reverses on release; progress
 * changes reach an OnProgressChangedListener.
 */
package com.transsion.widgetslib.widget.seekbar

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator

import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat

import com.transsion.widgetslib.R
import com.transsion.widgetslib.util.Utils

import java.lang.ref.WeakReference
import java.math.BigDecimal

import app.log.DebugLog

/**
 * Being open, the class lets subclasses override configBuilder, its one open member; the
 * JvmOverloads constructor serves both code and XML inflation.
 */
open class OSSectionSeekbar
@JvmOverloads
constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(mContext, attrs, defStyleAttr) {
    // Used only as the tag of the debug log written on each animation frame.
    private val TAG = OSSectionSeekbar::class.java.simpleName
    // Pixel x of the two end stops, set in onMeasure; in LTR mLeft is stop 0, in RTL mRight is.
    // They stay 0 until the first measure, so drawing and touch mapping rely on a completed
    // layout.
    private var mLeft = 0f
    private var mRight = 0f
    // Current thumb center in pixels. The draw methods recompute it from progressFloat only while
    // no drag (and, in HIOS, no animation) owns it.
    private var mThumbCenterX = 0f
    // End and start x of the running HIOS animation; onTouchMoveHIOS may rewrite mToThumbCenterX
    // mid-animation to retarget it without restarting.
    private var mToThumbCenterX = 0f
    private var mFromThumbCenterX = 0f
    // 1 at rest; the HIOS press animation drives it toward 0 and release back to 1. It scales the
    // inner disc's radius and alpha and the outer ring's radius.
    private var mCurrentScaleFactor = 1f
    private var mFromScaleFactor = 1f
    // Raw x at ACTION_DOWN; HIOS moves are ignored until the pointer leaves it by more than
    // OSSeekbar.dp2px(1).
    private var mTouchDownPosition = 0f
    // Previous and current pointer x of HIOS moves; their difference drives the 2/3 follow of the
    // thumb between stops.
    private var mLastPointerPosition = 0f
    private var mCurrentPointerPosition = 0f
    // Created lazily, reused while idle and replaced by a new instance when a start interrupts a
    // running one.
    private var mThumbIntervalAnimator: ValueAnimator?=null
    private var onProgressChangedListener: OnProgressChangedListener? = null
    // Labels keyed by stop index 0..mSectionCount; a missing key draws no text.
    // initSectionTextArray rebuilds it and setCustomSectionTextArray replaces it.
    private var mSectionTextArray = SparseArray<String>()

    /**
     * Default minimum value for this [OSSectionSeekbar]
     */
    var min = 0f
        private set

    /**
     * Default maximum value for this [OSSectionSeekbar]
     */
    var max = 0f
        private set

    /**
     * Get the current progress of this [OSSectionSeekbar]
     * @see .getProgress
     * @see .setProgress
     */
    @get:JvmName("getProgressFloat")
    var progressFloat = 0f
        // setProgress keeps this on a stop, but during a HIOS drag or animation it follows the
        // thumb continuously between stops.
        private set
    // Index of the stop nearest progressFloat, 0..mSectionCount. HIOS move and release compare a
    // new index against it to decide when onProgressChanged fires.
    private var mCurrentSection = 0
    // Number of intervals, so mSectionCount + 1 dots are drawn; initConfigByPriority replaces zero
    // or negative values with 10.
    private var mSectionCount = 0
    // When false, labels are neither drawn nor given height in onMeasure.
    private var mDisplayCharacters = false
    // max - min; never zero after initConfigByPriority, which turns equal bounds into 0..100.
    private var mDelta = 0f
    private var mTrackLength // LeftSide --- RightSide
        = 0f
    private var mSectionValue // div
        = 0f
    private var mSectionOffset // div
        = 0f
    // Chooses the direction the animator's update listener interpolates scale and track width:
    // true toward the rest state, false toward the pressed state.
    private var mFromUpEvent = false

    /**
     * The color may convert itself
     * if you give a color with alpha value,it must be ARGB
     */
    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mTrackColor = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mSecondTrackColor = 0

    // The Disable colors are returned by the getters near setProgress whenever isEnabled is false.
    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mSecondTrackColorDisable = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mThumbOutColor = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mThumbOutColorDisable = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mThumbInsideColor = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mThumbInsideColorDisable = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mDotsColor = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mDotsSelectedColor = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mDotsSelectedColorDisable = 0

    @SuppressLint("ResourceAsColor")
    @ColorInt
    private var mSectionTextColor = 0
    // Rest stroke width in pixels. The non-HIOS style draws the gray part with it, and HIOS
    // release animates the stroke back to it.
    private var mTrackSize = 0
    // Stroke width of both HIOS track layers, animated between mTrackSize at rest and
    // mTrackWidthMax while pressed.
    private var mCurrentSourceTrackWidth = 0f
    // Stroke width captured at each animation start, so an interrupted animation continues from
    // the width on screen.
    private var mFromTrackWidth = 0f
    private var mCurrentSourceSecondTTrackWidth = 0f
    // Non-HIOS stroke of the progress part; initConfigByPriority keeps it at least mTrackSize.
    private var mSecondTrackSize = 0
    // Pressed stroke width that the HIOS press animation grows the track toward.
    private var mTrackWidthMax = 0f
    private var mDotsSize = 0
    // Inner disc and outer ring diameters in pixels. Half of mThumbOutWidth also sets the thumb
    // row's height and the minimum inset of the end stops.
    private var mThumbInWidth = 0
    private var mThumbOutWidth = 0
    // Scratch bounds for onMeasure; afterward they hold the last measured label, whose height
    // drawNonHIOS uses as the baseline offset.
    private val mRectText = Rect()
    // Scratch bounds used only by calculateMaxHeight.
    private val mRectHeightText = Rect()
    private var mTextTopMargin = 0
    private var mTextBottomMargin = 0
    // Space above and below the thumb row; drawHIOS adds it once more between the thumb and the
    // labels.
    private var mProcessMarginTopBottow = 0
    private var mSectionTextSize = 0
    private val mTextSpace = dp2px(2)
    // Label spacing in stops, raised to 1 when below 1; initSectionTextArray uses it only for even
    // section counts.
    private var mSectionTextInterval = 0

    /**
     * By default, it is false.
     * and set to true by the builder or when the section value is below 1
     */
    private var isFloatType = false

    /**
     * Set to the enabled state in [MotionEvent.ACTION_DOWN] and [MotionEvent.ACTION_MOVE],
     * false on [MotionEvent.ACTION_UP] and [MotionEvent.ACTION_CANCEL]
     */
    private var isThumbOnDragging = false

    /**
     * False on it's initial statues in [MotionEvent.ACTION_DOWN],
     * and set true when perform [MotionEvent.ACTION_MOVE]
     */
    private var isTouchMove = false
    // True while the HIOS thumb animator runs, so drawHIOS then leaves mThumbCenterX to the
    // animator instead of recomputing it.
    private var isCenterXAnimation = false

    /**
     * Indicates the touch point is initial on seek thumb or not
     */
    private var isTouchOnThumb = false
    // Cached builder; config() clears it, so each configBuilder access after a build starts from
    // theme defaults again.
    private var mOSSectionSeekBarBuilder: OSSectionSeekBarBuilder? = null
    // Last snapped stop of a non-HIOS drag; listeners fire only when the stop under the finger
    // changes.
    private var mPreThumbCenterX = 0f
    // mPaint draws the track, dots and labels; mCirclePaint draws the thumb. Each draw resets the
    // color, width and style it needs.
    private val mPaint: Paint
    private val mCirclePaint: Paint

    companion object {
        /**
         * Uses the system display metrics, not this view's context, and truncates: at density
         * 2.75, 3 dp gives 8.25, so 8.
         */
        fun dp2px(dp: Int): Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()

        /**
         * Like dp2px but in sp units, so the user's font scale also applies; the result is
         * truncated.
         */
        fun sp2px(sp: Int): Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()

        /**
         * Release animation length in milliseconds, used on ACTION_UP in the HIOS style.
         */
        private const val THUMB_INTER_TRANSLATION_DURATION = 250 //os体逻辑 停手动画
        private const val THUMB_INTER_TRAN_DURATION_HIOS = 250
        /**
         * Press and move animation length in milliseconds in the HIOS style.
         */
        private const val THUMB_INTER_TRAN_ON_THUMB_DURATION_HIOS = 200
    }

    init {
        //config default
        configBuilder.build()
        val typedArray = mContext.obtainStyledAttributes(
            attrs,
            R.styleable.OSSectionSeekbar,
            defStyleAttr,
            0
        )
        // Missing attributes give 0, 100 and a progress equal to min.
        min = typedArray.getFloat(R.styleable.OSSectionSeekbar_osSectionSeekbarMin, 0.0f)
        max = typedArray.getFloat(R.styleable.OSSectionSeekbar_osSectionSeekbarMax, 100.0f)
        progressFloat = typedArray.getFloat(R.styleable.OSSectionSeekbar_osSectionSeekbarProgress, min)
        // Computed with the builder's 0..100 range and 5 sections; initConfigByPriority's
        // setProgress recomputes it from the XML values.
        mCurrentSection = calculateCurrentSection()
        mSectionCount =
            typedArray.getInteger(R.styleable.OSSectionSeekbar_osSectionSeekbarSectionCount, 5)
        mDisplayCharacters =
            typedArray.getBoolean(R.styleable.OSSectionSeekbar_osSectionSeekbarDisplayCharacters, true)
        // The enabled attribute defaults to the view's current state.
        isEnabled = typedArray.getBoolean(R.styleable.OSSectionSeekbar_android_enabled, isEnabled)
        typedArray.recycle()
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.textAlign = Paint.Align.CENTER
        mCirclePaint = Paint()
        mCirclePaint.isAntiAlias = true
        mCirclePaint.strokeCap = Paint.Cap.ROUND
        mCirclePaint.textAlign = Paint.Align.CENTER
        // align initial values correctly
        initConfigByPriority()
    }


    // progressFloat rounded half up, so 2.5 gives 3 and 2.4 gives 2.
    val progress: Int
        get() = Math.round(progressFloat)

    // The style is chosen on each draw from Utils.IS_HIOS; both branches read the pixel geometry
    // set in onMeasure.
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (Utils.IS_HIOS) {
            drawHIOS(canvas)
        } else {
            drawNonHIOS(canvas)
        }
    }

    // With round caps, starting the line at mLeft - mThumbOutWidth / 2 + width / 2 puts its left
    // edge at the thumb's outer edge. For example, mLeft 21, mThumbOutWidth 42 and width 9 give
    // fromX 4.5, with the cap reaching x 0.
    private fun drawHIOS(canvas: Canvas) {
        val centerY = (paddingTop
                + mProcessMarginTopBottow
                + mThumbOutWidth * 0.5f)

        //section text
        mPaint.color = mSectionTextColor
        mPaint.textSize = mSectionTextSize.toFloat()
        val fromX = mLeft - mThumbOutWidth / 2 + mCurrentSourceTrackWidth / 2
        val toX =
            mRight + mThumbOutWidth / 2 - mCurrentSourceTrackWidth / 2
        // The baseline sits |ascent| below the text margin, so the tallest glyphs start just under
        // the thumb row plus both margins.
        val sectionY = (mThumbOutWidth * 0.5f
                + centerY
                + mProcessMarginTopBottow
                + mTextTopMargin
                + Math.abs(mPaint.fontMetrics.ascent))

        //在关闭动画时候 tick 变化需要此逻辑
        if (!isThumbOnDragging && !isCenterXAnimation) {
            // For example, mLeft 21, mRight 579, track 558, range 0..100 and progress 40 give 21 +
            // 5.58 × 40 = 244.2 in LTR and 579 - 223.2 = 355.8 in RTL.
            mThumbCenterX = if (Utils.isRtl()) mRight - mTrackLength / mDelta *
                    (progressFloat - min) else mLeft + mTrackLength / mDelta *
                    (progressFloat - min)
        }

        //ProcessBar(Gray)
        mPaint.color = mTrackColor
        mPaint.strokeWidth = mCurrentSourceTrackWidth
        canvas.drawLine(fromX, centerY, toX, centerY, mPaint)

        //ProcessBar(Blue)
        mPaint.color = secondTrackColor
        mPaint.strokeWidth = mCurrentSourceTrackWidth
        if (Utils.isRtl()) {
            canvas.drawLine(mThumbCenterX, centerY, toX, centerY, mPaint)
        } else {
            canvas.drawLine(fromX, centerY, mThumbCenterX, centerY, mPaint)
        }

        //section dots
        for (i in 0..mSectionCount) {
            val dotX = (if (Utils.isRtl()) mRight - i * mSectionOffset else mLeft +
                    i * mSectionOffset)
            // A dot is highlighted once it lies behind the thumb's leading edge, so dots light up
            // as the thumb passes them rather than by section index.
            val shouldDrawThumb: Boolean = if (Utils.isRtl()) {
                dotX > mThumbCenterX - mThumbOutWidth / 2
            } else {
                dotX < mThumbCenterX + mThumbOutWidth / 2
            }

            //先绘制高亮部分会被蓝色部分覆盖掉，所以在第一次绘制时透明，如果高亮在加个遮罩
            if (shouldDrawThumb) {
                // dotColor switches to the disabled selected color when the view is disabled.
                mPaint.color = dotColor
            } else {
                mPaint.color = mDotsColor
            }
            canvas.drawCircle(dotX, centerY, mDotsSize * 0.5f, mPaint)
            mPaint.color = mSectionTextColor
            // A label is drawn only when its key exists and labels are enabled; the text is
            // centered on the dot by the paint's alignment.
            if (mSectionTextArray[i, null] != null &&
                mDisplayCharacters
            ) {
                canvas.drawText(mSectionTextArray[i], dotX, sectionY, mPaint)
            }
        }
        // mCirclePaint keeps the FILL style here (the paint default, and reset below), so the
        // outer ring is a filled disc with the inner disc drawn over it.
        mCirclePaint.color = thumbOutColor
        // The ring radius runs from 90% of the outer half width at scale 0 to 100% at scale 1.
        // mThumbOutWidth / 2 is integer division, so 15 gives 7.
        if (mCurrentScaleFactor >= 0) {
            canvas.drawCircle(
                mThumbCenterX,
                centerY,
                (mThumbOutWidth / 2 *
                        (mCurrentScaleFactor * 0.1f + 0.9f)),
                mCirclePaint
            )
        }
        mCirclePaint.style = Paint.Style.FILL
        val bgColor = thumbInsideColor
        // The inner disc fades and shrinks with the scale factor: at 0.5 it has half the radius
        // and half the alpha, and at 0 it is gone.
        mCirclePaint.color = getAnimThumbInsideColor(bgColor)
        canvas.drawCircle(
            mThumbCenterX,
            centerY,
            (mThumbInWidth / 2) * mCurrentScaleFactor,
            mCirclePaint
        )
    }

    // The progress and rest parts are drawn with separate widths, dots are highlighted by section
    // index, and the thumb is a stroked ring around a filled disc.
    private fun drawNonHIOS(canvas: Canvas) {
        val centerY = (paddingTop
                + mProcessMarginTopBottow
                + mThumbOutWidth * 0.5f)

        //section text
        mPaint.color = mSectionTextColor
        mPaint.textSize = mSectionTextSize.toFloat()
        val fromX = mLeft
        val toX = mRight
        // mRectText.height() is the height of the last label measured in onMeasure.
        val sectionY = (mThumbOutWidth * 0.5f
                + centerY
                + mProcessMarginTopBottow
                + mTextTopMargin
                + mRectText.height())
        // No animator drives this style, so the thumb follows progress whenever no drag is active.
        if (!isThumbOnDragging) {
            mThumbCenterX = if (Utils.isRtl()) mRight - mTrackLength / mDelta *
                    (progressFloat - min) else mLeft + mTrackLength / mDelta *
                    (progressFloat - min)
        }

        //ProcessBar(Blue)
        mPaint.color = secondTrackColor
        mPaint.strokeWidth = mSecondTrackSize.toFloat()
        if (Utils.isRtl()) {
            canvas.drawLine(mThumbCenterX, centerY, toX, centerY, mPaint)
        } else {
            canvas.drawLine(fromX, centerY, mThumbCenterX, centerY, mPaint)
        }

        //ProcessBar(Gray)
        mPaint.color = mTrackColor
        mPaint.strokeWidth = mTrackSize.toFloat()
        if (Utils.isRtl()) {
            canvas.drawLine(fromX, centerY, mThumbCenterX, centerY, mPaint)
        } else {
            canvas.drawLine(mThumbCenterX, centerY, toX, centerY, mPaint)
        }

        //section dots
        for (i in 0..mSectionCount) {
            val dotX = (if (Utils.isRtl()) mRight - i * mSectionOffset else mLeft +
                    i * mSectionOffset)
            // Dots up to the current section are highlighted only while enabled; a disabled bar
            // shows every dot in mDotsColor.
            val isHighColor = i <= mCurrentSection && isEnabled
            //先绘制高亮部分会被蓝色部分覆盖掉，所以在第一次绘制时透明，如果高亮在加个遮罩
            if (isHighColor) {
                mPaint.color = mDotsSelectedColor
            } else {
                mPaint.color = mDotsColor
            }
            canvas.drawCircle(dotX, centerY, mDotsSize * 0.5f, mPaint)
            mPaint.color = mSectionTextColor
            if (mSectionTextArray[i, null] != null &&
                mDisplayCharacters
            ) {
                canvas.drawText(mSectionTextArray[i], dotX, sectionY, mPaint)
            }
        }
        mCirclePaint.color = thumbOutColor
        mCirclePaint.style = Paint.Style.STROKE
        // The stroke is centered on its radius, so it covers exactly the band between the two
        // circles: outer 14 and inner 8 give stroke 3, disc radius 4 and ring radius 5.5, spanning
        // 4 to 7.
        val strokeWidth = (mThumbOutWidth - mThumbInWidth) * 0.5f
        val r2 = (mThumbInWidth shr 1).toFloat()
        mCirclePaint.strokeWidth = strokeWidth
        canvas.drawCircle(mThumbCenterX, centerY, r2 + strokeWidth * 0.5f, mCirclePaint)
        mCirclePaint.style = Paint.Style.FILL
        mCirclePaint.color = thumbInsideColor
        canvas.drawCircle(mThumbCenterX, centerY, r2, mCirclePaint)
    }

    // The layout request is posted, so it runs after the current layout pass instead of inside it.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post(Runnable { this.requestLayout() })
    }

    // Only a Bundle made by onSaveInstanceState is unpacked; any other state goes straight to the
    // superclass.
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            val bundle = state
            progressFloat = bundle.getFloat("progress")
            mCurrentSection = calculateCurrentSection()
            val superState = bundle.getParcelable<Parcelable>("save_instance")
            super.onRestoreInstanceState(superState)
            // Snaps the restored value to a stop and notifies the listener with fromUser false.
            setProgress(progressFloat)
            return
        }
        super.onRestoreInstanceState(state)
    }

    // The superclass state is nested under its own key so that restore can hand it back.
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable("save_instance", super.onSaveInstanceState())
        bundle.putFloat("progress", progressFloat)
        return bundle
    }
    // Height is paddingTop + mThumbOutWidth + 2 × mProcessMarginTopBottow + paddingBottom, plus
    // the label block when labels are shown. For example, 0 + 42 + 2 × 8 + 0 = 58, plus 33 + 40 +
    // 0 for the labels, gives 131.
    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var mMeasureHeight = (paddingTop
                + mThumbOutWidth + mProcessMarginTopBottow * 2
                + paddingBottom)
        val maxSectionTextHeight = calculateMaxHeight()
        if (mDisplayCharacters) {
            mMeasureHeight += (mTextTopMargin + maxSectionTextHeight.toInt()
                    + mTextBottomMargin)
        }
        // With wrap_content the width is 180 dp, capped by an AT_MOST limit; an exact spec wins.
        val mMeasureWidth = resolveSize(dp2px(180), widthMeasureSpec)
        setMeasuredDimension(mMeasureWidth, mMeasureHeight)
        // These two values are provisional; mLeft and mRight are replaced below from the thumb and
        // label widths.
        mLeft = (paddingLeft + mThumbOutWidth / 2).toFloat()
        mRight = (measuredWidth - paddingRight - mThumbOutWidth / 2).toFloat()

        // initial text height
        mPaint.textSize = mSectionTextSize.toFloat()

        // calculate the half width of first visible text,
        // used to calculate left side offset
        if (mSectionTextArray.size() > 0) {
            // initial
            mRectText[0, 0, 0] = 0
            // Assumes key 0 exists whenever the array is non-empty, which initSectionTextArray and
            // setCustomSectionTextArray both ensure.
            val firstText = mSectionTextArray[0]
            mPaint.getTextBounds(firstText, 0, firstText.length, mRectText)
        }
        // The first stop sits far enough in for both half the thumb and half the first label:
        // thumb 42 and label 30 give max(21, 15) = 21.
        val v = Math.max(
            (mThumbOutWidth / 2).toDouble(),
            (mRectText.width() / 2.0f).toDouble()
        )
        mLeft = v.toFloat()

        // calculate the half width of last visible
        // text, used to calculate right side offset
        if (mSectionTextArray[mSectionCount, null] != null) {
            // initial
            mRectText[0, 0, 0] = 0
            val lastText = mSectionTextArray[mSectionCount]
            mPaint.getTextBounds(lastText, 0, lastText.length, mRectText)
        }
        val v2 = Math.max(
            (mThumbOutWidth / 2).toDouble(),
            (mRectText.width() / 2.0f).toDouble()
        )
        val rightSideOffset = v2.toFloat()
        mRight = (measuredWidth - rightSideOffset)
        mTrackLength = mRight - mLeft

        // Pixels between stops: a track of 558 with 5 sections gives 111.6.
        mSectionOffset = mTrackLength * 1.0f / mSectionCount
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.getActionMasked()) {
            MotionEvent.ACTION_DOWN -> {
                // Each press counts as a click for accessibility before any drag logic runs.
                performClick()
                parent.requestDisallowInterceptTouchEvent(true)
                // A disabled bar starts no drag, and the event then goes to the superclass.
                isThumbOnDragging = isEnabled
                isTouchMove = false
                if (isThumbOnDragging) {
                    if (Utils.IS_HIOS) {
                        onTouchDownHIOS(event)
                    } else {
                        onTouchDownNonHIOS(event)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                isThumbOnDragging = isEnabled
                if (isThumbOnDragging) {
                    if (Utils.IS_HIOS) {
                        onTouchMoveHIOS(event)
                    } else {
                        onTouchMoveNonHIOS(event)
                    }
                }
                // While enabled the bar consumes every move, keeping the gesture even when the
                // finger leaves the view.
                return isThumbOnDragging || super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Release and cancel are handled alike: the parent may intercept again and the
                // drag ends.
                parent.requestDisallowInterceptTouchEvent(false)
                isThumbOnDragging = false
                if (Utils.IS_HIOS) {
                    //触摸抬起来的时候判断是否有新的进度变化并更新相应的thumb动画
                    val currentSection = calculateCurrentSection(calculateProgress(event.getX()))
                    val willThumbCenterX = calThumbCxWhenSeekStepSection(event.getX())
                    progressFloat = calculateProgress(willThumbCenterX)
                    if (mCurrentSection != currentSection) {
                        mCurrentSection = currentSection
                        // The release reports onProgressChanged only when the finger ended on a
                        // different section from the last one reported.
                        onProgressChangedListener?.onProgressChanged(
                            this,
                            this.progress,
                            progressFloat,
                            true
                        )
                    }
                    // The thumb animates from where it is to the snapped stop. The update listener
                    // rewrites progressFloat on every frame and ends on the snapped value.
                    startThumbIntervalAnimationHios(
                        mThumbCenterX,
                        willThumbCenterX,
                        THUMB_INTER_TRANSLATION_DURATION.toLong()
                    )
                } else {
                    // The non-HIOS release always reports both callbacks, even when the value has
                    // not changed since the last move.
                    onProgressChangedListener?.onProgressChanged(
                        this,
                        this.progress,
                        progressFloat,
                        true
                    )
                    onProgressChangedListener?.onProgressContinuousChanged(
                        this,
                        this.progress,
                        progressFloat,
                        true
                    )
                }
                // Sent on every release or cancel, including when the bar is disabled and no start
                // was sent.
                onProgressChangedListener?.onStopTrackingTouch(this)
            }
        }
        return isThumbOnDragging || super.onTouchEvent(event)
    }

    // Returns the label block height: the paint's line spacing, raised to the tallest label's
    // bounds; no labels give 0.
    private fun calculateMaxHeight(): Float {
        if (mSectionTextArray.size() == 0) {
            return 0f
        }
        var defaultHeight =
            mPaint.fontSpacing //the highest line distance  of Paint

        val count = mSectionTextArray.size()
        for (i in 0 until count) {
            val sectionText = mSectionTextArray.valueAt(i)
            mPaint.getTextBounds(sectionText, 0, sectionText.length, mRectHeightText)
            defaultHeight = Math.max(defaultHeight, mRectHeightText.height().toFloat())
        }
        return defaultHeight
    }

    /**
     * After calling setter method,it must call [.config] to works
     */
    fun config(builder: OSSectionSeekBarBuilder) {
        // Sizes are copied as pixels because the builder converted them from dp or sp when they
        // were set.
        min = builder.min
        max = builder.max
        progressFloat = builder.progress
        isFloatType = builder.floatType
        mTrackSize = builder.trackSize
        mCurrentSourceTrackWidth = builder.trackSize.toFloat()
        mTrackWidthMax = builder.trackSizeMax.toFloat()
        mSecondTrackSize = builder.secondTrackSize
        mThumbInWidth = builder.thumbInWidth
        mThumbOutWidth = builder.thumbOutWidth
        mDotsSize = builder.dotsSize
        mTextTopMargin = builder.textTopMargin
        mTextBottomMargin = builder.textBottomMargin
        mProcessMarginTopBottow = builder.processMarginTopBottow
        mTrackColor = builder.trackColor
        mSecondTrackColor = builder.secondTrackColor
        mThumbOutColor = builder.thumbOutColor
        mThumbInsideColor = builder.thumbInsideColor
        mDotsColor = builder.dotsColor
        mDotsSelectedColor = builder.dotsSelectedColor
        mSectionCount = builder.sectionCount
        mSectionTextSize = builder.sectionTextSize
        mSectionTextColor = builder.sectionTextColor
        mSectionTextInterval = builder.sectionTextInterval
        mDisplayCharacters = builder.displayCharacters
        // initConfigByPriority ends with setProgress, which already notifies, so a listener
        // receives each callback twice per config.
        initConfigByPriority()
        onProgressChangedListener?.onProgressChanged(
            this,
            this.progress,
            progressFloat,
            false
        )
        onProgressChangedListener?.onProgressContinuousChanged(
            this,
            this.progress,
            progressFloat,
            false
        )
        // Clearing the cache means a later configBuilder returns a builder with theme defaults,
        // not the values just applied.
        mOSSectionSeekBarBuilder = null
        // The disabled colors take no part in validation, so they are applied after it.
        mSecondTrackColorDisable = builder.secondTrackColorDisable
        mThumbOutColorDisable = builder.thumbOutColorDisable
        mThumbInsideColorDisable = builder.thumbInsideColorDisable
        mDotsSelectedColorDisable = builder.dotsSelectedColorDisable
        requestLayout()
    }

    // Validates and derives the state every draw and touch path relies on. Equal bounds become
    // 0..100, reversed bounds swap (80..20 becomes 20..80), and progress is clamped into the
    // range.
    private fun initConfigByPriority() {
        // initial validation
        if (min == max) {
            min = 0.0f
            max = 100.0f
        }
        if (min > max) {
            val tmp = max
            max = min
            min = tmp
        }
        if (progressFloat < min) {
            progressFloat = min
        }
        if (progressFloat > max) {
            progressFloat = max
        }
        // The size fixes cascade: a track of 9 px with a second track of 6 px raises the second
        // track to 9 + dp2px(2), which can then raise both thumb widths.
        if (mSecondTrackSize < mTrackSize) {
            // Always make sure that
            // secondTrackSize >= trackSize
            mSecondTrackSize = mTrackSize + dp2px(2)
        }
        if (mThumbInWidth <= mSecondTrackSize) {
            // Always make sure that
            // thumbInWidth > secondTrackSize
            mThumbInWidth = mSecondTrackSize + dp2px(4)
        }
        if (mThumbOutWidth < mThumbInWidth) {
            // Always make sure that
            // thumbOutWidth >= thumbInWidth
            mThumbOutWidth = mThumbInWidth + dp2px(6)
        }

        // adjust sectionCount/offset/textArray
        // when any one among [min/max/sectionCount] changed.
        if (mSectionCount <= 0) {
            // A zero or negative count falls back to 10, which also keeps the divisions below
            // finite.
            mSectionCount = 10
        }
        mDelta = max - min
        // The value per section: 0..1 over 5 sections gives 0.2, which is below 1 and so switches
        // labels to one-decimal text.
        mSectionValue = mDelta / mSectionCount.toFloat()
        if (mSectionValue < 1) {
            isFloatType = true
        }
        if (mSectionTextInterval < 1) {
            mSectionTextInterval = 1
        }
        // The labels are rebuilt on every validation, so any custom labels are replaced.
        initSectionTextArray()

        // adjust progress by sectionValue
        setProgress(progressFloat)
    }

    // Labels are min + i × mSectionValue, so 0..100 over 5 sections gives 0, 20, 40, 60, 80, 100.
    // With an interval above 1 and an even count, only every interval-th stop is labeled: 10
    // sections with interval 2 label 0, 2, 4, 6, 8, 10, while an odd count labels every stop.
    private fun initSectionTextArray() {
        mSectionTextArray.clear()

        // With an interval above 1 and an even section count,
        // only every interval-th section gets a text
        val skipEmptyText = mSectionTextInterval > 1 && mSectionCount % 2 == 0
        for (i in 0..mSectionCount) {
            val textValue = min + mSectionValue * i
            val text = if (isFloatType) float2String(textValue) else textValue
                .toInt().toString()
            if (skipEmptyText) {
                if (i % mSectionTextInterval == 0) {
                    val finalTextValue = min + mSectionValue * i
                    val finalText =
                        if (isFloatType) float2String(finalTextValue) else textValue
                            .toInt().toString()
                    mSectionTextArray.put(i, finalText)
                }
            } else {
                mSectionTextArray.put(i, text)
            }
        }
    }

    // Gives one-decimal text, so 0.2f becomes "0.2" and 1f becomes "1.0".
    private fun float2String(f: Float): String {
        return formatFloat(f).toString()
    }

    private fun formatFloat(f: Float): Float {
        // Rounding mode 4 is ROUND_HALF_UP, so 0.25 becomes 0.3; BigDecimal.valueOf parses the
        // double's decimal text.
        return BigDecimal.valueOf(f.toDouble()).setScale(1, 4).toFloat()
    }

    // Keeps the RGB bits and multiplies alpha by the scale factor: 0xFFFFFFFF at scale 0.5 gives
    // alpha 127, so 0x7FFFFFFF.
    private fun getAnimThumbInsideColor(color: Int): Int {
        val alhphaColor = color ushr 24
        val alpha = (alhphaColor * mCurrentScaleFactor)
        val result = color and 0x00ffffff or ((alpha.toInt() shl 24))
        return result
    }

    // Nearest stop index, rounded half up: range 0..100 with 5 sections gives 50 → 2.5 → 3 and 47
    // → 2.35 → 2.
    private fun calculateCurrentSection(
        // This method is suitable for initializing.
        // Therefore, do not modify this method for special cases
        progress: Float = progressFloat
    ): Int {
        return Math.round((progress - min) / mDelta * mSectionCount)
    }

    // Inverse of the draw mapping: in LTR, x 300 with mLeft 21, track 558 and range 0..100 gives
    // 279 × 100 / 558 = 50. RTL measures from mRight.
    private fun calculateProgress(
        thumbCenterX: Float = mThumbCenterX
    ): Float {
        return if (Utils.isRtl()) (mRight -
                thumbCenterX) * mDelta / mTrackLength + min else {
            (thumbCenterX - mLeft) *
                    mDelta / mTrackLength + min
        }
    }

    /**
     * Animates the thumb center from [fromCenterX] to [toCenterX] and the track width
     *
     * @param fromCenterX
     * @param toCenterX
     * @param duration
     */
    private fun startThumbIntervalAnimationHios(
        fromCenterX: Float,
        toCenterX: Float,
        duration: Long,
        fromUpEvent: Boolean = true//true when started by ACTION_UP/ACTION_CANCEL
    ) {
        // The flag is set before any cancel below, whose listener clears it; start() then sets it
        // again through onAnimationStart.
        isCenterXAnimation = true
        if (mThumbIntervalAnimator == null) {
            mThumbIntervalAnimator = createThumbIntervalAnimatorHios()
        } else {
            val mThumbIntervalAnimator = mThumbIntervalAnimator as ValueAnimator
            // A running animator is cancelled and replaced, so the new start values apply at once;
            // an idle one is reused.
            if (mThumbIntervalAnimator.isRunning) {
                mThumbIntervalAnimator.cancel()
                this.mThumbIntervalAnimator = createThumbIntervalAnimatorHios()
            }
        }
        mThumbIntervalAnimator!!.duration = duration
        mFromThumbCenterX = fromCenterX
        mToThumbCenterX = toCenterX
        // Start values are captured from the live state, so an animation started mid-flight
        // continues from what is on screen.
        mFromTrackWidth = mCurrentSourceTrackWidth
        mFromUpEvent = fromUpEvent

        mFromScaleFactor = mCurrentScaleFactor
        // Release eases out along a cubic curve; press and move run linearly.
        mThumbIntervalAnimator?.interpolator =
            if (fromUpEvent) PathInterpolator(0.0f, 0.0f, 0.20f, 1.0f) else
                LinearInterpolator()
        mThumbIntervalAnimator?.start()
    }

    // One animator drives position, scale and track width together over 0..1, and each frame
    // recalculates progress from the animated x.
    private fun createThumbIntervalAnimatorHios(): ValueAnimator {
        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)

        valueAnimator.addUpdateListener { animation ->
            val curValue = animation.animatedValue as Float
            //左右直接移动
            mThumbCenterX = (mFromThumbCenterX +
                    (mToThumbCenterX - mFromThumbCenterX) * curValue.toFloat())
            // Release moves the scale toward 1; press moves it toward 0. From scale 1 at value 0.5
            // a press gives 0.5.
            if (mFromUpEvent) { //松手曲线
                mCurrentScaleFactor =
                    mFromScaleFactor + (1 - mFromScaleFactor) * curValue
            } else { //落手直线
                mCurrentScaleFactor = mFromScaleFactor - mFromScaleFactor * curValue
            }
            if (mFromUpEvent) {
                // Release shrinks the stroke back to mTrackSize, and press grows it toward
                // mTrackWidthMax.
                mCurrentSourceTrackWidth = mFromTrackWidth -
                        (mFromTrackWidth - mTrackSize) * curValue.toFloat()
                mCurrentSourceSecondTTrackWidth = mCurrentSourceTrackWidth
            } else {
                mCurrentSourceTrackWidth = mFromTrackWidth +
                        (mTrackWidthMax - mFromTrackWidth) * curValue.toFloat()
                mCurrentSourceSecondTTrackWidth = mCurrentSourceTrackWidth
            }
            // Progress follows the animated x, so listeners get continuous values in between
            // stops, marked as user-driven.
            progressFloat = calculateProgress()
            onProgressChangedListener?.onProgressContinuousChanged(
                this,
                this.progress,
                progressFloat,
                true
            )
            DebugLog.debug(
                TAG, "mCurrentSourceTrackWidth = " +
                        mCurrentSourceTrackWidth + " mFromTrackWidth = " +
                        mFromTrackWidth + " mTrackWidthMax = " +
                        mTrackWidthMax + " mFromUpEvent = " + mFromUpEvent
                        + " curValue = " + curValue
            )
            // invalidate is needed because drawHIOS reads the fields this frame just wrote.
            invalidate()
        }
        // The flag tracks the animator's life; cancel and end both clear it, so drawing returns to
        // progress-based placement.
        valueAnimator.addListener(object : Animator.AnimatorListener {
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
        return valueAnimator
    }

    // A press only starts the pressed look: the animation keeps the thumb x and changes scale and
    // track width over 200 ms. Progress is taken from the thumb, not the finger.
    private fun onTouchDownHIOS(event: MotionEvent) {
        mTouchDownPosition = event.getX()
        mLastPointerPosition = event.getX()
        //判断手指当前按在那触发类型 方便计算曲线
        isTouchOnThumb = Math.abs(event.getX() - mThumbCenterX) <= mThumbOutWidth / 2f
        startThumbIntervalAnimationHios(
            mThumbCenterX,
            mThumbCenterX,
            THUMB_INTER_TRAN_ON_THUMB_DURATION_HIOS.toLong(),
            false
        )
        progressFloat = calculateProgress()
        mCurrentSection = calculateCurrentSection()
        onProgressChangedListener?.onStartTrackingTouch(this)
    }

    // The non-HIOS style snaps the thumb to the stop nearest the finger at once and reports only
    // the start of tracking.
    private fun onTouchDownNonHIOS(event: MotionEvent) {
        mThumbCenterX = calThumbCxWhenSeekStepSection(event.getX())
        mPreThumbCenterX = mThumbCenterX
        progressFloat = calculateProgress()
        mCurrentSection = calculateCurrentSection()
        invalidate()
        onProgressChangedListener?.onStartTrackingTouch(this)
    }

    // A move that changes the section jumps the thumb, animated to a stop; otherwise the thumb
    // follows the finger at 2/3 speed, clamped to the track. The first move after a press
    // (isTouchMove false) is handled apart, because the press did not place the thumb on a stop.
    private fun onTouchMoveHIOS(event: MotionEvent) {
        if (Math.abs(event.getX() - mTouchDownPosition) >
            OSSeekbar.dp2px(1)
        ) {
            mCurrentPointerPosition = event.getX()

            // willThumbCenterX is the nearest stop, isThumbCorrectOnTick says the finger lies
            // within half a thumb past it, and refSection is the section of the raw finger x.
            val willThumbCenterX = calThumbCxWhenSeekStepSection(event.getX())
            val isThumbCorrectOnTick = getDragOnThreshold(willThumbCenterX, event)
            val refSection =
                calculateCurrentSection(calculateProgress(event.getX()))
            if (refSection != mCurrentSection && (isTouchMove && isThumbCorrectOnTick ||
                        !isTouchMove)
            ) {
                // The first move aims at the clamped finger x, because the thumb may not be on any
                // stop yet; later moves aim at the stop.
                val toThumbCenterX = if (isTouchMove) {
                    willThumbCenterX
                } else {
                    //由于onTouchDown触发的 没有在齿轮里面
                    getLimitPosition(event.getX())
                }
                // Progress takes the stop's value, although the animation may first aim elsewhere.
                progressFloat = calculateProgress(willThumbCenterX)
                mCurrentSection = refSection
                // A running animation is retargeted rather than restarted, keeping its elapsed
                // time and curve.
                if (mThumbIntervalAnimator != null && mThumbIntervalAnimator!!.isRunning) {
                    mToThumbCenterX = toThumbCenterX
                } else {
                    startThumbIntervalAnimationHios(
                        mThumbCenterX,
                        toThumbCenterX,
                        THUMB_INTER_TRAN_ON_THUMB_DURATION_HIOS.toLong(),
                        false
                    )
                }

                onProgressChangedListener?.onProgressChanged(
                    this,
                    this.progress,
                    progressFloat,
                    true
                )
            } else {
                // With no section change, a running animation keeps chasing the clamped finger x.
                if (mThumbIntervalAnimator != null && mThumbIntervalAnimator!!.isRunning) {
                    mToThumbCenterX = getLimitPosition(event.getX())
                } else {
                    // The first move without a section change animates toward the finger, from the
                    // press position, instead of jumping there.
                    if (!isTouchMove) {
                        //停靠到0/10判断之前所处的位置方向
                        startThumbIntervalAnimationHios(
                            mThumbCenterX,
                            getLimitPosition(event.getX()),
                            THUMB_INTER_TRAN_ON_THUMB_DURATION_HIOS.toLong(),
                            false
                        )
                    } else {
                        // The thumb moves 2/3 of the pointer delta: a 30 px move shifts it 20 px,
                        // clamped to mLeft..mRight.
                        val updatePosition =
                            (mCurrentPointerPosition -
                                    mLastPointerPosition) * 2 / 3 +
                                    mThumbCenterX
                        val limitPosition = getLimitPosition(updatePosition)
                        mThumbCenterX = limitPosition
                        progressFloat = calculateProgress()
                        onProgressChangedListener?.onProgressContinuousChanged(
                            this,
                            this.progress,
                            progressFloat,
                            true
                        )
                        invalidate()
                    }
                }
            }
            // Records the position for the next move's delta and marks that a move has happened.
            mLastPointerPosition = mCurrentPointerPosition
            isTouchMove = true
        }
    }

    // Clamps a pixel x into the track, so the thumb never passes the end stops.
    private fun getLimitPosition(updatePosition: Float): Float {
        var limitPosition = updatePosition
        if (limitPosition < mLeft) {
            limitPosition = mLeft
        } else if (limitPosition > mRight) {
            limitPosition = mRight
        }
        return limitPosition
    }

    // True when the finger is on the leading side of the stop within half a thumb: with thumb 42
    // and stop 300, LTR accepts x 300..321 and RTL accepts 279..300. The half width uses integer
    // division.
    private fun getDragOnThreshold(
        thumbPosition: Float,
        eve: MotionEvent
    ): Boolean {
        return if (Utils.isRtl()) {
            (eve.getX() - thumbPosition) >= -mThumbOutWidth / 2 &&
                    (eve.getX() - thumbPosition) <= 0
        } else {
            (eve.getX() - thumbPosition) <= mThumbOutWidth / 2 &&
                    (eve.getX() - thumbPosition) >= 0
        }
    }

    // Everything changes only when the snapped stop changes, so listeners fire once per stop
    // crossed, not once per move event.
    private fun onTouchMoveNonHIOS(event: MotionEvent) {
        val willThumbCenterX = calThumbCxWhenSeekStepSection(event.getX())
        val isWillThumbCenterXChanged = willThumbCenterX != mPreThumbCenterX
        if (isWillThumbCenterXChanged) {
            mPreThumbCenterX = willThumbCenterX
            mThumbCenterX = willThumbCenterX
            progressFloat = calculateProgress()
            mCurrentSection = calculateCurrentSection()
            invalidate()
            onProgressChangedListener?.onProgressChanged(
                this,
                this.progress,
                progressFloat,
                true
            )
            onProgressChangedListener?.onProgressContinuousChanged(
                this,
                this.progress,
                progressFloat,
                true
            )
        }
    }

    // Snaps a finger x to the nearest stop, clamping outside the track. With mLeft 21, offset
    // 111.6 and x 200, the loop stops at i = 1 (132.6); 67.4 is over half an offset, so the result
    // is stop 2 at 244.2. The stops counted from mLeft are the same set RTL draws from mRight, up
    // to float rounding.
    private fun calThumbCxWhenSeekStepSection(touchX: Float): Float {
        var thumbStopX: Float
        if (touchX <= mLeft) {
            return mLeft
        }
        if (touchX >= mRight) {
            return mRight
        }

        thumbStopX = 0f
        var i = 0
        while (i <= mSectionCount) {
            thumbStopX = mLeft + i * mSectionOffset
            if (thumbStopX <= touchX && touchX - thumbStopX <= mSectionOffset) {
                break
            }
            i++
        }
        if (touchX - thumbStopX <= mSectionOffset / 2.0f) {
        } else {
            thumbStopX = mLeft + (i + 1) * mSectionOffset
        }
        return thumbStopX
    }

    // The enabled and disabled pairs are chosen on each read, so changing isEnabled takes effect
    // at the next draw.
    private val secondTrackColor: Int
        private get() {
            if (isEnabled) {
                return mSecondTrackColor
            }
            return mSecondTrackColorDisable
        }
    private val thumbOutColor: Int
        private get() {
            if (isEnabled) {
                return mThumbOutColor
            }
            return mThumbOutColorDisable
        }
    private val thumbInsideColor: Int
        private get() {
            if (isEnabled) {
                return mThumbInsideColor
            }
            return mThumbInsideColorDisable
        }
    private val dotColor: Int
        private get() {
            if (isEnabled) {
                return mDotsSelectedColor
            }
            return mDotsSelectedColorDisable
        }

    // Snaps to the nearest stop: 47 in 0..100 with 5 sections gives round(2.35) = 2, so 40.
    // Listeners get fromUser false, and postInvalidate may be called off the UI thread.
    fun setProgress(progress: Float) {
        val currentSection = Math.round((progress - min) / mDelta * mSectionCount)
        progressFloat = min + currentSection * mDelta / mSectionCount
        mCurrentSection = calculateCurrentSection()
        onProgressChangedListener?.onProgressChanged(
            this,
            this.progress,
            progressFloat,
            false
        )
        onProgressChangedListener?.onProgressContinuousChanged(
            this,
            this.progress,
            progressFloat,
            false
        )
        postInvalidate()
    }

    // Resolves os_platform_basic_color from the theme and falls back to the HIOS color resource.
    // The draw methods read the property of the same name, not this function.
    private fun secondTrackColor(): Int {
        val typedValue = TypedValue()
        val theme = mContext.theme
        val valid =
            theme.resolveAttribute(R.attr.os_platform_basic_color, typedValue, true)
        return if (valid) {
            ContextCompat.getColor(mContext, typedValue.resourceId)
        } else {
            ContextCompat.getColor(mContext, R.color.os_platform_basic_color_hios)
        }
    }

    // Same theme lookup as secondTrackColor(); the builder uses it as the non-HIOS selected dot
    // color.
    private fun thumbOutColor(): Int {
        val typedValue = TypedValue()
        val theme = mContext.theme
        val valid =
            theme.resolveAttribute(R.attr.os_platform_basic_color, typedValue, true)
        return if (valid) {
            ContextCompat.getColor(mContext, typedValue.resourceId)
        } else {
            ContextCompat.getColor(mContext, R.color.os_platform_basic_color_hios)
        }
    }

    @IntRange(from = 0, to = 255)
    fun setThumbInsideUnAbleColorHios(@IntRange(from = 0, to = 255) alpha: Int) {}
    // The color setters change only the enabled colors and redraw only on an actual change.
    fun setTrackColor(trackColor: Int) {
        if (mTrackColor != trackColor) {
            mTrackColor = trackColor
            invalidate()
        }
    }

    fun setSecondTrackColor(secondTrackColor: Int) {
        if (mSecondTrackColor != secondTrackColor) {
            mSecondTrackColor = secondTrackColor
            invalidate()
        }
    }

    fun setThumbOutColor(thumbOutColor: Int) {
        if (mThumbOutColor != thumbOutColor) {
            mThumbOutColor = thumbOutColor
            invalidate()
        }
    }

    fun setThumbInsideColor(thumbInsideColor: Int) {
        if (mThumbInsideColor != thumbInsideColor) {
            mThumbInsideColor = thumbInsideColor
            invalidate()
        }
    }

    // Creates the builder on first access, bound to this view and filled with theme defaults; call
    // build() on it to apply changes.
    open val configBuilder: OSSectionSeekBarBuilder
        get() {
            if (mOSSectionSeekBarBuilder == null) {
                mOSSectionSeekBarBuilder = OSSectionSeekBarBuilder(this)
            }
            return mOSSectionSeekBarBuilder!!
        }

    // The callback gets the section count and the current array and returns the one to use. Stops
    // left without a label get an empty string, so measuring never meets a missing key. A later
    // config() rebuilds the labels and replaces these.
    fun setCustomSectionTextArray(onCustomize: (Int, SparseArray<String>) -> SparseArray<String>) {
        mSectionTextArray = onCustomize.invoke(mSectionCount, mSectionTextArray)
        for (i in 0..mSectionCount) {
            if (mSectionTextArray[i] == null) {
                mSectionTextArray.put(i, "")
            }
        }
        requestLayout()
        invalidate()
    }

    fun getOnProgressChangedListener(): OnProgressChangedListener? {
        return onProgressChangedListener
    }

    fun setOnProgressChangedListener(onProgressChangedListener: OnProgressChangedListener?) {
        this.onProgressChangedListener = onProgressChangedListener
    }

    // fromUser is false for setProgress, config and restore, and true for touch-driven changes.
    interface OnProgressChangedListener {
        fun onProgressChanged(
            sectionSeekBar: OSSectionSeekbar,
            progress: Int,
            progressFloat: Float,
            fromUser: Boolean
        )

        /**
         * Has an empty default body, so implementers need not handle the per-frame updates.
         */
        fun onProgressContinuousChanged(
            sectionSeekBar: OSSectionSeekbar,
            progress: Int,
            progressFloat: Float,
            fromUser: Boolean
        ) {
        }

        fun onStartTrackingTouch(sectionSeekBar: OSSectionSeekbar)
        fun onStopTrackingTouch(sectionSeekBar: OSSectionSeekbar)
    }

    // Collects settings and applies them only when build() calls config() on the view, which is
    // held weakly. Without a view, every field stays 0 and build() does nothing.
    class OSSectionSeekBarBuilder(seekbar: OSSectionSeekbar?) {
        var min = 0f
        var max = 0f
        var progress = 0f
        var floatType = false
        var trackSize = 0
        var trackColor = 0
        var secondTrackSize = 0
        var secondTrackColor = 0
        var thumbOutColor = 0
        var thumbInsideColor = 0
        var thumbInWidth = 0
        var thumbOutWidth = 0
        var trackSizeMax = 0
        var dotsColor = 0
        var dotsSelectedColor = 0
        var dotsSize = 0
        var sectionCount = 0
        var sectionTextSize = 0
        var sectionTextColor = 0
        var sectionTextInterval = 0
        var displayCharacters = false
        var secondTrackColorDisable = 0
        var thumbOutColorDisable = 0
        var thumbInsideColorDisable = 0
        var dotsSelectedColorDisable = 0
        var textBottomMargin = 0
        var textTopMargin = 0
        var processMarginTopBottow = 0
        private var osSectionSeekbarWeakReference: WeakReference<OSSectionSeekbar>? = null

        /**
         * Defaults come from theme attributes, with fixed dp fallbacks where the attribute is
         * missing.
         */
        init {
            if (seekbar != null) {
                osSectionSeekbarWeakReference = WeakReference(seekbar)
                min = 0.0f
                max = 100.0f
                progress = 0.0f
                trackSize = Utils.getAttrDimen(
                    R.attr.os_seekbar_section_track_width, dp2px
                        (3), seekbar.mContext
                )
                trackColor = Utils.getAttrColor(
                    seekbar.mContext,
                    R.attr.os_fill_weaker,
                    R.color.os_fill_weaker_hios
                )
                secondTrackSize = Utils.getAttrDimen(
                    R.attr.os_seekbar_section_second_track_width, dp2px
                        (3), seekbar.mContext
                )
                secondTrackColor = Utils.getAttrColor(
                    seekbar.mContext,
                    R.attr.os_platform_basic_color,
                    R.color.os_platform_basic_color_hios
                )
                thumbOutColor = Utils.getAttrColor(
                    seekbar.mContext,
                    R.attr.os_platform_basic_color,
                    R.color.os_platform_basic_color_hios
                )
                thumbInsideColor = Utils.getAttrColor(
                    seekbar.mContext,
                    R.attr.os_seekbar_section_thumb_in_color,
                    R.color.os_color_white100
                )
                thumbInWidth = Utils.getAttrDimen(
                    R.attr.os_seekbar_section_thumb_in_width, dp2px
                        (8), seekbar.mContext
                )
                thumbOutWidth = Utils.getAttrDimen(
                    R.attr.os_seekbar_section_thumb_out_width, dp2px
                        (14), seekbar.mContext
                )
                trackSizeMax = Utils.getAttrDimen(
                    R.attr.os_seekbar_section_t_track_width, dp2px
                        (22), seekbar.mContext
                )
                dotsSize = Utils.getAttrDimen(
                    R.attr.os_seekbar_section_dot_size, dp2px
                        (6), seekbar.mContext
                )
                dotsColor = Utils.getAttrColor(
                    seekbar.mContext,
                    R.attr.os_grayfill_strong,
                    R.color.os_grayfill_strong_hios
                )
                // The HIOS style uses a fixed translucent white for selected dots, while the other
                // style uses the platform color.
                dotsSelectedColor = if (Utils.IS_HIOS) {
                    seekbar.mContext.resources
                        .getColor(R.color.os_color_white30, seekbar.mContext.theme)
                } else {
                    seekbar.thumbOutColor()
                }
                // Default of 5 sections over 0..100, so each stop is 20 apart.
                sectionCount = 5
                sectionTextSize = sp2px(12)
                sectionTextColor = Utils.getAttrColor(
                    seekbar.mContext, R.attr.os_text_info,
                    R.color.os_text_info_hios
                )
                displayCharacters = true
                secondTrackColorDisable = Utils.getAttrColor(
                    seekbar.mContext, R.attr.os_grayfill_base,
                    R.color.os_grayfill_base_hios
                )
                thumbOutColorDisable = Utils.getAttrColor(
                    seekbar.mContext, R.attr.os_grayfill_base,
                    R.color.os_grayfill_base_hios
                )
                thumbInsideColorDisable = Utils.getAttrColor(
                    seekbar.mContext,
                    R.attr.os_seekbar_section_thumb_in_disable_color,
                    R.color.os_comp_color_switch_hios
                )
                dotsSelectedColorDisable = Utils.getAttrColor(
                    seekbar.mContext,
                    R.attr.os_seekbar_section_dot_disable_color,
                    R.color.os_grayfill_strong_hios
                )
                textTopMargin = Utils.getAttrDimen(
                    R.attr.os_seekbar_section_text_top_margin, dp2px(
                        11
                    ), seekbar.mContext
                )
                textBottomMargin = 0
                processMarginTopBottow = dp2px(3)
            }
        }

        /**
         * Does nothing once the view has been collected.
         */
        fun build() {
            val reference = osSectionSeekbarWeakReference
            if (reference != null) {
                val osDiscreteSeekbar = reference.get()
                osDiscreteSeekbar?.config(this)
            }
        }

        /**
         * Also resets progress to the new min, so call progress() after min().
         */
        fun min(min: Float): OSSectionSeekBarBuilder {
            this.min = min
            progress = min
            return this
        }

        fun max(max: Float): OSSectionSeekBarBuilder {
            this.max = max
            return this
        }

        fun progress(progress: Float): OSSectionSeekBarBuilder {
            this.progress = progress
            return this
        }

        fun floatType(): OSSectionSeekBarBuilder {
            floatType = true
            return this
        }

        /**
         * Size setters take dp and store pixels; sectionTextSize takes sp. Color setters store the
         * value unchanged.
         */
        fun trackSize(trackSize: Int): OSSectionSeekBarBuilder {
            this.trackSize = dp2px(trackSize)
            return this
        }

        fun trackColor(@ColorInt trackColor: Int): OSSectionSeekBarBuilder {
            this.trackColor = trackColor
            return this
        }

        fun secondTrackSize(secondTrackSize: Int): OSSectionSeekBarBuilder {
            this.secondTrackSize = dp2px(secondTrackSize)
            return this
        }

        fun secondTrackColor(@ColorInt secondTrackColor: Int): OSSectionSeekBarBuilder {
            this.secondTrackColor = secondTrackColor
            return this
        }

        fun thumbOutColor(@ColorInt thumbOutColor: Int): OSSectionSeekBarBuilder {
            this.thumbOutColor = thumbOutColor
            return this
        }

        fun thumbInWidth(thumbInWidth: Int): OSSectionSeekBarBuilder {
            this.thumbInWidth = dp2px(thumbInWidth)
            return this
        }

        fun thumbOutWidth(thumbOutWidth: Int): OSSectionSeekBarBuilder {
            this.thumbOutWidth = dp2px(thumbOutWidth)
            return this
        }



        fun thumbInsideColor(@ColorInt thumbInsideColor: Int): OSSectionSeekBarBuilder {
            this.thumbInsideColor = thumbInsideColor
            return this
        }

        fun dotsSize(dotsSize: Int): OSSectionSeekBarBuilder {
            this.dotsSize = dp2px(dotsSize)
            return this
        }

        fun processMarginTopBottow(processMarginTopBottow: Int):
                OSSectionSeekBarBuilder {
            this.processMarginTopBottow = dp2px(processMarginTopBottow)
            return this
        }

        fun dotsColor(@ColorInt dotsColor: Int): OSSectionSeekBarBuilder {
            this.dotsColor = dotsColor
            return this
        }

        fun sectionCount(sectionCount: Int): OSSectionSeekBarBuilder {
            this.sectionCount = sectionCount
            return this
        }

        fun sectionTextSize(sectionTextSize: Int): OSSectionSeekBarBuilder {
            this.sectionTextSize = sp2px(sectionTextSize)
            return this
        }

        fun sectionTextColor(@ColorInt sectionTextColor: Int):
                OSSectionSeekBarBuilder {
            this.sectionTextColor = sectionTextColor
            return this
        }

        fun shadowRadius(shadowRadius: Int): OSSectionSeekBarBuilder {
            return this
        }

        fun shadowDy(shadowDy: Int): OSSectionSeekBarBuilder {
            return this
        }

        fun shadowColor(@ColorInt shadowColor: Int): OSSectionSeekBarBuilder {
            return this
        }

        fun secondTrackColorDisable(secondTrackColorDisable: Int): OSSectionSeekBarBuilder {
            this.secondTrackColorDisable = secondTrackColorDisable
            return this
        }

        fun thumbOutColorDisable(thumbOutColorDisable: Int): OSSectionSeekBarBuilder {
            this.thumbOutColorDisable = thumbOutColorDisable
            return this
        }

        /**
         * Values below 1 become 1 in initConfigByPriority.
         */
        fun sectionTextInterval(sectionTextInterval: Int): OSSectionSeekBarBuilder {
            this.sectionTextInterval = sectionTextInterval
            return this
        }

        fun displayCharacters(displayCharacters: Boolean): OSSectionSeekBarBuilder {
            this.displayCharacters = displayCharacters
            return this
        }

        fun textTopMargin(textTopMargin: Int): OSSectionSeekBarBuilder {
            this.textTopMargin = dp2px(textTopMargin)
            return this
        }

        fun textBottomMargin(textBottomMargin: Int): OSSectionSeekBarBuilder {
            this.textBottomMargin = dp2px(textBottomMargin)
            return this
        }
    }
}
