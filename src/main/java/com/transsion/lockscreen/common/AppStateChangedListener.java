/*
 * Listens for the system's package-restarted broadcast and passes the affected package name to a
 * hook that subclasses can override. register and unregister track a flag, so repeated calls never
 * register the receiver twice and never unregister one that is not registered.
 */
package com.transsion.lockscreen.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import magazine.compat.ReceiverCompat;

public class AppStateChangedListener extends BroadcastReceiver {

    private boolean registered = false;

    public void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("package");
        ReceiverCompat.registerReceiver(context, this, intentFilter);
    }

    public void unregister(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_RESTARTED)) {
            Uri data = intent.getData();
            if (data != null) {
                // For a package URI the scheme-specific part is the package name.
                onPackageRestarted(data.getSchemeSpecificPart());
            }
        }
    }

    // Hook for subclasses; does nothing by default.
    protected void onPackageRestarted(String packageName) {

    }
}
