/*
 * A RelativeLayout that passes screen-state changes to a callback. When interception is enabled,
 * it also takes over gestures that start in the status-bar or navigation-bar edge strips. The
 * first setScreenStateCallback registers with ScreenStateMonitor, and unregisterScreenState
 * removes that registration and the callback.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import device.ScreenStateMonitor;

import com.transsion.magazineservice.settings.view.SettingStateLayoutView.ScreenViewCallback;
import com.transsion.magazineservice.wallpaper.ScreenBroadcastReceiverListener;

import app.log.DebugLog;

import device.DeviceUtils;

import config.DebugFlags;

public class ScreenStateLayoutView extends RelativeLayout {

  private ScreenViewCallback screenStateCallback;
  private ScreenBroadcastReceiverListener screenStateHandle;

  /**
   * Both strip heights are read once in pixels, when the view is constructed.
   */
  private final int topEdgeHeight = DeviceUtils.getStatusBarHeight(getContext());
  private final int bottomEdgeHeight = DeviceUtils.getNavigationBarHeight(getContext());
  private boolean interceptingTouch = false;// 手势劫持的标记位
  private boolean interceptEnabled = false;

  public ScreenStateLayoutView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setInterceptEnabled(boolean enabled) {
    this.interceptEnabled = enabled;
  }

  public void unregisterScreenState() {
    screenStateCallback = null;
    if (screenStateHandle != null) {
      ScreenStateMonitor.unregister(this, screenStateHandle);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The decision is made only on ACTION_DOWN and kept for the rest of the gesture, so later
    // events of an edge gesture are taken too. Example: with bottom 2400 and a 130 px bar, a down
    // at y 2300 is taken (2300 > 2270), while one at y 2200 is not.
    if (interceptEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
      float downY = ev.getY();

      // 底部边缘区域
      boolean isBottomGesture = downY > getBottom() - bottomEdgeHeight;
      // 底部或顶部边缘区域
      boolean isSButtonGesture = isBottomGesture || downY <= topEdgeHeight;

      if (isSButtonGesture) {
        // 落在边缘区域 → 拦截
        interceptingTouch = true;
      } else {
        interceptingTouch = false;
      }
    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      interceptingTouch = false;
    }

    if (interceptingTouch) {
      return true;
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    if (screenStateCallback != null) {
      screenStateCallback.onScreenState(screenState);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }

  public void setScreenStateCallback(ScreenViewCallback callback) {
    DebugLog.debug("ScreenStateLayoutView", "setScreenStateCallback:" + DebugFlags.LOG_LEVEL);
    screenStateCallback = callback;
    // Only the first call registers; later calls just swap the callback that onScreenStateChanged
    // uses. The handle is kept after unregistering, so calling this again does not register again.
    if (screenStateHandle == null) {
      screenStateHandle = ScreenStateMonitor.register(this, callback);
    }
  }
}
