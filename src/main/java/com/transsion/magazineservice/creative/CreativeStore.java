/*
 * Declares the wallpaper creative store: cache setup and persistence, adding, updating and
 * removing wallpapers, change listeners, cleaning, and access to the current lists and a bitmap.
 * getInstance hands out the single shared CreativeMgrImpl.INSTANCE, so every caller works on the
 * same store.
 */
package com.transsion.magazineservice.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.util.List;
import java.util.function.Consumer;

public interface CreativeStore {
    static CreativeStore getInstance() {
        return CreativeMgrImpl.INSTANCE;
    }

    void initCache(Context context);

    void reset();

    void loadCache();

    void saveCache();

    void updateWallpaper(String src, String wallpaperId, boolean likeState);

    void addWallpaper(String src, String wallpaperId, boolean isCache);

    void addWallpapers(List<OnlineWp> wps, String src);

    void forEachWallpaper(Consumer<Pair<List<MgzWallpaper>, List<MgzWallpaper>>> action);

    void refresh();

    interface Callback2 {
        void onComplete();
    }

    /**
     * The interface itself sets no thread or timing for when onComplete is called.
     */
    void addListener(Callback2 callback2);

    void notifyChanged();

    void removeWallpaper(String magazineId, String magazineSrc);

    void clean();

    /**
     * The wallpapers to show: first the normal ones, then the direct ones.
     */
    Pair<List<MgzWallpaper>, List<MgzWallpaper>> getStats();

    Bitmap getBitmap();
}
