/*
 * Shares one symmetric cubic-Bezier ease-in-out curve for the animations in this package.
 */
package app.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public abstract class Interpolators {
    public static final Interpolator STANDARD_INTERPOLATOR = new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f);
}
