package com.transsion.brandstyle;

import com.transsion.magazineservice.R;

/**
 * The dialog styles, and the dynamic-colour overlays the dialogs apply per OS flavour.
 */
public abstract class BrandStyles {
    public static final int commonDialog = R.style.Dialog_Magazine_Common;
    public static final int fullScreenDialog = R.style.Dialog_Magazine_FullScreen;
    public static final int primaryAppTheme = R.style.Theme_Magazine_Light;
    public static final int secondaryAppTheme = R.style.Theme_Magazine_Accent;
    public static final int tertiaryAppTheme = R.style.Theme_Magazine_Dark;
}
