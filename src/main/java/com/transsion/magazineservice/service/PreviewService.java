/*
 * Passes the wallpaper being previewed to SystemUI while the lock screen shows. SystemUI's
 * Messenger is kept in a static field. It is learned from the replyTo of any message SystemUI
 * sends to this service, and that handling is posted to a handler on the thread that constructed
 * the service. Until that Messenger exists, onPreviewWpChanged broadcasts an "active" intent to
 * SystemUI and parks the wallpaper. The parked wallpaper is sent as soon as the Messenger arrives.
 * Each send converts the path to a granted URI when needed and adds a stored background colour for
 * built-in wallpapers.
 */
package com.transsion.magazineservice.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import app.util.FileProviderUtil;
import app.log.DebugLog;
import app.magazine.BitmapUtil;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;
import config.DebugFlags;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;

import carousel.CarouselChecker;

/**
 * 和预览进程建立连接进行通讯
 */
public class PreviewService extends MsgService {
    private static final String TAG = "PreviewService";
    /**
     * Only the latest wallpaper is kept; a newer change overwrites an older one that was never
     * sent.
     */
    private static MgzWallpaper sPendingWallpaper;
    // 用于透传数据给预览服务端，建立通道之前，需要及时保存当前预览壁纸，通道建立后立刻同步给服务端
    private static Messenger sMessenger;

    /**
     * Created when the service is constructed, so its posts run on the looper of that thread
     * rather than on the work thread.
     */
    private final Handler handler2 = new Handler();

    /**
     * Package-level entry point that sends without the lock-screen check made by
     * onPreviewWpChanged.
     */
    static void sendWallpaperIfReady(MgzWallpaper wallpaper) {
        sendPreviewWallpaper(wallpaper);
    }

    public static void sendActiveBroadcast(Context context) {
        // The "active" broadcast is skipped once a Messenger is held, because SystemUI is already
        // connected.
        if (sMessenger == null && !DebugFlags.disabled) {
            Intent intent = new Intent("com.transsion.magazineservice.PREVIEW_ACTION_ACTIVE");
            intent.setPackage("com.android.systemui");
            context.sendBroadcast(intent);
        }
    }

    public static void sendInactiveBroadcast(Context context) {
        // Unlike the active broadcast, this is sent whether or not a Messenger is held.
        if (!DebugFlags.disabled) {
            Intent intent = new Intent("com.transsion.magazineservice.PREVIEW_ACTION_INACTIVE");
            intent.setPackage("com.android.systemui");
            context.sendBroadcast(intent);
        }
    }

    /**
     * 传递当前预览的壁纸给SystemUI
     *
     * @param context
     * @param wallpaper
     * @param isLockShowing
     */
    public static void onPreviewWpChanged(Context context, MgzWallpaper wallpaper, boolean isLockShowing) {
        DebugLog.debug(TAG, "sendPreviewWpChanged#sMessenger:" + sMessenger);
        // 非锁屏不透传壁纸给SystemUI
        if (!isLockShowing) {
            return;
        }

        if (sMessenger != null) {
            sendPreviewWallpaper(wallpaper);
            sPendingWallpaper = null;
        } else {
            sendActiveBroadcast(context);
            // 通道未建立时先保存当前预览壁纸
            sPendingWallpaper = wallpaper;
        }
    }

    private static void sendPreviewWallpaper(MgzWallpaper wallpaper) {
        // The wallpaper is dropped, not kept pending, when carousel is off or the screen is
        // not locked.
        if (!CarouselChecker.getInstance().isEnabled()
                || !CarouselChecker.getInstance().isScreenLocked(AppUtils.getAppContext())) {
            DebugLog.debug(TAG, "sendPreviewWpChanged#failure, is lock not show");
            return;
        }

        // Paths inside the app's own storage are sent as they are. Any other path is replaced by a
        // FileProvider URI, which may be null if conversion fails.
        String wpsPath = wallpaper.wallpaperPath;
        // 需要转换的路径获取uri并授权给SystemUI
        if (!BitmapUtil.isInAppPath(wpsPath)) {
            wpsPath = FileProviderUtil.getUriString(AppUtils.getAppContext(), wallpaper.wallpaperPath);
            if (wpsPath != null) {
                FileProviderUtil.grantUriPermission(
                        AppUtils.getAppContext(),
                        Uri.parse(wpsPath),
                        "com.android.systemui");
            }
        }

        // 内置壁纸缺少背景色时从设置中读取
        if (wallpaper instanceof BuiltinWp) {
            BuiltinWp item = (BuiltinWp) wallpaper;
            // The assignment inside the condition stores the setting's value in bgRgb even when it
            // is empty. Only a non-empty value marks the palette as resolved with version 1.
            if (TextUtils.isEmpty(item.bgRgb) && !TextUtils.isEmpty(item.bgRgb = LockScreenSettings.getDataBox().getString("builtin_wp_color_" + wallpaper.getId()))) {
                wallpaper.paletteVersion = 1;
            }
        }

        DebugLog.debug(TAG, "sendPreviewWpChanged#uri:" + wpsPath + " wallpaperPath:" + wallpaper.wallpaperPath);
        // 透传给SystemUI
        Message msg = Message.obtain(null, 200);
        Bundle bundle = wallpaper.toBundle();
        bundle.putString("wallpaperPath", wpsPath);
        bundle.putString("originWallpaperPath", wallpaper.wallpaperPath);
        msg.setData(bundle);
        try {
            sMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public PreviewService() {
        super("PreviewService", "WORK_THREAD_PREVIEW");
    }

    @Override
    protected void onInit() {
        // The field is static and outlives service instances, so a new instance must not reuse an
        // old SystemUI Messenger.
        sMessenger = null;
        DebugLog.debug(TAG, "onCreated");
    }

    @Override
    protected void onRelease() {
        // Drops posted handleRequest runnables so they cannot set sMessenger again after it is
        // cleared.
        handler2.removeCallbacksAndMessages(null);
        sMessenger = null;
        sPendingWallpaper = null;
        DebugLog.debug(TAG, "onDestroyed");
    }

    @Override
    protected void handleRequest(final Messenger messenger, Message msg) {
        // Every incoming message, whatever its what, registers its sender as the current SystemUI
        // Messenger and flushes any parked wallpaper.
        handler2.post(new Runnable() {
            @Override
            public void run() {
                sMessenger = messenger;
                DebugLog.debug(TAG, "save messenger:" + sMessenger);
                if (sPendingWallpaper != null) {
                    sendWallpaperIfReady(sPendingWallpaper);
                    sPendingWallpaper = null;
                }
            }
        });

        DebugLog.debug(TAG, "onHandleMessage msg:" + msg + " messenger:" + messenger);
    }
}
