/*
 * Supplies an animation value that comes entirely from a value callback. The keyframe list is
 * empty, so every shape request calls the callback with frames 0 and 0, the stored data as both
 * start and end value, and the current progress three times.
 */
package app.shape;

import animation.Keyframe2;
import animation.ValueCallback;
import java.util.Collections;

public class GradientShape extends BaseKeyframeAnimation {

    private final Object data;

    public GradientShape(ValueCallback valueCallback) {
        this(valueCallback, null);
    }

    public GradientShape(ValueCallback valueCallback, Object data) {
        super(Collections. emptyList());
        setValueCallback(valueCallback);
        this.data = data;
    }

    @Override
    float getScale() {
        return 1f;
    }

    @Override
    public Object createShape() {
        return valueCallback.getValueFor(0f, 0f, data, data,
                getProgress(), getProgress(), getProgress());
    }

    @Override
    Object createShapeFor(Keyframe2 keyframe, float progress) {
        return createShape();
    }

    @Override
    public void release() {
        if (valueCallback != null) {
            super.release();
        }
    }

    /**
     * Stores the progress directly, without calling the superclass method.
     */
    @Override public void setProgress(float progress) {
        this.progress = progress;
    }
}
