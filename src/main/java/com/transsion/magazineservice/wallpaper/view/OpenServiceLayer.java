/*
 * A welcome layer. show resets it to visible, sets the summary text by OpenMode and binds the ok
 * action; animateHide fades it out and sets it GONE when the fade ends. The hide animator is
 * created on first use and reused. show cancels it, so a fade in progress cannot leave the layer
 * hidden after a new show.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.transsion.magazineservice.R;

import app.animation.AnimatorUtil;
import app.animation.Interpolators;

/**
 * UI logic and state of the creative open service and welcome dialog
 */
public class OpenServiceLayer extends ConstraintLayout {

  private View okButton;
  private TextView summaryText;
  private ValueAnimator animator;

  public OpenServiceLayer(@NonNull Context context, @Nullable AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public OpenServiceLayer(@NonNull Context context, @Nullable AttributeSet attributeSet,
      int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  public void animateHide() {
    if (animator == null) {
      AnimatorUtil.PropertyTween[] items = new AnimatorUtil.PropertyTween[] {
          new AnimatorUtil.PropertyTween(this, ALPHA, 1f, 0f, 0, 300f,
              Interpolators.STANDARD_INTERPOLATOR)
      };
      animator = AnimatorUtil.createAnimator(500L, items);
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
   * Show and update the welcome dialog layer， and changes the prompt copy
   *
   * @param mode OPEN_SERVICE,OPEN_LOCK_AND_SERVICE
   * @param ok ok button actions
   */
  public void show(OpenMode mode, Runnable ok) {
    if (animator != null) {
      // Cancelling runs the end listener, which sets GONE; the alpha and visibility set right
      // after override that.
      animator.cancel();
    }
    setAlpha(1f);
    setVisibility(VISIBLE);
    // Any other mode, null included, keeps the summary text from before.
    if (mode == OpenMode.OPEN_SERVICE) {
      summaryText.setText(R.string.mgz_welcome_desc_first);
    }
    if (mode == OpenMode.OPEN_LOCK_AND_SERVICE) {
      summaryText.setText(R.string.mgz_welcome_desc_second);
    }
    if (okButton != null) {
      // Setting a new listener replaces the old one, so only the latest Runnable runs.
      okButton.setOnClickListener(v -> ok.run());
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    okButton = findViewById(R.id.ok);
    summaryText = findViewById(R.id.summary);
  }

  /**
   * The mode of open service
   */
  public enum OpenMode {
    OPEN_SERVICE, OPEN_LOCK_AND_SERVICE
  }
}
