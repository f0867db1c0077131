package config;

import android.util.Log;

/**
 * Build-time switches of the lock-screen features and of the debug aids. A release build has every
 * feature on and every debug aid off.
 */
public abstract class DebugFlags {

    // features
    public static final boolean enabled = true;
    public static final boolean disabled = false;
    public static final boolean carouselSupported = true;
    public static final boolean ribbonSupported = true;
    public static final boolean lockScreenEnabled = true;
    public static final boolean scenePathEnabled = true;
    public static final boolean sceneWpPathSupported = true;
    public static final boolean enterAnimEnabled = true;

    // debug aids
    public static final boolean alwaysExpanded = false;
    public static final boolean batteryEvents = false;
    public static final boolean debugBackground = false;
    public static final int LOG_LEVEL = Log.DEBUG;
}
