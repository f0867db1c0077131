package example;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.systemui.statusbar.notification.stack.NotificationStackScrollLayout;
import com.transsion.magazineservice.R;

import java.util.ArrayList;
import java.util.List;

import app.resids.LsResIds;
import app.utils2.AppUtils;
import drawable.WallpaperDrawable;
import magazine.MagazineManager;
import plugin.LockScreenManager;

/**
 * Example of the system UI's part for the lock-screen library, under Robolectric: it lends the
 * library a thread, creates MagazineManager, inflates and binds the lock-screen layer, shows it
 * under the notification panel and passes on the lock screen's events. What the library tells
 * it is kept for a look.
 */
public class SystemUiHost implements LockScreenManager {
    private final HandlerThread outThread = new HandlerThread("sysui_magazine_out");
    public final List<Bundle> wpSwitches = new ArrayList<>();
    public final List<Bundle> wpSwitchesOS145 = new ArrayList<>();
    public final List<Integer> ribbonYs = new ArrayList<>();
    private MagazineManager magazineManager;
    private ViewGroup container;
    private View lockscreenView;

    public SystemUiHost() {
        outThread.start();
    }

    /**
     * Binds the lock-screen layer, then shows it in the container.
     */
    public View start(Context context, ViewGroup container) {
        AppUtils.init(context);
        this.container = container;
        magazineManager = new MagazineManager(this);
        lockscreenView = LayoutInflater.from(context).inflate(R.layout.ls_host, container, false);
        magazineManager.bindView(lockscreenView);
        // the notification panel over the layer: the library puts its ribbon beside the stack
        FrameLayout panel = new FrameLayout(context);
        panel.addView(new NotificationStackScrollLayout(context));
        container.addView(panel);
        container.addView(lockscreenView, 0);
        return lockscreenView;
    }

    public MagazineManager getMagazineManager() {
        return magazineManager;
    }

    /** The path of the wallpaper the lock screen shows, or null when it shows none of the app's. */
    public String shownWallpaper() {
        Drawable shown = ((ImageView) lockscreenView.findViewById(LsResIds.wallpaper_view)).getDrawable();
        return shown instanceof WallpaperDrawable ? ((WallpaperDrawable) shown).getPath() : null;
    }

    public void clickLockscreen() {
        magazineManager.onLockscreenClicked();
    }

    public void goToSleep() {
        magazineManager.onStartGoingToSleep();
    }

    public void setWallpaperVisible(boolean visible) {
        magazineManager.onWallpaperVisibilityChanged(visible);
    }

    public void stop() {
        magazineManager.unbindView();
        container.removeView(lockscreenView);
        outThread.quitSafely();
    }

    @Override
    public void notifySysUiWpSwitched(Bundle bundle) {
        wpSwitches.add(bundle);
    }

    @Override
    public void notifySysUiWpSwitchedOS145(Bundle bundle) {
        wpSwitchesOS145.add(bundle);
    }

    @Override
    public void notifySysUiRibbonYChangedOS15(int y) {
        ribbonYs.add(y);
    }

    @Override
    public HandlerThread getOutHandlerThread() {
        return outThread;
    }
}
