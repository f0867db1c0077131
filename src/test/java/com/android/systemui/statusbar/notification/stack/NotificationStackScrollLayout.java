package com.android.systemui.statusbar.notification.stack;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The example host's notification stack: the system UI view that the library finds by its class
 * name and puts its ribbon beside (RibbonUtil.findNotificationStack).
 */
public class NotificationStackScrollLayout extends FrameLayout {
    public NotificationStackScrollLayout(Context context) {
        super(context);
    }
}
