/*
 * Represents one segment of an animation: a start and end value over a frame range, eased either
 * by one interpolator or by separate x and y interpolators. The frames are turned into 0..1
 * progress relative to the composition's start frame and duration, so callers can use
 * containsProgress to find the keyframe that covers a given progress. Progress and typed start and
 * end values are computed on first read and then cached, with sentinel field values marking "not
 * read yet". With no composition, as in the single-value constructor, the keyframe always spans
 * progress 0 to 1.
 */
package animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe2 {
    /**
     * Supplies the start frame and duration in frames for progress conversion; when null, start
     * progress is 0 and end progress is 1.
     */
    private final LottieComposition composition;

    public final float startFrame;
    /**
     * Null means the keyframe runs to the end of the composition, so end progress is 1; once end
     * progress has been cached, later changes here no longer affect it.
     */
    public Float endFrame;

    /**
     * Either this is set or the x/y pair is set, depending on the constructor; isStatic is true
     * only when all three are null.
     */
    public final Interpolator interpolator;

    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final Object startValue;
    public Object endValue;

    private float startProgress = Float.MIN_VALUE; /*第一次get时计算并永不改变*/
    private float endProgress = Float.MIN_VALUE;/*第一次get时计算并永不改变*/

    public PointF pathStartPoint = null; /*条件optional*/
    public PointF pathEndPoint = null; /*条件optional*/

    // -3987645.8F and 784923401 mark a cached value that has not been read yet
    private float endValueFloat = -3987645.8F; /*第一次get时计算并永不改变*/
    private int endValueInt = 784923401; /*第一次get时计算并永不改变*/

    private float startValueFloat = -3987645.8F; /*第一次get时计算并永不改变*/
    private int startValueInt = 784923401; /*第一次get时计算并永不改变*/


    public Keyframe2(LottieComposition composition, Object startValue, Object endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe2(LottieComposition composition, Object startValue, Object endValue, Interpolator xInterpolator, Interpolator yInterpolator,
                     float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe2(LottieComposition composition, Object startValue, Object endValue, Interpolator interpolator, Interpolator xInterpolator,
                        Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Holds one constant value with no easing and no composition, so its progress range is fixed
     * at 0 to 1 whatever the frames say.
     */
    public Keyframe2(Object value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public boolean containsProgress(float progress) {
        // Start is inclusive and end exclusive, so adjacent keyframes never both claim a boundary;
        // for a 0.2..0.5 keyframe, 0.2 matches but 0.5 does not.
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                float duration = endFrame - startFrame;
                // End progress is start progress plus this keyframe's share of the duration, e.g.
                // composition start 0, duration 100, frames 20..50 give 0.2 + 30/100 = 0.5.
                endProgress = startProgress + (duration / composition.getDurationFrames());
            }
        }
        return endProgress;
    }

    public float getEndValueFloat() {
        if (endValueFloat == -3987645.8F) {
            // The cast and unboxing throw unless endValue is a non-null Float; getEndValueInt has
            // the same rule for Integer.
            endValueFloat = (Float) endValue;
        }
        return endValueFloat;
    }

    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            endValueInt = (Integer) endValue;
        }
        return endValueInt;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Frame offset from the composition start divided by its duration, e.g. startFrame 20,
            // composition start 0, duration 100 gives 0.2.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getStartValueFloat() {
        if (startValueFloat == -3987645.8F) {
            startValueFloat = (Float) startValue;
        }
        return startValueFloat;
    }

    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            startValueInt = (Integer) startValue;
        }
        return startValueInt;
    }

    public boolean isStatic() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    @Override public String toString() {
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame + ", endFrame=" +
        endFrame + ", interpolator=" + interpolator + '}';
    }

}
