/*
 * Computes the transforms of two adjacent cover pages during a horizontal page turn. From the left
 * page's visible fraction it derives a turn progress. It then slides the left cover and its
 * container, darkens the left cover with a mask, and zooms the right cover down toward normal
 * size. When both holders are the same, every value returns to rest. Only CoverViewHolder pairs
 * are touched, and the right fraction is only logged.
 */
package app.carousel;

import android.animation.TimeInterpolator;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.cover.CoverViewHolder;
import app.magazine.RtlUtils;

public class CoverScaleAlgorithm {

    public static final Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * Right cover zooms from 1.1 to 1.0 while the left cover slides and darkens; progress below is the turn
     * progress, 0 at rest, 1 when the right page is fully in.
     */
    public void computeParams(RecyclerView.ViewHolder leftItem, float left, RecyclerView.ViewHolder rightItem, float right, int rvWidth) {
        // Any other holder type is left exactly as it is, with nothing reset.
        if (!(leftItem instanceof CoverViewHolder) || !(rightItem instanceof CoverViewHolder)) {
            return;
        }
        CoverViewHolder leftHolder = (CoverViewHolder) leftItem;
        CoverViewHolder rightHolder = (CoverViewHolder) rightItem;
        // Edited in both branches and written back once after them, which is what makes the margin
        // changes take effect.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) leftHolder.containerView.getLayoutParams();
        if (leftItem == rightItem) {
            leftHolder.coverView.setTranslationX(0.0f);
            leftHolder.coverView.setScaleX(1.0f);
            leftHolder.coverView.setScaleY(1.0f);
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
            leftHolder.maskView.setAlpha(0.0f);
        } else {
            TimeInterpolator interpolator = linearInterpolator;
            // The interpolator is linear, so progress is simply 1 - left; left 0.75 gives 0.25.
            float progress = interpolator.getInterpolation(1.0f - left);
            float turnOffset = (1.0f - left) * rvWidth;
            // With width 1000 and left 0.75, turnOffset is 250, minus 1000*0.2*0.25 = 50, giving
            // 200. The cover lags behind the turn and is clamped to 0..width.
            float leftTranslationX = Math.min(Math.max(turnOffset - (((float) rvWidth) * 0.2f) * progress, 0.0f), (float) rvWidth);
            leftHolder.coverView.setTranslationX(leftTranslationX);
            rightHolder.coverView.setTranslationX(0.0f);
            // Scale falls linearly from 1.1 at progress 0 to 1.0 at progress 1; progress 0.5 gives 1.05.
            float coverScale = Math.min(Math.max(((1.0f - progress) * 0.100000024f) + 1.0f, 1.0f), 1.1f);
            leftHolder.coverView.setScaleX(1.0f);
            leftHolder.coverView.setScaleY(1.0f);
            rightHolder.coverView.setScaleX(coverScale);
            rightHolder.coverView.setScaleY(coverScale);
            // Same shape with factor 0.3: in that example, 250 - 300*0.25 gives 175 pixels of
            // margin shift.
            float marginShift = Math.min(Math.max(turnOffset - ((0.3f * ((float) rvWidth)) * progress), 0.0f), (float) rvWidth);
            ViewGroup.MarginLayoutParams rightLayoutParams = (ViewGroup.MarginLayoutParams) rightHolder.containerView.getLayoutParams();
            // Start and end swap sides in right-to-left layouts, so the signs are swapped to move
            // the container the same physical way.
            if (RtlUtils.isRtl(layoutParams)) {
                layoutParams.setMarginStart((int) (-marginShift));
                layoutParams.setMarginEnd((int) marginShift);
            } else {
                layoutParams.setMarginStart((int) marginShift);
                layoutParams.setMarginEnd((int) (-marginShift));
            }
            // Clears margins the right holder may still carry from an earlier frame, when it was
            // the left page.
            rightLayoutParams.setMarginStart(0);
            rightLayoutParams.setMarginEnd(0);
            rightHolder.containerView.setLayoutParams(rightLayoutParams);
            // The mask darkens the left cover up to alpha 0.2; progress 0.25 gives 0.05.
            float maskAlpha = Math.min(Math.max(progress * 0.2f, 0.0f), 0.2f);
            leftHolder.maskView.setAlpha(maskAlpha);
            rightHolder.maskView.setAlpha(0.0f);
        }
        leftHolder.containerView.setLayoutParams(layoutParams);
        Log.d("CoverScaleAlgorithm", "computeParams leftItem:" + System.identityHashCode(leftItem.itemView) + " left" + left + " rightItem:" + System.identityHashCode(rightItem.itemView) + " right:" + right);
    }
}
