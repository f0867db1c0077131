package anim;

import android.view.animation.PathInterpolator;

/**
 * Ease in and out, the cubic Bézier (0.42, 0) (0.58, 1).
 */
public class EaseInterpolator extends PathInterpolator {
    public EaseInterpolator() {
        super(0.42f, 0f, 0.58f, 1f);
    }
}
