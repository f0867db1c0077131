package animation;

import app.shape.BaseKeyframeAnimation;

/**
 * Holds a value and hands it out for a set of keyframe values; subclasses may compute it instead.
 *
 * @param <T> The type of the returned value.
 */
public class ValueCallback<T> {
    protected Object value;
    private BaseKeyframeAnimation keyframe;
    /**
     * One instance is refilled on every getValueFor call. A getValue override must not keep it
     * past the call, and concurrent calls share it.
     */
    private final KeyframeValues values=new KeyframeValues();

    public ValueCallback() {
        this.value = null;
    }

    public ValueCallback(Object value) {
        this.value = value;
    }

    public void setKeyframe(BaseKeyframeAnimation keyframe) {
        this.keyframe = keyframe;
    }

    /**
     * Override this to compute a value. The base returns the stored value with an unchecked cast,
     * so a wrong type fails only where the caller uses it.
     */
    @SuppressWarnings("unchecked") public T getValue(KeyframeValues keyframeValues) {
        return (T) value;
    }

    public final T getValueFor(float startFrame, float endFrame, Object startValue, Object endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return getValue(values.setValues(startFrame,endFrame,startValue,endValue,linearKeyframeProgress,interpolatedKeyframeProgress,overallProgress));
    }

}
