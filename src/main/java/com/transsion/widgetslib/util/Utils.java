package com.transsion.widgetslib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.transsion.magazineservice.dumper.Dumper.SystemProperties;
import com.transsion.widgetslib.R;

import java.lang.reflect.Field;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Static helpers of the widget library: the OS flavour (HiOS, XOS, itel, read from ro.tranos.type),
 * theme colours and dimens, screen and window facts, dialog windows and reflection.
 */
public class Utils {

    /** The OS flavours in the order the widgets compare them; the first is the default. */
    public static final String[] mOsType = new String[]{"hios", "xos", "itel"};

    private static final String OS_TYPE = SystemProperties.get("ro.tranos.type", "");

    public static final boolean IS_HIOS = mOsType[0].equalsIgnoreCase(getOsType());
    public static final boolean IS_XOS = mOsType[1].equalsIgnoreCase(getOsType());
    public static final boolean IS_ITEL = mOsType[2].equalsIgnoreCase(getOsType());

    /** Dynamic (wallpaper-derived) colour exists from Android 12. */
    public static final boolean IS_DY_VERSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    /** Android 13 Go edition (a low-RAM build): the widgets skip blur and spring effects there. */
    public static final boolean VERSION_T_GO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && "true".equals(SystemProperties.get("ro.config.low_ram", "false"));

    public static final boolean OS_FOLD_SCREEN_SUPPORT = "1".equals(SystemProperties.get("ro.os_foldable_screen_support", "0"));

    /** The OS flavour: one of {@link #mOsType}; an unknown or missing value counts as the first. */
    public static String getOsType() {
        for (String type : mOsType) {
            if (type.equalsIgnoreCase(OS_TYPE)) {
                return type;
            }
        }
        return mOsType[0];
    }

    public static boolean isXOSorITEL() {
        return IS_XOS || IS_ITEL;
    }

    public static boolean isOLED() {
        return "oled".equalsIgnoreCase(SystemProperties.get("ro.os_screen_type", ""));
    }

    /** The theme of the three that belongs to this OS flavour (HiOS, XOS, itel). */
    public static int getAppTheme(int hiosTheme, int xosTheme, int itelTheme) {
        if (IS_XOS) {
            return xosTheme;
        }
        if (IS_ITEL) {
            return itelTheme;
        }
        return hiosTheme;
    }

    /**
     * Sets this OS flavour's theme; with safeContent an activity keeps its content out of the
     * display cutout.
     */
    public static void setAppTheme(Context context, int hiosTheme, int xosTheme, int itelTheme, boolean safeContent) {
        context.setTheme(getAppTheme(hiosTheme, xosTheme, itelTheme));
        if (safeContent && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);
        }
    }

    public static void adaptDyColor(Context context, boolean force, int theme) {
        adaptDyColor(context, force, theme, 0);
    }

    /**
     * Where dynamic colour exists, lays the brand theme (and the extra style, when not 0) over the
     * context's theme again, so that colours set after it are taken from it.
     */
    public static void adaptDyColor(Context context, boolean force, int theme, int extraStyle) {
        if (!IS_DY_VERSION) {
            return;
        }
        Resources.Theme contextTheme = context.getTheme();
        if (theme != 0) {
            contextTheme.applyStyle(theme, force);
        }
        if (extraStyle != 0) {
            contextTheme.applyStyle(extraStyle, force);
        }
    }

    /** Lays the library's default brand colour over the context's theme. */
    public static void userDefaultBrandColor(Context context) {
        context.getTheme().applyStyle(R.style.OSDefaultBrandColor, true);
    }

    public static int getAttrColor(Context context, int attr, int defColorRes) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) {
                return context.getColor(value.resourceId);
            }
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
        }
        return context.getColor(defColorRes);
    }

    public static int getAttrDimen(int attr, int defPx, Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, defPx);
        } finally {
            a.recycle();
        }
    }

    public static int getOsPlatformBasicColor(Context context) {
        return getAttrColor(context, R.attr.os_platform_basic_color, R.color.os_platform_basic_color_hios);
    }

    /** The primary background colour of the theme (white where the theme names none). */
    public static int getOsBgPrimary(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.WHITE;
    }

    /** A float kept as a dimen item (format="float"). */
    public static float getFloatValue(Context context, int dimenRes) {
        return context.getResources().getFloat(dimenRes);
    }

    public static int dp2px(Context context, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRealScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether the resources in use are the tablet ones (smallest width 600dp and up). */
    public static boolean isRefsPadValue(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether the context shows on a display other than the main one (the cover screen). */
    public static boolean isSecondHome(Context context) {
        try {
            Display display = context.getDisplay();
            return display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY;
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /** A screen whose edges curve over the sides (the framework gives it a waterfall edge size). */
    public static boolean isWaterfallScreen(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("waterfall_display_left_edge_size", "dimen", "android");
        return id > 0 && res.getDimensionPixelSize(id) > 0;
    }

    /** Gesture navigation (Settings.Secure navigation_mode 2) rather than the button bar. */
    public static boolean isGestureNavigationBarOn(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    public static boolean isTalkBackMode(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** A right-to-left locale that writes its own digits (Persian, Urdu, …). */
    public static boolean isRtlDigit() {
        return isRtl() && DecimalFormatSymbols.getInstance(Locale.getDefault()).getZeroDigit() != '0';
    }

    /** The activity a context stands for, unwrapping context wrappers; null for none. */
    public static Activity transformContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isInMultiWindowMode(Context context) {
        Activity activity = transformContext(context);
        return activity != null && activity.isInMultiWindowMode();
    }

    /** The OS's small floating window mode (freeform windowing). */
    public static boolean isThunderbackWindowMode(Context context) {
        return context.getResources().getConfiguration().toString().contains("mWindowingMode=freeform");
    }

    /** An activity shown beside another in the same task: narrower than its task, not split. */
    public static boolean isActivityEmbedded(Context context) {
        Activity activity = transformContext(context);
        if (activity == null || activity.isInMultiWindowMode() || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        WindowManager wm = activity.getWindowManager();
        return wm.getCurrentWindowMetrics().getBounds().width() < wm.getMaximumWindowMetrics().getBounds().width();
    }

    public static void showSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The widest item view of an adapter, measured unconstrained. */
    public static int measureAdapterMaxWidth(Context context, ListAdapter adapter) {
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        ViewGroup parent = new FrameLayout(context);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type != itemType) {
                itemType = type;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(spec, spec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        return maxWidth;
    }

    /** The dialog style of XOS, used where a dialog asks for the XOS variant. */
    public static int getDialogXosDiffStyle(Context context) {
        return R.style.OS_Dialog_Alert_Xos;
    }

    /**
     * Sets a dialog's window: see-through background, at the bottom on phones and centred on large
     * screens, the cancel behaviour, and a window that resizes for the keyboard when the dialog
     * takes input.
     */
    public static void setDialogWindowBackGround(Context context, Dialog dialog, boolean cancelable,
                                                 boolean canceledOnTouchOutside, boolean hasInput) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(isLargeScreen(context) ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        window.setSoftInputMode(hasInput
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /** Full width on phones; on large screens the width of a phone screen (360dp). */
    public static void setDialogWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = isLargeScreen(dialog.getContext()) ? dp2px(dialog.getContext(), 360) : WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public static Class<?> getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A declared field made accessible; null where the class or field is missing. */
    public static Field getDeclaredField(Class<?> clazz, String name) {
        if (clazz == null) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | SecurityException e) {
            return null;
        }
    }
}
