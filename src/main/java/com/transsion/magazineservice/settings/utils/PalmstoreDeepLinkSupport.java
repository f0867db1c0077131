/*
 * Reports whether the package named in SUPPORT_UPDATE_PKG is installed and enabled. It returns
 * true only when the package info and application info are both found and the application's
 * enabled flag is set.
 */
package com.transsion.magazineservice.settings.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class PalmstoreDeepLinkSupport {
    private static final String SUPPORT_UPDATE_PKG = "com.android.vending";

    public static boolean checkSupport(Context ctx) {
        PackageInfo packageInfo = null;
        ApplicationInfo applicationInfo = null;
        boolean res = true;

        // Any exception from either lookup, including a missing package, is swallowed. The info
        // left null then makes the result false.
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(SUPPORT_UPDATE_PKG, 0);
            applicationInfo = ctx.getPackageManager().getApplicationInfo(SUPPORT_UPDATE_PKG, 0);
        } catch (Exception e) {
        }

        if ((packageInfo == null) || (applicationInfo == null) || (!applicationInfo.enabled)) {
            res = false; // not support
        }
        return res;
    }
}
