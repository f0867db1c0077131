/*
 * Static helpers for the lock-screen ribbon: depth-first searches of the view tree by class name,
 * inserting and sizing the ribbon view, reading device settings for power saving and fingerprint
 * unlock, registering screen broadcasts, and launching magazine activities. addRibbonToContainer
 * relies on findRibbonEventView to remove an old ribbon before adding the new one.
 * updateLayoutParams pins a view to its parent's bottom, delegating the ConstraintLayout case to
 * ConstraintLayoutInvoke. The static flags and ribbonSource are process-wide state set and read
 * through the getters and setters.
 */
package app.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.transsion.brandstyle.BrandStyleUtils;
import com.transsion.lockscreen.custom.RibbonEventView;

import app.resids.ResourceIdsSet;
import app.resids.LsResIds;
import app.resids.LsDimenIds;

import app.log.DebugLog;

import config.DebugFlags;

import app.magazine.IntentUtil;
import app.magazine.OsVersionUtil;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;
import app.magazine.UserUtil;

import magazine.compat.ReceiverCompat;

public abstract class RibbonUtil {

    /**
     * True only when the system property reads exactly "1"; an unset property defaults to "0". It
     * is evaluated once, when the class loads.
     */
    public static final boolean fingerprintSupported = TextUtils.equals(SystemProperties.get("ro.optical_fingerprint_support",
            "0"), "1");
    /**
     * Process-wide flags, read and written only through the static getters and setters below;
     * ribbonSource starts as an empty string.
     */
    private static boolean ribbonShown;
    private static boolean ribbonAllowed;
    private static String ribbonSource = "";

    /**
     * Read once, at class load, from the framework's config_lowBatteryWarningLevel integer
     * resource.
     */
    public static int lowBatteryLevel = Resources.getSystem().getInteger(Resources.getSystem().getIdentifier("config_lowBatteryWarningLevel", "integer", "android"));

    /**
     * Any RibbonEventView found anywhere under parent is removed before the insert. The child then
     * goes in at index 0, so it is drawn first, behind the other children. If addView throws, for
     * example because the child already has a parent, the error is only logged.
     */
    public static void addRibbonToContainer(ViewGroup parent, View child) {
        View hasRibbonEventView = findRibbonEventView(parent);
        Log.d("RibbonUtil", "#mgz#  addRibbonEventViewToContainer hasRibbonEventView:" + hasRibbonEventView);
        if (hasRibbonEventView != null) {
            parent.removeView(hasRibbonEventView);
        }
        try {
            DebugLog.debug("RibbonUtil", "addRibbonEventViewToContainer ok parent:" + parent + " child:" + child);
            parent.addView(child, 0);

        } catch (Throwable e) {
            DebugLog.debug("RibbonUtil", "addRibbonEventViewToContainer: " + e);
        }
        DebugLog.debug("RibbonUtil", "addRibbonEventViewToContainer end");
    }

    /**
     * Searches the descendants of view depth-first in preorder and returns the first matching
     * child, or null. The view passed in is never tested itself, and a null input returns null.
     */
    public static View findNotificationStack(View view) {
        View childView;
        View child;
        if (view != null) {
            if ((view instanceof ViewGroup)) {
                final ViewGroup group = (ViewGroup) view;
                final int childCount = group.getChildCount();
                int i = 0;
                while (true) {
                    if (i >= childCount) {
                        childView = null;
                        break;
                    }
                    child = group.getChildAt(i);
                    final Class cls = child.getClass();
                    final Class superclass = cls.getSuperclass();
                    final String clsName = cls.getName();
                    // The contains test is a cheap prefilter. A match needs the exact SystemUI
                    // class name, either on the child or on its direct superclass, so a subclass
                    // two levels down is not found.
                    if (clsName.contains("NotificationStackScrollLayout") &&
                            ("com.android.systemui.statusbar.notification.stack.NotificationStackScrollLayout".equals(clsName) ||
                                    superclass != null && "com.android.systemui.statusbar.notification.stack.NotificationStackScrollLayout".equals(superclass.getName()))) {
                        DebugLog.debug("RibbonUtil", "findNotificationStack found:" + child);
                        childView = child;
                        break;
                    }
                    // Recursion into this child; a non-null result ends the loop at once, so the
                    // search stops at the first hit.
                    View findNotificationStack = findNotificationStack(child);
                    childView = findNotificationStack;
                    if (findNotificationStack != null) {
                        break;
                    }
                    i++;
                }
            } else {
                childView = null;
            }
            if (childView == null) {
                return null;
            }
            // This line is reached only when a match was found, so the found descendant is
            // returned instead of the input.
            view = childView;
        }

        return view;
    }

    public static boolean isSuperPowerSavingMode(Context context) {
        if (context == null) {
            return false;
        }
        // A missing setting reads as 0, which means "off".
        int i = Settings.Secure.getInt(context.getContentResolver(), "super_power_saving_mode", 0);
        return i == 1;
    }

    public static int getOrientation(Configuration configuration) {
        int orientation = configuration.orientation;
        DebugLog.debug("RibbonUtil", "getOrientation:" + orientation + " configuration:" + configuration);
        return orientation;
    }

    public static String getRibbonSource() {
        return ribbonSource;
    }

    /**
     * Climbs while the grandparent is still a ViewGroup and returns the highest ViewGroup
     * ancestor. Example: for a child in FrameLayout A inside LinearLayout B, where B's parent is
     * not a ViewGroup, the walk gives parent A and grandparent B, then parent B and a
     * non-ViewGroup grandparent, so it returns B. A detached child returns null.
     */
    public static ViewGroup getRootView(View child) {
        ViewParent parent;
        ViewParent grandParent = null;
        ViewParent tempParent = child.getParent();
        do {
            parent = tempParent;
            if (parent == null) {
                break;
            }
            grandParent = parent.getParent();
            tempParent = grandParent;
        } while (grandParent instanceof ViewGroup);

        Log.d("RibbonUtil", "#mgz#  getRootView:" + parent);
        return (ViewGroup) parent;
    }

    public static void goToExplore(Context context, Bundle bundle, boolean preview) {
        Log.d("RibbonUtil", "goToExplore twa:" + preview);
        IntentUtil.startWebActivityFromSysUi(context, bundle, UserUtil.getUserMode(), preview);
    }

    public static void goToMagazineService(Context context) {
        Log.d("RibbonUtil", "goToMagazineService");
        IntentUtil.startMagazineWallpaperActivity(context, UserUtil.getUserMode());
    }

    /**
     * Depth-first preorder search below view. The class name must equal RibbonEventView exactly,
     * so subclasses are not matched, and the view passed in is not itself tested.
     */
    public static View findRibbonEventView(View view) {
        if (view == null) {
            DebugLog.debug("RibbonUtil", "hasRibbonEventView#view is null");
            return null;
        }
        if ((view instanceof ViewGroup)) {
            int childCount = ((ViewGroup)view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = ((ViewGroup)view).getChildAt(i);
                final String clsName = child.getClass().getName();
                if (RibbonEventView.class.getName().equals(clsName)) {
                    DebugLog.debug("RibbonUtil", "found RibbonEventView");
                    return child;
                }
                final View eventView = findRibbonEventView(child);
                if (eventView != null) {
                    return eventView;
                }
            }
        }
        return null;
    }

    public static RibbonEventView createRibbonEventView(Context context, ViewGroup rootView) {
        // The layout is inflated without a parent, then the ribbon view is looked up by id inside
        // it. The cast requires that this id resolves to a RibbonEventView.
        final View view = View.inflate(context, ResourceIdsSet.firstId, null);
        final RibbonEventView eventView = (RibbonEventView) view.findViewById(LsResIds.ribbonEventViewId);
        eventView.setRootView(rootView);
        // A debug flag tints the view with translucent magenta so its bounds are visible.
        if (DebugFlags.debugBackground) {
            eventView.setBackgroundColor(Color.parseColor("#55ff00ff"));
        }
        return eventView;
    }

    /**
     * True only when the optical-fingerprint property is set, at least one fingerprint is
     * enrolled, and the use-as-unlock setting is 1. An unset setting defaults to 1.
     */
    public static boolean isFingerprintUnlockShown(Context context) {
        boolean ok = false;
        if (fingerprintSupported) {
            final FingerprintManager systemService = (FingerprintManager) context.getSystemService("fingerprint");
            final boolean hasEnrolledFingerprints = systemService != null && systemService.hasEnrolledFingerprints();
            final int useAsUnlock = Settings.Secure.getInt(context.getContentResolver(), "fingerprint_use_as_unlock", 1);
            DebugLog.debug("RibbonUtil", "ribbonTranslationY fingerprintShow:" + useAsUnlock + " hasFingerprint:" + hasEnrolledFingerprints);
            if (useAsUnlock == 1 && hasEnrolledFingerprints) {
                ok = true;
            }
        }

        return ok;
    }

    public static boolean isRibbonAllowed() {
        return ribbonAllowed;
    }

    public static boolean isRibbonShown() {
        return ribbonShown;
    }

    /**
     * Listens for screen on, screen off, user present and the dump action, and also for battery
     * changes when the debug flag is on. Pair each call with unregisterScreenReceiver on the same
     * context.
     */
    public static void registerScreenReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("com.transsion.magazineservice.dump");
        if (DebugFlags.batteryEvents) {
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }
        ReceiverCompat.registerReceiver(context, broadcastReceiver, intentFilter);
    }

    public static void setRibbonAllowed(boolean z) {
        ribbonAllowed = z;
    }

    public static void setRibbonShown(boolean z) {
        ribbonShown = z;
    }

    public static void setRibbonSource(String source) {
        ribbonSource = source;
    }

    /**
     * Null arguments are ignored. The platform throws IllegalArgumentException if the receiver is
     * not currently registered.
     */
    public static void unregisterScreenReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Pins the view to the bottom of its parent, then sets its bottom margin, equal horizontal
     * margins and a width that fills the screen between those margins. The view's params must be
     * MarginLayoutParams, or the cast throws.
     */
    public static void updateLayoutParams(View view, int bottomPadding, int excludeBottomPadding) {
        int bottomMargin;
        if (view == null) {
            return;
        }
        final ViewGroup.MarginLayoutParams prev = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        DebugLog.debug("RibbonUtil", "updateLayoutParams lp:" + prev + "---excludeBottomPadding:" + excludeBottomPadding);
        if (prev == null) {
            return;
        }

        final String clsName = prev.getClass().getName();
        DebugLog.debug("RibbonUtil", "updateLayoutParams:" + clsName);
        // Matched by exact class name, with the constraint field written through reflection. A
        // subclass of these params falls through to the later branches.
        if ("androidx.constraintlayout.widget.ConstraintLayout$LayoutParams".equals(clsName)) {
            DebugLog.debug("RibbonUtil", "updateLayoutParams:ConstraintLayout$LayoutParams");
            ConstraintLayoutInvoke.updateBottomToBottom(prev);

        } else if (prev instanceof FrameLayout.LayoutParams) {
            DebugLog.debug("RibbonUtil", "updateLayoutParams:FrameLayout$LayoutParams");
            FrameLayout.LayoutParams vertParams = (FrameLayout.LayoutParams)prev;
            // Assigning the gravity replaces any horizontal gravity bits that were there.
            vertParams.gravity = Gravity.BOTTOM;
        } else {
            Log.e("RibbonUtil", "updateLayoutParams:not ConstraintLayout$LayoutParams or FrameLayout$LayoutParams");
        }

        // Below Android 14 the excluded padding is subtracted: with 120 and 40 the margin is 80,
        // while on 14 and above it is 120. A negative result is clamped to 0, so 30 and 40 give 0.
        if (!OsVersionUtil.isAboveAndroid14) {
            bottomMargin = bottomPadding - excludeBottomPadding;
        } else {
            bottomMargin = bottomPadding;
        }
        prev.bottomMargin = Math.max(0, bottomMargin);

        final Resources res = view.getContext().getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        DebugLog.debug("RibbonUtil", "updateLayoutParams: lp.bottomMargin : " + prev.bottomMargin + " width:" + metrics.widthPixels);

        // Both sides use the same dimension, truncated to an int.
        prev.leftMargin = (int)res.getDimension(LsDimenIds.horizontalMargin);
        prev.rightMargin = (int)res.getDimension(LsDimenIds.horizontalMargin);

        // The waterfall edge is counted on both sides and added to the screen width.
        int waterfallEdgeSize = BrandStyleUtils.getWaterfallEdgeSize(view.getContext()) * 2;

        int realWidth = metrics.widthPixels + waterfallEdgeSize;

        DebugLog.debug("RibbonUtil", "updateLayoutParams: realWidth : " + realWidth);
        // Example: widthPixels 1080, edge size 0 and margins of 24 give a width of 1080 - 24 - 24
        // = 1032.
        prev.width = realWidth - prev.leftMargin - prev.rightMargin;

        // Only a RibbonEventView gets a fixed height; other views keep the height they had.
        if (view instanceof RibbonEventView) {
            prev.height = (int)res.getDimension(LsDimenIds.ribbonHeight);
        }
        // The same mutated params object is set back, which requests a new layout pass.
        view.setLayoutParams(prev);
    }
}
