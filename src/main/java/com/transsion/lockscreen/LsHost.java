/*
 * Hosts the lock screen as a frame layout that finds its wallpaper image view once inflated and,
 * at attach time, fills it from the wallpaper file if it has no image yet. Attach and detach pair
 * the registration of a package-restart listener, which reloads wallpaper data through the
 * repository when this app's own package restarts. Screen-off changes and detach events go to
 * optional listeners that the owner sets through the two setters. The view must be inflated from
 * XML so that onFinishInflate sets the wallpaper view before onAttachedToWindow reads it.
 */
package com.transsion.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.transsion.lockscreen.common.AppStateChangedListener;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;

import b1.WallpaperDrawable;
import h1.WallpaperPaths;
import u0.ImageDecoder;
import app.log.DebugLog;
import x0.WallpaperRepository;

/**
 * 锁屏根视图：挂载到窗口时移除父容器背景，壁纸视图没有图片时解码并显示壁纸图片。
 */
public class LsHost extends FrameLayout {


    /**
     * Called from onScreenStateChanged when the screen turns off; set through
     * setScreenOffListener.
     */
    public interface ScreenOffListener {
        void onScreenOff();
    }

    /**
     * Called at the start of onDetachedFromWindow, before the superclass detach runs.
     */
    public interface AttachListener {
        void onDetach();
    }

    private LsHost.AttachListener attachListener;
    /**
     * Default decode options, reused for each wallpaper decode in onAttachedToWindow.
     */
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * 壁纸图片路径
     */
    private final String wallpaperPath = WallpaperPaths.getWallpaperPath();
    private ImageView wallpaperView;
    private ScreenOffListener screenOffListener;

    /**
     * Reacts to package restarts, but only a restart of this app's own package starts a reload; a
     * null or other package name returns early.
     */
    private final AppStateChangedListener appStateListener = new AppStateChangedListener() {

        @Override
        protected void onPackageRestarted(String state) {
            if (state == null) {
                return;
            }

            if (!state.equals(getContext().getPackageName())) {
                return;
            }

            DebugLog.info("LsHost","onReceive:"+state);
            // Clears the repository cache, then waits for the ready callback before loading local
            // and online wallpapers.
            WallpaperRepository.getInstance().clearCache();
            WallpaperRepository.getInstance().registerCallback(new WallpaperRepository.StateCallback() {
                @Override
                public void onReady() {
                    WallpaperRepository.getInstance().loadLocal();
                    WallpaperRepository.getInstance().loadOnlineWps(new WallpaperRepository.ListCallback() {
                        @Override
                        public void onParsed(String json) {
                            // Logs how many online wallpapers the JSON parses into, then refreshes
                            // the repository.
                            DebugLog.info("refreshSys","handleInitAndOnlineWpsChanged   10 ："+OnlineWpsParser.parseOnlineWps(json).size());
                            WallpaperRepository.getInstance().refresh();
                        }
                    });

                }

                // The idle state needs no action here.
                @Override
                public void onIdle() {

                }
            });

        }

    };

    public LsHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LsHost(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors delegate here with a zero style attribute and a zero style
     * resource.
     */
    public LsHost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.info("LsHost", "onAttachedToWindow()");
        // Registered here and unregistered in onDetachedFromWindow, so restarts are seen only
        // while the view is attached.
        appStateListener.register(getContext());
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vgParent = (ViewGroup) parent;
            Drawable bg = vgParent.getBackground();
            // The image view's current drawable decides below whether a decode is needed.
            Drawable bgMgz = wallpaperView.getDrawable();
            // 移除父容器背景
            vgParent.setBackground(null);
            DebugLog.info("LsHost", "onAttachedToWindow()" + "bg:" + bg + " bgMgz:" + bgMgz);
            // A decode happens only when the view has no image, so a reattach keeps an image
            // already set; if the decode fails, the error is logged and the view stays empty.
            if (bgMgz == null) {
                Bitmap bmp = ImageDecoder.decode(this.getContext(), wallpaperPath, decodeOptions);
                if (bmp != null) {
                    bgMgz = new WallpaperDrawable(bmp, wallpaperPath);
                    wallpaperView.setImageDrawable(bgMgz);
                } else {
                    Log.e("LsHost", "onAttachedToWindow img decode failed.");
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The detach listener runs before the superclass detach and before the app-state listener
        // is unregistered.
        attachListener.onDetach();
        super.onDetachedFromWindow();
        appStateListener.unregister(getContext());
        Log.d("LsHost", "onDetachedFromWindow()");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.info("LsHost", "onFinishInflate()");
        wallpaperView = this.findViewById(ViewIds.WALLPAPER);

    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        Log.d("LsHost", "onScreenStateChanged():" + screenState);
        // Only the off state is forwarded, and only when a listener has been set.
        if (screenState == View.SCREEN_STATE_OFF && screenOffListener != null) {
            screenOffListener.onScreenOff();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
    }

    public void setScreenOffListener(ScreenOffListener listener) {
        this.screenOffListener = listener;
    }

    public void setAttachOrDetachListener(AttachListener listener) {
        this.attachListener = listener;
    }

}
