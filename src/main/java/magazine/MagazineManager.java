/*
 * Coordinates the magazine lock-screen feature for a LockScreenManager host. The constructor
 * builds long-lived helpers and the message handler; bindView then creates the view-bound data
 * client, widget manager and controller and initialises the helpers with the view's context, while
 * unbindView clears pending messages and releases everything. Preview on and off requests are
 * posted as messages 0x01 and 0x02 and land in setWpPreview, which drives the controller. Outgoing
 * notices to SystemUI all go through lockScreenManager, and helpers reach shared objects through
 * the getters.
 */
package magazine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import app.analytics.EventEmitter;
import app.data.DataBox;
import app.databox.DataBoxFactory;
import app.lockscreen.ExpressionController;
import app.log.DebugLog;
import core.CallbackHandler;
import app.preview.PreviewManager;
import app.ralvomex.RalvoMexImpl;
import app.utils2.AppUtils;
import com.transsion.lockscreen.widget.LockscreenWidgetManager;
import app.data.DataClient;
import lockscreen.wallpaper.WallpaperManager2;
import emitter.TaskEmitter;
import plugin.LockScreenManager;
import plugin.MagazineController;

public class MagazineManager implements MagazineController {
    private final EventEmitter sceneManager;
    /**
     * Created only in the constructor and set to null by unbindView; the post methods check for
     * null, so after unbind they do nothing.
     */
    private Handler handler;
    /**
     * The bound view's context, set by bindView; separate from appContext, which comes from
     * AppUtils at construction.
     */
    private Context context;
    private final Context appContext;
    private final DataBox wallpaperStore;
    private final WallpaperManager2 tracker;
    private final AppDisabledMonitor pageHelper;

    private final PreviewManager animator;

    /**
     * Null until bindView receives a non-null view; every use checks for null first.
     */
    private ExpressionController magazineView;

    private LockscreenWidgetManager widget;

    private DataClient magazineModel;
    private final LockScreenManager lockScreenManager;
    private final TaskEmitter sysUiBridge;

    /**
     * Built once and reused by notifyWpSwitchedDefault, so every default notice carries the same
     * magazine id and link.
     */
    private final Bundle previewParams;

    public MagazineManager(LockScreenManager lockScreenManager) {
        DebugLog.debugForced("MagazineMgr", "MagazineMgr");
        this.lockScreenManager = lockScreenManager;
        this.appContext = AppUtils.getAppContext();
        wallpaperStore = DataBoxFactory.createDataBox(appContext);
        tracker = new WallpaperManager2(this);
        pageHelper = new AppDisabledMonitor(this);
        animator = new PreviewManager(this);
        sceneManager = new EventEmitter(this);
        sysUiBridge = new RalvoMexImpl(this);
        // handleMessage is static and receives the manager as its first argument.
        handler = new CallbackHandler(this, MagazineManager::handleMessage);

        previewParams = new Bundle();
        previewParams.putString("magazine_id", "0");
        previewParams.putString("lock_screen_link", "lock_screen_link_goto_mgz_home");
    }

    /**
     * 0x01 shows the wallpaper preview, 0x02 hides it, and any other code is ignored.
     */
    private static void handleMessage(MagazineManager magazineManager, Message message) {
        switch (message.what) {
            case 0x01:
                magazineManager.setWpPreview(true);
                break;
            case 0x02:
                magazineManager.setWpPreview(false);
                break;
        }
    }

    private void setWpPreview(boolean show) {
        DebugLog.debugForced("MagazineMgr", "onSetWpContent preview:" + show);
        if (null != magazineView) {
            magazineView.setWpToView(show);
        }
    }

    @Override public boolean unbindView() {
        DebugLog.debugForced("MagazineMgr", "unbindView start");
        if (handler != null) {
            // Passing null removes every pending callback and message, so a queued preview change
            // cannot run after release.
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        // Release order mirrors init; widget and controller need null checks because bindView may
        // never have received a view.
        animator.release();
        pageHelper.release();
        tracker.release();
        if(null != widget){
            widget.release();
        }
        if(null != magazineView){
            magazineView.release();
        }
        DebugLog.debugForced("MagazineMgr", "unbindView end");
        return true;
    }

    @Override public boolean bindView(View view) {
        DebugLog.debugForced("MagazineMgr", "bindView start:" + view);
        // With a null view nothing is created or initialised and bindView returns false.
        if (null != view) {
            context = view.getContext();
            // The data client runs on the handler thread owned by LockScreenManager.
            magazineModel = new DataClient(context, getHandlerThread());
            widget = new LockscreenWidgetManager(magazineModel);

            magazineView = new ExpressionController(this, view);

            // Helpers are initialised after the controller exists; pageHelper.init registers the
            // package-changed receiver that later calls notifyWpSwitched.
            tracker.init(context);
            pageHelper.init(context);
            animator.init(context, handler);
            widget.register(context);
        }
        DebugLog.debugForced("MagazineMgr", "bindView end:" + (null != view));
        return null != view;
    }

    @Override public void onLockscreenClicked() {
        DebugLog.debugForced("MagazineMgr", "onLockscreenClicked");
        if(null != magazineView){
            magazineView.openWebView(context);
        }
    }

    @Override public void onStartGoingToSleep() {
        DebugLog.debugForced("MagazineMgr", "onStartGoingToSleep");
        // Called directly rather than posted, so the preview is hidden during this call instead of
        // when the handler gets to it.
        setWpPreview(false);
    }

    @Override public void onWallpaperVisibilityChanged(boolean visibility) {
        if (null != magazineView) {
            magazineView.requestShowRibbonState(visibility);
        }
    }

    public void postPreviewOff() {
        if (handler != null) {
            // Posted rather than called, so setWpPreview runs when the handler processes the
            // message, not inside this call.
            handler.sendEmptyMessage(0x02);
        }
    }

    public void postPreviewOn() {
        if (handler != null) {
            handler.sendEmptyMessage(0x01);
        }
    }

    public DataBox getWallpaperStore() {
        return wallpaperStore;
    }

    public DataClient getModel() {
        return magazineModel;
    }

    /**
     * Returns the EventEmitter held in sceneManager, not the AppDisabledMonitor stored in
     * pageHelper.
     */
    public EventEmitter getPageHelper() {
        return sceneManager;
    }

    public LockscreenWidgetManager getWidget() {
        return widget;
    }

    public Handler getHandler() {
        return handler;
    }

    public HandlerThread getHandlerThread() {
        return lockScreenManager.getOutHandlerThread();
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public TaskEmitter getSysUiBridge() {
        return sysUiBridge;
    }

    public Context getContext() {
        return context;
    }

    public WallpaperManager2 getTracker() {
        return tracker;
    }

    public void notifyWpSwitched() {
        // A fresh bundle with wallpaper id "0" on each call; AppDisabledMonitor calls this when
        // the user disables the app.
        Bundle bundle = new Bundle();
        bundle.putString("wid", "0");
        lockScreenManager.notifySysUiWpSwitched(bundle);
    }

    public void notifyRibbonYChanged(int o) {
        lockScreenManager.notifySysUiRibbonYChangedOS15(o);
    }

    public void notifyWpSwitchedOs145(Bundle bundle) {
        lockScreenManager.notifySysUiWpSwitchedOS145(bundle);
    }

    /**
     * Called each time the controller is about to put a wallpaper on the view.
     */
    public void onSetWpToView() {
        DebugLog.debugForced("MagazineMgr", "onSetWpToView");
    }

    public void notifyWpSwitchedDefault() {
        lockScreenManager.notifySysUiWpSwitched(previewParams);
    }
}
