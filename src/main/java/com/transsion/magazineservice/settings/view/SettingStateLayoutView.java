/*
 * A LinearLayout that passes the framework's screen-state changes on to one optional listener:
 * onScreenStateChanged first lets the superclass handle the change, then hands the same int state
 * to whichever callback was set last.
 */
package com.transsion.magazineservice.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SettingStateLayoutView extends LinearLayout {

    private ScreenViewCallback mCallback;//接口回调屏幕状态

    public SettingStateLayoutView(Context context) {
        super(context);
    }

    public SettingStateLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingStateLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingStateLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // There is no callback until setScreenStateCallback is called, so the null check keeps the
        // unregistered case from throwing.
        if (mCallback != null) {
            mCallback.onScreenState(screenState);
        }
    }

    /**
     * This replaces any earlier callback, and passing null stops the forwarding.
     */
    public void setScreenStateCallback(ScreenViewCallback screenStateCallback) {
        this.mCallback = screenStateCallback;
    }

    public interface ScreenViewCallback {
        void onScreenState(int screenState);
    }
}
