/*
 * A broadcast receiver that logs every action it gets and calls the onScreenOff hook only for
 * screen-off broadcasts; the hook is empty here, so subclasses supply the behaviour.
 */
package com.transsion.magazineservice.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.DebugLog;

public class ScreenBroadcastReceiverListener extends BroadcastReceiver {

    private boolean screenOff = false;
    @Override
    public void onReceive(Context context, Intent mIntent) {
        String action = mIntent.getAction();
        DebugLog.info("ScreenBroadcastReceiverListener", "onReceive action " + action);
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            onScreenOff();
        }
    }

    /**
     * Does nothing by default; subclasses override it to act when the screen turns off.
     */
    protected void onScreenOff() {
    }
}
