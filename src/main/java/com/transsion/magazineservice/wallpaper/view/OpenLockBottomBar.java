/*
 * A bottom bar with ok and cancel buttons, which are looked up in onFinishInflate.
 * setButtonActions binds the callbacks and resets the bar to fully visible in place. animateHide
 * fades the bar out while moving it 204 px down over 300 ms, then sets it GONE. On a bar built
 * without inflation the button fields stay null, and setButtonActions skips binding them.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.transsion.magazineservice.R;

import app.animation.AnimatorUtil;
import app.animation.Interpolators;

/**
 * UI logic of optOpenLock bottom bar
 */
public class OpenLockBottomBar extends ConstraintLayout {

  private View okButton;
  private View cancelButton;
  private ValueAnimator animator;

  public OpenLockBottomBar(
      @NonNull Context context,
      @Nullable AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public OpenLockBottomBar(
      @NonNull Context context,
      @Nullable AttributeSet attributeSet,
      int defStyle) {
    super(context, attributeSet, defStyle);
  }

  /**
   * UI logic of dismiss
   */
  public void animateHide() {
    // Built once and restarted on later calls. Both tweens have fixed start and end values, so
    // every run goes from opaque at offset 0 to transparent at 204 px.
    if (animator == null) {
      AnimatorUtil.PropertyTween[] items = new AnimatorUtil.PropertyTween[] {
          new AnimatorUtil.PropertyTween(this, View.ALPHA, 1f, 0f, 0, 300f,
              Interpolators.STANDARD_INTERPOLATOR),
          new AnimatorUtil.PropertyTween(this, View.TRANSLATION_Y, 0f, 204f, 0, 300f,
              Interpolators.STANDARD_INTERPOLATOR)
      };
      animator = AnimatorUtil.createAnimator(300L, items);
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          setVisibility(GONE);
        }
      });
    }
    animator.start();
  }

  /**
   * No animation of dismiss
   */
  public void hide() {
    setVisibility(GONE);
  }

  /**
   * Bind ok and cancel button
   */
  public void setButtonActions(Runnable ok, Runnable cancel) {
    if (okButton != null) {
      // Each Runnable is only invoked at click time, so a null argument fails on the click, not
      // here.
      okButton.setOnClickListener(v -> ok.run());
    }
    if (cancelButton != null) {
      cancelButton.setOnClickListener(v -> cancel.run());
    }
    // Undoes what animateHide leaves behind, so a hidden bar reappears opaque and in its original
    // place.
    setAlpha(1f);
    setTranslationY(0f);
    setVisibility(VISIBLE);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    okButton = findViewById(R.id.ok);
    cancelButton = findViewById(R.id.cancel);
  }
}
