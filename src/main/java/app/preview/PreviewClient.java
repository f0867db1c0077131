/*
 * Talks to the preview service through BaseServiceClient on the given HandlerThread, announcing
 * itself on connect and turning wallpaper-changed messages into a decoded preview. On connection
 * it sends message 100 carrying the request time. Each incoming message goes to
 * handleWallpaperChanged, which, for what 200, rebuilds an MgzWallpaper from the bundle and asks
 * the host's preloader to decode it. When decoding returns a result, the original bundle is bound
 * to it as extras and the host is told to show the preview.
 */
package app.preview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import app.connect.BaseServiceClient;
import app.log.DebugLog;
import app.util3.BundleUtil;
import lockscreen.wallpaper.WallpaperPreloader;
import magazine.MagazineManager;

public class PreviewClient extends BaseServiceClient {

    private final Handler handler;
    private final MagazineManager host;

    public PreviewClient(Context context, HandlerThread ht, MagazineManager host, Handler handler) {
        super(context, "PreviewClient", ht);
        this.handler = handler;
        this.host = host;
    }

    /**
     * Returns true for message 200 even when nothing is preloaded, and false for any other
     * message; onServiceMessage ignores the return value.
     */
    private boolean handleWallpaperChanged(Message msg) {
        if (msg.what == 200) {
            Bundle data = msg.getData();
            DebugLog.debug("PreviewClient", "MSG_WHAT_PREVIEW_WP_CHANGED:" + data);
            if (data != null) {
                MgzWallpaper wp = BundleUtil.fromBundle(data, MgzWallpaper.class);
                DebugLog.debug("PreviewClient", "MSG_WHAT_PREVIEW_WP_CHANGED:" + (wp == null ? null : wp.wallpaperPath));
                MagazineManager host = this.host;
                if (host != null) {
                    WallpaperPreloader preloader = host.getTracker().getPreloader();
                    // Preloading starts only when there is a preloader, a wallpaper and a
                    // non-empty path.
                    if (preloader != null && wp != null && !TextUtils.isEmpty(wp.wallpaperPath)) {
                        preloader.preloadPreview(host.getContext(), wp, true,
                                preloadedWallpaper -> applyDecodedPreview(data, host,
                                        (WallpaperPreloader.PreloadedWallpaper) preloadedWallpaper));
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A null result skips binding and postPreviewOn, so no preview is shown.
     */
    private static void applyDecodedPreview(Bundle data, MagazineManager host,
                                     WallpaperPreloader.PreloadedWallpaper preloadedWallpaper) {
        if (preloadedWallpaper != null) {
            preloadedWallpaper.bindExtras(data);
            DebugLog.debug("PreviewClient", "MSG_WHAT_PREVIEW_WP_CHANGED decode ok:" + preloadedWallpaper);
            host.postPreviewOn();
        }
    }

    private void sendAttachedMessage() {
        DebugLog.debug("PreviewClient", "sendLsHostAttachedMsg");
        Message msg = Message.obtain(null, 100);
        // elapsedRealtime is monotonic, so the timestamp is not affected by wall-clock changes.
        msg.getData().putLong("req_time", SystemClock.elapsedRealtime());
        sendMessage(msg);
    }

    @Override
    protected void onConnected() {
        DebugLog.debug("PreviewClient", "onConnected");
        sendAttachedMessage();
    }

    @Override
    protected void onDisconnected() {
        DebugLog.debug("PreviewClient", "onDisconnected");
    }

    @Override
    protected void onServiceMessage(Message msg) {
        handleWallpaperChanged(msg);
    }

    public void bindPreviewService() {
        DebugLog.debug("PreviewClient", "bindPreviewService:com.transsion.magazineservice.service.PreviewService");
        // Binds by package name and service class name.
        super.bindService(
                "com.transsion.magazineservice",
                "com.transsion.magazineservice.service.PreviewService");
    }

}
