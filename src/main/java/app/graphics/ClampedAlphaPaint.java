/*
 * A Paint whose setAlpha clamps to 0..255 and that ignores text locale changes. Before Android R
 * it writes the clamped alpha straight into the top byte of the color, keeping the RGB bits. From
 * R on it clamps and defers to Paint.setAlpha. For example, 300 becomes 255 and -5 becomes 0.
 */
package app.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class ClampedAlphaPaint extends Paint {

    public ClampedAlphaPaint() {
    }

    public ClampedAlphaPaint(int flags) {
        super(flags);
    }

    public ClampedAlphaPaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ClampedAlphaPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int originColor = getColor();
            int newColor = (originColor & 0xFFFFFF) | (MathUtils.clamp(alpha, 0, 0xFF) << 24);
            setColor(newColor);
            return;
        }
        super.setAlpha(MathUtils.clamp(alpha, 0, 0xFF));
    }

    /**
     * Text locale changes are ignored.
     */
    @Override
    public void setTextLocales(LocaleList locales) {

    }

}
