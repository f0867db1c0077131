package app.shape;

import java.util.ArrayList;
import java.util.List;

import animation.Keyframe2;
import animation.ValueCallback;

/**
 * A value animated over keyframes. Progress runs from 0 to getScale(); the keyframe that holds it
 * gives the value through createShapeFor. A ValueCallback set here may supply the value instead.
 */
public abstract class BaseKeyframeAnimation {
    public interface AnimationListener {
        void onValueChanged();
    }

    private final List<AnimationListener> listeners = new ArrayList<>(1);
    private final List<? extends Keyframe2> keyframes;
    protected float progress = 0f;
    protected ValueCallback valueCallback;

    BaseKeyframeAnimation(List<? extends Keyframe2> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void setValueCallback(ValueCallback valueCallback) {
        if (this.valueCallback != null) {
            this.valueCallback.setKeyframe(null);
        }
        this.valueCallback = valueCallback;
        if (valueCallback != null) {
            valueCallback.setKeyframe(this);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        progress = Math.max(0f, Math.min(progress, getScale()));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        release();
    }

    /**
     * Tells every listener that the value has changed.
     */
    public void release() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    /**
     * The value at the current progress: the first keyframe that ends after it (else the last one),
     * at its own interpolated progress. Null without keyframes.
     */
    public Object createShape() {
        Keyframe2 current = null;
        for (Keyframe2 keyframe : keyframes) {
            current = keyframe;
            if (progress < keyframe.getEndProgress()) {
                break;
            }
        }
        if (current == null) {
            return null;
        }
        float keyframeProgress = 0f;
        if (!current.isStatic()) {
            float span = current.getEndProgress() - current.getStartProgress();
            keyframeProgress = span <= 0f ? 1f : Math.max(0f, Math.min(1f, (progress - current.getStartProgress()) / span));
            if (current.interpolator != null) {
                keyframeProgress = current.interpolator.getInterpolation(keyframeProgress);
            }
        }
        return createShapeFor(current, keyframeProgress);
    }

    abstract float getScale();

    abstract Object createShapeFor(Keyframe2 keyframe, float progress);
}
