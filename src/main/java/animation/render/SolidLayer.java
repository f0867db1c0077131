/*
 * Shape layer that paints with an animated solid color and passes its stroke settings to
 * BaseLayer. The color animation is registered with the host and notifies this layer. draw copies
 * the current int color into the paint before BaseLayer draws. addValueCallback sends a
 * LottieProperty.b callback to the color animation, and for LottieProperty.K it swaps a filter
 * animation in and out of the host.
 */
package animation.render;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import animation.ValueCallback;
import content.SolidShapeData;
import layer.AnimationHost;
import app.shape.BaseKeyframeAnimation;
import app.shape.ColorKeyframeAnimation;
import app.shape.GradientShape;

public class SolidLayer extends BaseLayer {
    private final BaseKeyframeAnimation colorAnimation;
    private BaseKeyframeAnimation colorFilterAnimation;
    private final String name;
    private final boolean hidden;
    private final AnimationHost animationHost;

    public SolidLayer(LottieDrawable drawable, AnimationHost baseLayer, SolidShapeData solidShapeData) {
        super(drawable, baseLayer, solidShapeData.getCapType().toPaintCap(), solidShapeData.getJoinType().toPaintJoin(),
                solidShapeData.getMiterLimit(), solidShapeData.getOpacity(), solidShapeData.getWidth(),
                solidShapeData.getLineDashPattern(), solidShapeData.getDashOffset());
        this.animationHost = baseLayer;
        name = solidShapeData.getName();
        hidden = solidShapeData.isHidden();

        colorAnimation = solidShapeData.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        baseLayer.addAnimation(colorAnimation);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, int parentAlpha) {
        // A hidden layer also skips BaseLayer's drawing.
        if (hidden) {
            return;
        }

        // The cast requires the color animation created in the constructor to be a
        // ColorKeyframeAnimation.
        paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());
        if (colorFilterAnimation != null) {
            paint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
        }
        super.draw(canvas, matrix, parentAlpha);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addValueCallback(Object property, ValueCallback callback) {
        super.addValueCallback(property, callback);
        // 颜色更改动画
        if (property == LottieProperty.b) {
            colorAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.K) {
            if (colorFilterAnimation != null) {
                // The old filter animation is removed from the host first, so it is no longer
                // updated once it is replaced.
                animationHost.removeAnimation(colorFilterAnimation);
            }
            if (callback == null) {
                // A null callback only clears the field; the paint's filter is left as it is.
                colorFilterAnimation = null;
            } else {
                // 根据颜色滤镜动画
                colorFilterAnimation = new GradientShape(callback);
                colorFilterAnimation.addUpdateListener(this);
                animationHost.addAnimation(colorFilterAnimation);
            }
        }
    }
}
