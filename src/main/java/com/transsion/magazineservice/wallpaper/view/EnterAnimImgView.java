/*
 * Shows the bitmap held by CreativeStore, fades it from opaque to transparent over 700 ms, then
 * clears and hides the view. A missing or recycled bitmap hides the view at once. One animator is
 * created on first use and reused by later calls.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.magazineservice.creative.CreativeStore;

import app.log.DebugLog;

public class EnterAnimImgView extends AppCompatImageView {

  private ValueAnimator animator;

  public EnterAnimImgView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public EnterAnimImgView(@NonNull Context context, @Nullable AttributeSet attributeSet,
      int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  private void cancelAnimation() {
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }
  }

  private void hideImage() {
    setImageBitmap(null);
    setAlpha(0f);
    setVisibility(GONE);
  }

  public void startEnter() {
    // Cancelling fires onAnimationEnd, which runs hideImage. Because this happens before the new
    // bitmap is set, it cannot wipe that bitmap.
    cancelAnimation();

    Bitmap currentBitmap = CreativeStore.getInstance().getBitmap();
    DebugLog.debug("EnterAnimImgView", "startEnter bitmap:" + currentBitmap);
    if (currentBitmap == null || currentBitmap.isRecycled()) {
      hideImage();
      return;
    }

    setImageBitmap(currentBitmap);
    setVisibility(VISIBLE);
    // Alpha goes back to 1 because a finished or cancelled fade leaves it at 0.
    setAlpha(1f);

    if (animator == null) {
      animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
          .setDuration(700);
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          hideImage();
        }
      });
    } else {
      // The reused animator keeps its 700 ms duration and its end listener; only the values are
      // reset to 1 then 0.
      animator.setFloatValues(1f, 0f);
    }
    animator.start();
  }
}
