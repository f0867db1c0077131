package app.info;

import app.utils2.AppUtils;

/**
 * The host app's package name, read once from the app context.
 */
public abstract class AppInfo {
    private static volatile String packageName;

    public static void ensureInit() {
        if (packageName == null) {
            packageName = AppUtils.getAppContext().getPackageName();
        }
    }

    public static String getPackageName() {
        ensureInit();
        return packageName;
    }
}
