package com.transsion.brandstyle;

import com.transsion.magazineservice.R;

/**
 * The app themes per OS flavour (HiOS default, XOS compact, itel alternate), their dynamic-colour
 * overlays, and the style for screens with a waterfall edge.
 */
public abstract class BrandThemes {
    public static final int themeDefault = R.style.Theme_Magazine_HiOS;
    public static final int themeCompact = R.style.Theme_Magazine_XOS;
    public static final int themeAlternate = R.style.Theme_Magazine_Itel;
    public static final int themeLight = R.style.Theme_Magazine_Light;
    public static final int themeAccent = R.style.Theme_Magazine_Accent;
    public static final int themeDark = R.style.Theme_Magazine_Dark;
    public static final int styleWaterfall = R.style.Style_Magazine_Waterfall;
}
