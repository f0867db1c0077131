package anim;

import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The curve of the ribbon background's height. It is the one RibbonEventView's scale runs on (an
 * animator's default), so background and event view scale in step.
 */
public class ScaleInterpolator extends AccelerateDecelerateInterpolator {
}
