/*
 * Mutable holder for one keyframe evaluation: its frame range, start and end values, linear and
 * interpolated keyframe progress, and overall progress. setValues overwrites all seven fields and
 * returns the same object, so one instance can be refilled on every evaluation, as ValueCallback
 * does. Because it is reused, a reader that keeps the object sees the values of the latest
 * setValues call, not the ones it was handed.
 */
package animation;

public class KeyframeValues {
    private float startFrame;
    private Object endValue;
    private float endFrame;
    private float interpolatedKeyframeProgress;
    private float overallProgress;
    private Object startValue;
    private float linearKeyframeProgress;

    /**
     * It mutates and returns this.
     */
    public KeyframeValues setValues(float startFrame,float endFrame,Object startValue,Object endValue,float linearKeyframeProgress,float interpolatedKeyframeProgress,float overallProgress) {
        // Every field is assigned on each call, so nothing carries over from the previous
        // evaluation.
        this.startFrame=startFrame;
        this.linearKeyframeProgress=linearKeyframeProgress;
        this.endValue=endValue;
        this.startValue=startValue;
        this.endFrame=endFrame;
        this.interpolatedKeyframeProgress=interpolatedKeyframeProgress;
        this.overallProgress=overallProgress;
        return this;
    }

    public Object getStartValue() {
        return startValue;
    }

    public Object getEndValue() {
        return endValue;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getOverallProgress() {
        return overallProgress;
    }

    public float getLinearKeyframeProgress() {
        return linearKeyframeProgress;
    }

    public float getInterpolatedKeyframeProgress() {
        return interpolatedKeyframeProgress;
    }

}
