/*
 * Hosts the lockscreen wallpaper view inside a FrameLayout, takes wallpapers in three forms and
 * wires attach, detach and package-restart events. onFinishInflate finds the wallpaper view by id;
 * every setWp overload and clearWallpaper does nothing until it is found or when given null.
 * Attaching notifies the attach listener, registers appStateListener and clears the parent's
 * background, and it reads the wallpaper view's drawable without a null check, so the layout must
 * contain that view. When this app's own package is restarted, the listener restarts the magazine
 * manager's tracker on that manager's handler, using the manager set through setMagazineMgr.
 */
package com.transsion.lockscreen.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.builtin.wps.BuiltInWpsParser;
import app.log.DebugLog;
import app.magazine.BitmapUtil;
import app.magazine.OsVersionUtil;
import app.resids.LsResIds;
import magazine.MagazineManager;

import com.transsion.lockscreen.common.AppStateChangedListener;

import lockscreen.wallpaper.WallpaperPreloader;

import drawable.WallpaperDrawable;

public class LsHost extends FrameLayout {
    private AnimWpView wallpaperView;
    private MagazineManager magazineManager;
    /**
     * One options object is shared by every loadDefaultBitmap call.
     */
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Resolved once when the view is constructed.
     */
    private final String defaultPath = BuiltInWpsParser.getDefaultWpPath();
    private AttachOrDetachListener attachListener;
    private final AppStateChangedListener appStateListener = new AppStateChangedListener() {


        @Override
        protected void onPackageRestarted(String pkg) {
            // Restarts of any other package are ignored.
            if (pkg != null && pkg.equals(LsHost.this.getContext().getPackageName())) {
                DebugLog.debug("LsHost","onReceive pkg restart:" + pkg);
                // Copied to a local so the posted task uses the manager seen here, even if
                // setMagazineMgr replaces it later.
                MagazineManager mgr = magazineManager;
                if (mgr == null) {
                    Log.d( "LsHost","#mgz#" + "  onReceive: mMagazineMgr == null return");
                    return;
                }

                // The tracker restart runs on the manager's handler, not on the thread that
                // delivered the callback.
                mgr.getHandler().post(() -> {
                    restartTracker(mgr);
                });
            }
        }

        private static void restartTracker(MagazineManager mgr) {
            mgr.getTracker().start();
        }
    };
    private ViewStub wallpaperStub;


    public LsHost(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LsHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LsHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public interface ScreenOffListener{}

    public void setScreenOffListener(ScreenOffListener l){}

    public void setWp(@NonNull WallpaperPreloader.PreloadedWallpaper info){
        DebugLog.debugForced("LsHost", "setWp() info:"+ info);

        // A null bitmap is skipped without logging; a wallpaper not from the app is passed as the
        // scale flag.
        if (wallpaperView != null && info.bitmap != null) {
            try {
                // Going through AnimWpView.setWallpaper gives this overload the enlarge-and-settle
                // animation; the Drawable and Bitmap overloads set the image directly, with no
                // scale change.
                wallpaperView.setWallpaper(new WallpaperDrawable(info.bitmap, info.wallpaperPath),!info.fromApp);
            } catch (Exception e) {
                DebugLog.debugForced("LsHost", "setWp PreLoader error: " + e.getMessage());
            }
        }
    }

    public void setWp(Drawable wp){
        DebugLog.debugForced("LsHost", "setWp() drawable:"+wp);
        if(wallpaperView != null && wp != null){
            try {
                wallpaperView.setImageDrawable(wp);
            } catch (Exception e) {
                DebugLog.debugForced("LsHost", "setWp drawable error: " + e.getMessage());
            }
        }
    }

    public void setWp(Bitmap bmp){
        // A recycled bitmap is rejected because drawing one throws.
        if(wallpaperView != null && bmp != null && !bmp.isRecycled()){
            DebugLog.debugForced("LsHost", "setWp() bitmap:"+ bmp);
            try{
                wallpaperView.setImageBitmap(bmp);
            }catch (Exception e){
                DebugLog.debugForced("LsHost", "setWp bitmap error: " + e.getMessage());
            }
        }
    }

    public Bitmap loadDefaultBitmap(){
        return BitmapUtil.decodeBitmap(getContext(), defaultPath, decodeOptions);
    }

    public void clearWallpaper(){
        if(wallpaperView == null) return;
        // Also drops any click listener, not only the image.
        wallpaperView.setOnClickListener(null);
        wallpaperView.setImageDrawable(null);
    }

    public String getDefaultPath(){
        return defaultPath;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener runs before the app-state receiver is registered; on detach it runs before
        // the super call.
        if(attachListener != null)
            attachListener.onAttached();

        DebugLog.debugForced("LsHost", "onAttachedToWindow()");
        // Paired with the unregister in onDetachedFromWindow, so each attach cycle holds one
        // registration.
        appStateListener.register(getContext());

        ViewParent parent = getParent();
        if(parent instanceof ViewGroup){
            ViewGroup topParent = (ViewGroup)parent;
            Drawable bg = topParent.getBackground();
            Drawable bgMgz = wallpaperView.getDrawable();
            // Removed on every attach so only this host's wallpaper shows; bg and bgMgz are read
            // only for the log.
            topParent.setBackground(null);
            DebugLog.debug("LsHost", "onAttachedToWindow()"+ "bg:"+bg+ " bgMgz:"+bgMgz);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(attachListener != null)
            attachListener.onDetached();
        super.onDetachedFromWindow();
        appStateListener.unregister(getContext());
        DebugLog.debugForced("LsHost", "onDetachedFromWindow()");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            // Any exception from drawing is logged and swallowed, so it does not leave the draw
            // pass.
            super.onDraw(canvas);
        }catch (Exception e){
            DebugLog.debugForced("LsHost", "onDraw error: " + e.getMessage());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wallpaperView = findViewById(LsResIds.wallpaper_view);
        wallpaperStub = findViewById(LsResIds.wallpaper_stub);

        DebugLog.debugForced("LsHost", "onFinishInflate() with stub");

        // The stub is inflated only when that flag is false and the stub exists; a failing inflate
        // is logged and ignored. wallpaperView was looked up above, so a view inflated from the
        // stub is not assigned to it.
        if(!OsVersionUtil.isAboveAndroid14)
        if(wallpaperStub != null){
            try{
                wallpaperStub.inflate();
            }catch (Exception e){
                DebugLog.debugForced("LsHost", "onFinishInflate() inflated?");
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        DebugLog.debugForced("LsHost", "onScreenStateChanged():" + screenState);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        DebugLog.debugForced("LsHost", "onVisibilityAggregated():"+isVisible);
    }

    public void setAttachOrDetachListener(AttachOrDetachListener listener){
        this.attachListener = listener;
    }


    public interface AttachOrDetachListener{
        void onAttached();
        void onDetached();
    }

    public void setMagazineMgr(MagazineManager mMagazineMgr) {
        // Read by the package-restart callback; while it is null that callback logs and returns
        // without restarting anything.
        this.magazineManager = mMagazineMgr;
    }
}
