/*
 * Resource IDs for brand background colors and the OLED window background drawable.
 */
package com.transsion.brandstyle;

public abstract class BrandColors {
    public static final int colorBackgroundDark = 2131034674;
    public static final int colorBackgroundLight = 2131034675;
    public static final int drawableOledBackground = 2131034757;
}
