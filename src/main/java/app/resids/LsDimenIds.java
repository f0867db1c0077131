/*
 * Gives lock-screen code its dimension resource ids under short names. Each constant holds the int
 * of its R.dimen entry, not a size, so a caller still reads the pixel value through Resources, for
 * example getDimensionPixelSize(LsDimenIds.ribbonPadding).
 */
package app.resids;

import com.transsion.magazineservice.R;

/**
 * The lock-screen dimensions (res/values/lockscreen_dimens.xml).
 */
public abstract class LsDimenIds {
    public static final int ribbonHeight = R.dimen.ls_ribbon_height;
    /**
     * A separate id from ribbonHeight. Nothing here picks between the two, so the caller decides
     * which one applies.
     */
    public static final int ribbonHeightAboveAndroid14 = R.dimen.ls_ribbon_height_above_android14;
    public static final int ribbonPadding = R.dimen.ls_ribbon_padding;
    public static final int ribbonBottomMargin = R.dimen.ls_ribbon_bottom_margin;
    public static final int ribbonContentPaddingBottom = R.dimen.ls_ribbon_content_padding_bottom;
    public static final int horizontalMargin = R.dimen.ls_horizontal_margin;
    public static final int batteryLowTransY = R.dimen.ls_battery_low_trans_y;
    public static final int fingerTipTransY = R.dimen.ls_finger_tip_trans_y;
    public static final int fingerBatteryTransY = R.dimen.ls_finger_battery_trans_y;
    public static final int gesturePaddingBottom = R.dimen.ls_gesture_padding_bottom;
    public static final int navBarPaddingBottom = R.dimen.ls_nav_bar_padding_bottom;
    /**
     * These three corner ids, like the pivot and margin ids below, are plain resource ids; any
     * units or values come from the resource itself.
     */
    public static final int corner_back_height = R.dimen.ls_corner_back_height;
    public static final int corner_gradient_width = R.dimen.ls_corner_gradient_width;
    public static final int corner_radius = R.dimen.ls_corner_radius;
    public static final int pivot_x = R.dimen.ls_pivot_x;
    public static final int pivot_y = R.dimen.ls_pivot_y;
    public static final int margin_start_collapsed = R.dimen.ls_margin_start_collapsed;
    public static final int margin_start_expanded = R.dimen.ls_margin_start_expanded;
}
