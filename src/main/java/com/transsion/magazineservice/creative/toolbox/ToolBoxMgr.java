/*
 * Keeps two in-memory maps of id sets per source, one for hidden and one for liked items, loaded
 * on first use and read and written as stored JSON through ToolboxUtil. A getter starts the read
 * on LOAD_EXECUTOR, blocks on the future, copies the result into a new bean and keeps it; the
 * future is then cleared, so a failed read is retried on the next call. Updates change a set in
 * the kept bean and save the whole map on another thread. The fields are unsynchronized, matching
 * the main-thread-only annotations.
 */
package com.transsion.magazineservice.creative.toolbox;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import app.log.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class ToolBoxMgr {

    private static final String TAG = "ToolBoxMgr";

    private CompletableFuture<HashMap<String, Set<String>>> mHideInit;
    private CompletableFuture<HashMap<String, Set<String>>> mLikeInit;

    /**
     * Null until a load succeeds, and null again after a failed one.
     */
    private HideBeans mHideCache;
    private LikeBeans mLikeCache;

    public ToolBoxMgr() {
    }

    @MainThread
    private CompletableFuture<HashMap<String, Set<String>>> initHideIds() {
        // Only schedules the read; the getter decides when to block on it.
        return CompletableFuture.supplyAsync(() -> {
            DebugLog.debug(TAG, "initHideIds parse");
            HashMap<String, Set<String>> tmpValue = ToolboxUtil.loadHideIds();
            DebugLog.debug(TAG, "initHideIds parse end");
            return tmpValue;
        }, WallpaperExecutors.LOAD_EXECUTOR);
    }

    @MainThread
    private CompletableFuture<HashMap<String, Set<String>>> initLikeIds() {
        return CompletableFuture.supplyAsync(() -> {
            DebugLog.debug(TAG, "initDataAsync parse");
            HashMap<String, Set<String>> tmpValue = ToolboxUtil.loadLikeIds();
            DebugLog.debug(TAG, "initDataAsync parse end");
            return tmpValue;
        }, WallpaperExecutors.LOAD_EXECUTOR);
    }

    /**
     * On first use, blocks the calling thread until the load finishes. If the load fails or is
     * interrupted, an empty HideBeans is returned and the load is tried again on next use.
     */
    @MainThread
    @NonNull
    public HideBeans getHideCache() {
        if (mHideCache == null) {
            // Reuses a stored future if one is pending, otherwise starts the read now.
            mHideInit = mHideInit == null ? initHideIds() : mHideInit;
            try {
                // Created before get(); a failed load clears it again so it is reloaded later.
                mHideCache = new HideBeans();
                mHideCache.sourceIds.putAll(mHideInit.get());
            } catch (ExecutionException | InterruptedException e) {
                DebugLog.error(TAG, "getHideCache exception");
                mHideCache = null;
            }
            mHideInit = null;
        }
        // After a failure a fresh empty bean is returned so callers never get null, but changes to
        // it are not kept.
        return mHideCache != null ? mHideCache : new HideBeans();
    }

    @MainThread
    @NonNull
    public LikeBeans getLikeCache() {
        if (mLikeCache == null) {
            mLikeInit = mLikeInit == null ? initLikeIds() : mLikeInit;
            try {
                mLikeCache = new LikeBeans();
                mLikeCache.sourceIds.putAll(mLikeInit.get());
            } catch (ExecutionException | InterruptedException e) {
                DebugLog.error(TAG, "getLikeCache exception");
                mLikeCache = null;
            }
            mLikeInit = null;
        }
        return mLikeCache != null ? mLikeCache : new LikeBeans();
    }

    @MainThread
    public void updateHideCache(String source, String id, boolean del) {
        // After a failed load getHideCache returns a throwaway bean and mHideCache stays null, so
        // the update stops here instead of saving that empty map over the stored ids.
        Set<String> ids = getHideCache().sourceIds.computeIfAbsent(source, s -> new HashSet<>());
        if (mHideCache == null) {
            return;
        }
        if (!del) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        DebugLog.debug(TAG, "updateHideCache source:" + source + " ids:" + ids);
        // Saves the whole map, not just this source; a removal for an unseen source still stores
        // an empty set for it.
        ToolboxUtil.saveHideCacheToSp(getHideCache().sourceIds);
    }

    @MainThread
    public void updateLikeCache(String source, String id, boolean like) {
        Set<String> ids = getLikeCache().sourceIds.computeIfAbsent(source, s -> new HashSet<>());
        if (mLikeCache == null) {
            return;
        }
        // like true adds the id and false removes it; a failed load makes the update a no-op, as
        // for hides.
        if (like) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        DebugLog.debug(TAG, "updateLikeCache source:" + source + " ids:" + ids);
        ToolboxUtil.saveLikeCacheToSp(getLikeCache().sourceIds);
    }

}
