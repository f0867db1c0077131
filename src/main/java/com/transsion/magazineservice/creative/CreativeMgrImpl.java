/*
 * Keeps an in-memory cache of lock-screen wallpapers grouped by source, plus a merged display list
 * and a built-in fallback list, and serves them to callers either synchronously or through
 * futures. Disk loads and the merging of incoming lists run on the io and compute executors, and
 * their results are mostly written back into the shared maps and lists on the task executor. A put
 * counter makes a load that began before a newer put start over or be dropped. An incoming list
 * for a source is merged with the copy on disk, keeping counts for matching ids, then saved and
 * announced through weak-referenced callbacks and a global broadcast. The constructor starts the
 * first disk load and watches device setup, whose completion triggers one more reload that
 * includes the built-ins.
 */
package com.transsion.magazineservice.creative;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath;
import com.transsion.magazineservice.creative.reserve.CreativeReserveUtil;
import com.transsion.magazineservice.creative.reserve.v2.ReserveWpManager;
import com.transsion.magazineservice.creative.toolbox.ToolBoxMgr;
import com.transsion.magazineservice.creative.toolbox.ToolboxUtil;
import com.transsion.magazineservice.dumper.Dumper;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import analytics.util.CarouselSwitchTracker;

import app.aod.ImageLoader;
import app.builtin.wps.BuiltInWpsParser;
import app.bitmap.BitmapHolder;
import app.broadcast.BroadcastDispatcher;
import app.databox.DataBoxFactory;
import app.filter.RemoveChecker;
import config.DebugFlags;
import app.log.DebugLog;
import app.magazine.BitmapUtil;
import app.magazine.ConvertColorUtil;
import app.magazine.OsVersionUtil;
import app.magazine.WpsFilterRearranger;
import app.util3.OobeUtil;
import app.util3.WpsHideNotifier;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Single instance reached through INSTANCE; the private constructor runs all start-up work once,
 * when the class is first initialized.
 */
class CreativeMgrImpl implements CreativeStore {
    static final CreativeStore INSTANCE = new CreativeMgrImpl();

    private static final String TAG = "CreativeMgrImpl";

    /**
     * 数据结果集封装
     */
    public static class WpsResult {
        /**
         * Validated wallpaper lists keyed by source name, in the order they were read; applyResult
         * copies them into sourceWpsMap.
         */
        private final LinkedHashMap sourceMap;
        /**
         * Built-in wallpapers. This list stays empty for results from getCachedWpsFuture and for
         * disk loads that skip the built-ins.
         */
        private final List localWpsList;
        /**
         * The merged list returned by CreativeReserveUtil.checkAppendReserveWps, which becomes
         * allWps.
         */
        private final List appendedWps;

        private WpsResult(LinkedHashMap sourceMap) {
            localWpsList = new ArrayList();
            appendedWps = new ArrayList();
            this.sourceMap = sourceMap;
        }

        /**
         * Both adders return this so a result can be filled in one chained expression inside a
         * future stage.
         */
        private WpsResult addLocalWps(List localWps) {
            localWpsList.addAll(localWps);
            return this;
        }

        private WpsResult addAppendedWps(List appendWps) {
            appendedWps.addAll(appendWps);
            return this;
        }
    }

    /**
     * Maps a source name to its cached wallpaper list. applyResult replaces the whole map and
     * putWpsToCache replaces single sources. The like, show and pv updaters change the OnlineWp
     * objects inside it in place.
     */
    private final LinkedHashMap sourceWpsMap = new LinkedHashMap();
    /**
     * Merged display list that obtainData classifies; every applyResult replaces it.
     */
    private final List allWps = new ArrayList();
    /**
     * Built-in fallback wallpapers. While this list is empty, the next disk load parses the
     * built-ins again.
     */
    private final List localWps = new ArrayList();
    private final ToolBoxMgr toolBoxMgr = new ToolBoxMgr();
    /**
     * Weak references to Callback2 listeners, so registering here does not keep a listener alive.
     */
    private final List callbackRefs = new ArrayList();
    /**
     * Shared pending load. loadDiskAsyncFuture or getCachedWpsFuture sets it, and applyResult and
     * putWpsToCache clear it. While it is set, getCachedWpsFuture hands back this same future and
     * getStats blocks on it.
     */
    private CompletableFuture loadFuture;
    /**
     * Puts to sourceWpsMap so far. A read or disk load begun before the latest put hands back lists
     * without it, and is not applied.
     */
    private int putCount;

    /**
     * completeUserSetup sets this just before it calls reset. loadDiskAsyncFuture reads it once
     * and clears it, so only that one load reloads the built-ins with the offline check.
     */
    private boolean setupComplete = false;

    /**
     * Set to null together with setupCallback once setup is seen complete.
     */
    private Consumer setupConsumer = (Consumer<Boolean>) changed -> completeUserSetup(changed);

    /**
     * Observer handle from OobeUtil, kept so it can be unregistered once setup is complete.
     */
    private OobeUtil.OobeObserver setupCallback;

    private CreativeMgrImpl() {
        Dumper.registerListener("print_creative_mgr_wps", data -> onDump(data));
        Log.d(TAG, "CreativeMgrImpl");
        // A stored open time of 0 means the app was not opened before. The force-expired flag is
        // set and the current time is saved, so this branch runs once for each stored data box.
        long openTime = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getLong("app_first_open_time_ms", 0L);
        Log.d(TAG, "first openTime:" + openTime);
        if (openTime == 0) {
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("app_first_open_wp_force_expired", true);
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putLong("app_first_open_time_ms", System.currentTimeMillis());
        }
        // Starts the first disk load before anything else, so loadFuture is already pending for
        // the first caller.
        preLoadWps();

        // The stored flag stops setup from being watched again after it was once seen complete.
        // The observer is registered before the secure setting is read, so a completion that lands
        // between the two steps is still caught. If the setting already reads 1, the observer is
        // dropped at once and the same bookkeeping as completeUserSetup runs here, but without the
        // reset.
        if(LockScreenSettings.getDataBox().getInt("user_setup_complete", 0) != 1){
            setupCallback = OobeUtil.registerOobeObserver(AppUtils.getAppContext(), setupConsumer);
            if(Settings.Secure.getInt(AppUtils.getAppContext().getContentResolver(), "user_setup_complete", 0) == 1){
                OobeUtil.unregisterOobeObserver(AppUtils.getAppContext(), setupCallback);
                setupCallback = null;
                setupConsumer = null;
                LockScreenSettings.getDataBox().putInt("user_setup_complete", 1);
                if (OobeUtil.strategyEnabled) {
                    //更新隐私协议同意的状态
                    if (!LockScreenSettings.isPrivacyAgreed()) {
                        int status = OobeUtil.getObeSwitchStatus(AppUtils.getAppContext());
                        DebugLog.debug(TAG, "CreativeMgrImpl#status：" + status);
                        LockScreenSettings.setPrivacyAgreed(status == 1);
                    }
                    // 标记已打开 APP
                    LockScreenSettings.setAppOpened(true);
                 }
            }
        }


        // Every data box change goes to onDataChanged, which reacts only to the shown-wallpaper
        // path key.
        DataBoxFactory.getDataBox(AppUtils.getAppContext()).addListener(key -> onDataChanged(key));
        if (DebugFlags.lockScreenEnabled) {
            // On these OS versions the carousel is switched on once. The stored
            // force_enable_lockscreen_14_5 flag stops it from being set again on later starts.
            if(OsVersionUtil.isAndroid14TranOs5() || OsVersionUtil.isAboveAndroid14){
                if(!LockScreenSettings.getDataBox().getBoolean("force_enable_lockscreen_14_5", false)){
                    LockScreenSettings.getDataBox().putBoolean("force_enable_lockscreen_14_5", true);
                    LockScreenSettings.getDataBox().putBoolean("mgz_lockscreen_carousel_enabled", true);
                }
            }
            boolean forceEnabled = LockScreenSettings.getDataBox().getBoolean("force_enable_lockscreen", false);
            // Reads -1 when the global setting has never been written.
            int disabled = Settings.Global.getInt(AppUtils.getAppContext().getContentResolver(),"mgz_user_disable",-1);
            DebugLog.debug(TAG, "CreativeMgrImpl#forceEnabled:" + forceEnabled + " isDisabledByUser:" + disabled);
            // Runs once, and once more after the user re-enables the app that AppDisabledMonitor
            // saw disabled (global value 1, cleared here so later starts do not repeat it).
            if (!forceEnabled || disabled == 1) {
                LockScreenSettings.getDataBox().putBoolean("force_enable_lockscreen", true);
                loadCache();
                Settings.Global.putInt(AppUtils.getAppContext().getContentResolver(), "mgz_user_disable", 0);
                CarouselSwitchTracker.trackSwitchAsync("open", "system_force_enable");
            }
        }

    }

    /**
     * Returns the pending load if there is one. Otherwise it copies each list in sourceWpsMap on
     * the calling thread and validates the copies again on the compute executor. The copy is taken
     * before the work goes async, so later puts do not change the lists being filtered. The result
     * carries no built-ins, so applying it keeps localWps.
     */
    private CompletableFuture getCachedWpsFuture() {
        DebugLog.debug(TAG, "mCompletableFuture == null: " + (loadFuture == null));
        if (loadFuture == null) {
            final LinkedHashMap sourceWpsMap2 = new LinkedHashMap();
            final ArrayList arrayList = new ArrayList();
            // arrayList collects the non-empty source names, which buildResult receives as its
            // first argument.
            sourceWpsMap.forEach((str, list) -> putCacheSource(arrayList, sourceWpsMap2, (String) str, (List) list));
            loadFuture = CompletableFuture.supplyAsync(() -> validateCachedWps(sourceWpsMap2), WallpaperExecutors.computeExecutor)
                    .thenApply(linkedHashMap -> buildResult(arrayList, (LinkedHashMap<String, List<OnlineWp>>) linkedHashMap));
        }

        return loadFuture;
    }

    /**
     * An empty source name is still kept as a map key but is left out of the name list;
     * validateCachedWps later drops its entry.
     */
    private static void putCacheSource(List sources, LinkedHashMap sourceWpsMap2, String source, List wpsList) {
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.debugLines(TAG, "DATA# loadCacheAsyncFuture", "source:" + source, "list:" + OnlineWp.printIds(wpsList));
        }
        if (!TextUtils.isEmpty(source)) {
            sources.add(source);
        }
        sourceWpsMap2.put(source, new ArrayList(wpsList));
    }

    /**
     * Runs on the compute executor and reads the remove config once for all sources. Only sources
     * that keep at least one wallpaper after filtering end up in the returned map.
     */
    private LinkedHashMap validateCachedWps(LinkedHashMap wpsMap) {
        final LinkedHashMap<String, List<OnlineWp>> finalReadMap = new LinkedHashMap<>();
        Map<String, List<String>> removeMap = CreativeUtil.getRemoveConfig();
        wpsMap.forEach((BiConsumer<String, List>) (source, wpsList) -> removeInvalidWpsInto(removeMap, finalReadMap, source, wpsList));
        printCacheWps("newCompletableFuture", finalReadMap);
        return finalReadMap;
    }

    /**
     * Uses CreativeUtil.isNeedRemove, the same check that disk loads use, while incoming lists go
     * through mustBeRemoved instead.
     */
    private void removeInvalidWpsInto(Map removeMap, LinkedHashMap finalReadMap, String source, List wpsList) {
        if (!TextUtils.isEmpty(source)) {
            List removeInvalidList = removeInvalidWp(wpsList, removeMap, source,
                    (offlineTimeout, wp, removedIds, removeConfigIds) -> CreativeUtil.isNeedRemove(offlineTimeout, wp, removedIds, removeConfigIds));
            if (DebugLog.isLoggingEnabled()) {
                DebugLog.debugLines(TAG, "DATA# removeInvalidWp result", "source:" + source, "list:" + OnlineWp.printIds(removeInvalidList));
            }
            if (!removeInvalidList.isEmpty()) {
                finalReadMap.put(source, removeInvalidList);
            }
        }
    }

    /**
     * Merges the validated per-source lists and passes them, with the source names, to the reserve
     * check; the list it returns becomes the appended list.
     */
    private WpsResult buildResult(List localWpsList, LinkedHashMap<String, List<OnlineWp>> linkedHashMap) {
        final List checkAppendReserveWps = CreativeReserveUtil.checkAppendReserveWps(localWpsList, combineSourceWpsSafely(linkedHashMap));
        return new WpsResult(linkedHashMap).addAppendedWps(checkAppendReserveWps);
    }

    /**
     * 有壁纸被清理时重新加载
     * */
    private void doClean(Map sourceToWps) {
        // Runs on the io executor with a copy of the mapping config. Any throwable is logged and
        // swallowed, so a failed clean leaves the cache unchanged. When something was deleted,
        // reloadWps runs on the task executor and reloads from disk.
        try {
            if(handleDoClean(sourceToWps)){
                WallpaperExecutors.taskExecutor.execute(()->reloadWps());
            }
        } catch (Throwable th) {
            Log.e(TAG, "doClean", th);
        }
    }

    /**
     * 删除各来源下失效的离线壁纸，返回是否有删除
     */
    private boolean handleDoClean(Map config) {
        // Walks every directory name under the source root, not only the configured sources;
        // configSource is built only for the log line. Two list entries are skipped. If the root
        // cannot be listed, it returns false and records no clean time. Example: for entries [a,
        // b] where only b has offline wallpapers deleted, it returns true.
        DebugLog.debug(TAG, "handleDoClean");
        final String sourceRootPath = OnlineWpsPath.getSourceRootPath();
        final String[] list = new File(sourceRootPath).list();
        final ArrayList configSource = new ArrayList();
        Set<Map.Entry> entries = (Set<Map.Entry>) config.entrySet();
        for (Map.Entry entry : entries) {

            configSource.add(((SourceKey)entry.getKey()).getSource());
        }
        if (list == null) {
            return false;
        }
        boolean needRemoved = false;
        // Reserve wallpaper ids per source, passed to rmOffLineWps together with each source's
        // disk list.
        final Map<String, List<String>> wpMap = ReserveWpManager.getInstance().getWpMap();
        DebugLog.debug(TAG, "handleDoClean#total:" + Arrays.toString(list) + "\nconfigSource:" + configSource);
        for (String str : list) {
            if (!"mgz_wps_list_to_lockscreen".equals(str) && !"mgz_wps_list_to_lockscreen_palette".equals(str)) {
                boolean removed = OnlineWpsPath.rmOffLineWps(readOnlineWps(str), str, wpMap);
                DebugLog.debug(TAG, "handleDoClean#is invalid img, del some one:" + removed + " path:" + str);
                if (removed) {
                    needRemoved = true;
                }
            }
        }
        // Recorded whenever the root directory can be listed, whether or not anything was deleted.
        LockScreenSettings.getDataBox().putLong("mgz_clean_wp_time", System.currentTimeMillis());

        return needRemoved;
    }

    /**
     * Never returns null. A parse failure or a missing list becomes the shared immutable empty
     * list, so callers must not add to the result.
     */
    private List readOnlineWps(String str) {
        List<OnlineWp> loadOnlineWps = null;
        try {
            loadOnlineWps = OnlineWpsParser.loadOnlineWps(str);
        } catch (Throwable th) {
            Log.e(TAG, "readOnlineWps", th);
        }
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.debug(TAG, "DATA# readOnlineWps s:" + str + " list:" + (loadOnlineWps == null ? 0 : loadOnlineWps.size()) + OnlineWp.printIds(loadOnlineWps));
        }
        if (loadOnlineWps == null) {
            return Collections.emptyList();
        }
        return loadOnlineWps;
    }

    /**
     * Calls onComplete on each listener that is still reachable. Cleared references are only
     * logged here; addListener prunes them.
     */
    private void notifyCallbacks() {
        callbackRefs.forEach((Consumer<WeakReference>) ref -> notifyCreativeUpdated(ref));
    }

    private static void notifyCreativeUpdated(WeakReference ref) {
        Callback2 callback = (Callback2) ref.get();
        if (callback == null) {
            DebugLog.debug(TAG, "notifyCreativeUpdated#callback is null");
        } else {
            callback.onComplete();
        }
    }

    /**
     * The config copy is taken on the task executor, and files are deleted on the io executor.
     */
    private void cleanWpsAsync() {
        final LinkedHashMap copyMappingConfig = copyMappingConfig();
        WallpaperExecutors.ioExecutor.execute(() -> doClean(copyMappingConfig));
    }

    /**
     * 重新加载缓存列表
     */
    private void reloadWps() {
        // A reload is a full reset: a disk load followed by an apply that forces the broadcast.
        reset();
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void refresh() {
        // Only makes sure a load future exists. Nothing is applied until a caller such as
        // forEachWallpaper or getStats uses that future.
        DebugLog.debug(TAG, "loadCachedWps");
        getCachedWpsFuture();
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void addWallpapers(final List wpsList, String requestSource) {
        DebugLog.debug(TAG, "onlineWpsChanged requestSource=" + requestSource);

        // Incoming lists take the full path: callbacks are called, and the change broadcast is
        // sent once the save finishes.
        notifyWpsChanged(wpsList, requestSource, true);
    }

    /**
     * 通知列表更新
     *
     */
    private void notifyWpsChanged(List wps, String source, boolean notifyChanged) {
        // notifyChanged decides whether counts are carried over from the disk copy; finishTask is
        // always true on this path.
        postOnlineWpsChanged(wps, source, notifyChanged, true);
    }

    private void postOnlineWpsChanged(final List wps, final String source, final boolean notifyChanged, final boolean finishTask) {
        DebugLog.debug(TAG, "onlineWpsChanged requestSource=" + source + " notifyChanged:" + finishTask);
        // The list passes through four stages: the task executor checks the source, the io
        // executor merges with disk, the task executor puts the result in memory, and the io
        // executor saves it. Lists with an empty source are dropped before any of this.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        WallpaperExecutors.taskExecutor.execute(() -> checkSourceAndProcess(source, wps, notifyChanged, finishTask));
    }

    private void checkSourceAndProcess(String source, List wps, boolean notifyChanged, boolean finishTask) {
        // A source missing from the current mapping config is ignored, apart from the debug log
        // line.
        final LinkedHashMap copyMappingConfig = copyMappingConfig();
        final ArrayList sources = new ArrayList();
        Set<Map.Entry> entries = (Set<Map.Entry>) copyMappingConfig.entrySet();
        for (Map.Entry entry : entries) {

            sources.add(((SourceKey)entry.getKey()).getSource());
        }
        DebugLog.debug(TAG, "onlineWpsChanged requestSource=" + source + " valid sources:" + sources.toString());
        if (sources.contains(source)) {
            processWpsChanged(wps, source, notifyChanged, finishTask);
        }
    }

    private void processWpsChanged(final List wps, final String source, final boolean notifyChanged, final boolean finishTask) {
        Log.d(TAG, "processWpsChanged#requestSource:" + source + " wps:" + wps.size() + " notifyChanged:" + finishTask);
        // The merge result goes back to the task executor through dispatchProcess, so sourceWpsMap
        // is written there and not on the io thread.
        CompletableFuture.supplyAsync(() -> computeChangedWps(wps, source, notifyChanged), WallpaperExecutors.ioExecutor)
                .thenAccept(resultWps -> dispatchProcess(source, finishTask, resultWps));
    }

    private List computeChangedWps(List newWps, String source, boolean notifyChanged) {
        // Builds the new list for a source: valid incoming wallpapers come first, then valid disk
        // wallpapers whose id is not in the incoming list. The caller's list is copied, so
        // filtering never touches it. Example: incoming [A, B] and disk [B, C]: the old B is
        // dropped after its counts move to the new B, giving [A, B, C], or [A, B] when the source
        // overrides.
        final ArrayList computeWps = new ArrayList(newWps);
        final List oldWps = readOnlineWps(source);

        // Both lists go through mustBeRemoved, which differs from the isNeedRemove check used when
        // the cache is read.
        final Map<String, List<String>> removeMap = CreativeUtil.getRemoveConfig();
        final List newWps2 = removeInvalidWp(computeWps, removeMap, source,
                (offlineTimeout, wp, removedIds, removeConfigIds) -> CreativeUtil.mustBeRemoved(offlineTimeout, wp, removedIds, removeConfigIds));
        final List oldWps2 = removeInvalidWp(oldWps, removeMap, source,
                (offlineTimeout, wp, removedIds, removeConfigIds) -> CreativeUtil.mustBeRemoved(offlineTimeout, wp, removedIds, removeConfigIds));

        // Like and hide ids are read once and applied to both lists, so the new and old copies of
        // a wallpaper get the same states.
        final HashMap<String, Set<String>> loadLikedIds = ToolboxUtil.loadLikeIds();
        final HashMap<String, Set<String>> loadHiddenIds = ToolboxUtil.loadHideIds();
        CreativeUtil.updateStates(newWps2, loadLikedIds, loadHiddenIds);
        CreativeUtil.updateStates(oldWps2, loadLikedIds, loadHiddenIds);
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.debugLines(TAG, "processWpsChanged",
                    "source:" + source,
                    "newWps:     " + String.format("%-3d %s", computeWps.size(), OnlineWp.printIds(computeWps)),
                    "validNewWps:" + String.format("%-3d %s", newWps2.size(), OnlineWp.printIds(newWps2)),
                    "oldWps:     " + String.format("%-3d %s", oldWps.size(), OnlineWp.printIds(oldWps)),
                    "validOldWps:" + String.format("%-3d %s", oldWps2.size(), OnlineWp.printIds(oldWps2)));
        }
        // True only when both lists are non-empty and hold the same ids; it decides whether
        // historyPv is carried over.
        final boolean sameAlbum = isSameWpList(newWps2, oldWps2);
        DebugLog.debug(TAG, "processWpsChanged isSameList:" + sameAlbum);

        // Ids of the new list map to the new objects. For a duplicate id the first object is kept.
        final Map refOldWps = ((List<OnlineWp>) newWps2).stream().collect(Collectors.toMap(OnlineWp::getId, Function.identity(), (first, second) -> first));
        // Removes from the old list every wallpaper that also arrived new, after refreshOldWp
        // copies its counts to the new object. Old wallpapers without a match stay.
        oldWps2.removeIf((Predicate<OnlineWp>) oldWp -> refreshOldWp(refOldWps, notifyChanged, sameAlbum, source, oldWp));

        boolean isSourceOverride = CreativeUtil.isSourceOverride(source);
        // An override source keeps nothing from disk, not even wallpapers missing from the
        // incoming list.
        if (isSourceOverride) {
            oldWps2.clear();
        }
        // Expiry is checked against the reserve ids for this source and applies to the remaining
        // old wallpapers only.
        CreativeUtil.removeExpired(oldWps2, ReserveWpManager.getInstance().getWpIds(source));

        final ArrayList finalWps = new ArrayList();
        finalWps.addAll(newWps2);
        finalWps.addAll(oldWps2);
        // Computes a color for each final wallpaper that is not yet at paletteVersion 1, which may
        // read image files on this io thread.
        finalWps.forEach((Consumer<OnlineWp>) wp -> computeWpColor(wp));
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.debugLines(TAG, "processWpsChanged result",
                    "source:" + source,
                    "sourceOverride:" + isSourceOverride,
                    "new+old:" + finalWps.size() + " " + OnlineWp.printIds(finalWps));
        }
        return finalWps;
    }

    /**
     * paletteVersion 1 marks a stored dominant color. If no palette can be made, or its dominant
     * color is -1, the fixed fallback color is stored with version 0, so the next pass tries
     * again.
     */
    private static void computeWpColor(OnlineWp wp) {
        if (wp.paletteVersion != 1) {
            DominantColorExtractor palette = PaletteBitmapUtils.generatePaletteFromPath(AppUtils.getAppContext(), wp.wallpaperPath);
            wp.bgRgb = palette == null || palette.getDominantColor() == -1 ? "#4C000000" : ConvertColorUtil.toHexWithAlpha(palette.getDominantColor());
            wp.paletteVersion = (palette == null || palette.getDominantColor() == -1) ? 0 : 1;
        }
    }

    /**
     * Removal predicate for old wallpapers: it returns true exactly when the incoming map has the
     * same id. showPv and lastShowTime are copied only when the caller passed notifyChanged true,
     * which arrives here as finishTask. historyPv also needs sameAlbum.
     */
    private static boolean refreshOldWp(Map newWpMap, boolean finishTask, boolean sameAlbum, String source, OnlineWp oldWp) {
        final OnlineWp newWp = (OnlineWp) newWpMap.get(oldWp.getId());
        if (newWp != null) {
            DebugLog.debug(TAG, "processWpsChanged found same wp as old id:" + newWp.getId());
            if (finishTask) {

                newWp.setShowPv(oldWp.getShowPv());
                newWp.setLastShowTime(oldWp.getLastShowTime());

                if (sameAlbum) {
                    newWp.setHistoryPv(oldWp.getHistoryPv());
                }
            }
            if (DebugLog.isLoggingEnabled()) {
                DebugLog.debugLines(TAG, "processWpsChanged refresh old to new", "source:" + source + " id:" + newWp.getId(), "pv:" + oldWp.getShowPv() + " -> " + newWp.getShowPv(), "time:" + oldWp.getLastShowTime() + " -> " + newWp.getLastShowTime());
                return true;
            }
            return true;
        }
        return false;
    }

    private void dispatchProcess(final String source, final boolean finishTask, final List wps) {
        // Goes back to the task executor, where the updaters posted by addWallpaper,
        // updateWallpaper and removeWallpaper also change sourceWpsMap.
        WallpaperExecutors.taskExecutor.execute(() -> putWpsToCache(source, wps, finishTask));
    }

    private void putWpsToCache(final String source, final List wps, final boolean finishTask) {
        // An empty list is stored only for source type 1. For other types an empty list leaves the
        // cached list as it was.
        final int sourceType = SourceUtil.getSourceType(source);
        if (wps.isEmpty() && sourceType != 1) {
            if (DebugLog.isLoggingEnabled()) {
                DebugLog.debug(TAG, "processWpsChanged get empty common wps");
            }
        } else {
            // Stores a copy, so later changes to the passed list do not reach the cache.
            sourceWpsMap.put(source, new ArrayList(wps));
            // A read or disk load still pending began before this put: the next read takes a new
            // one, and the lists are loaded again from disk once this put is saved.
            boolean loading = loadFuture != null;
            loadFuture = null;
            putCount++;
            if (DebugLog.isLoggingEnabled()) {
                sourceWpsMap.forEach((BiConsumer<String, List>) (s2, list) -> logResultWps(s2, list));
            }
            // The save starts after sourceWpsMap already holds the new list, so readers in memory
            // see the list before it is on disk.
            WallpaperExecutors.ioExecutor.execute(() -> saveOnlineContent(wps, source, sourceType, finishTask));
            if (loading) {
                reset();
            }
            // Listeners hear of the change right away, before the save finishes; the broadcast
            // follows later from saveWpsAndNotify.
            if (finishTask) {
                notifyCallbacks();
            }
        }
    }

    private static void logResultWps(String source, List wps) {
        DebugLog.debugLines(TAG, "processWpsChanged put result in memory", "source:" + source, "wps:" + wps.size() + " " + OnlineWp.printIds(wps));
    }

    private void saveOnlineContent(final List wps, final String source, final int sourceType, final boolean finishTask) {
        // OnlineWpsPath.saveOnlineContent calls saveWpsAndNotify as its callback.
        OnlineWpsPath.saveOnlineContent(wps,source,() -> saveWpsAndNotify(wps,sourceType,finishTask));
    }

    private void saveWpsAndNotify(final List wps, final int sourceType, final boolean finishTask) {
        // Non-empty lists from sources other than type 1 are also registered as reserve
        // wallpapers. The broadcast goes out only when finishTask is true, so pv updates below the
        // limit send none.
        if (!wps.isEmpty() && sourceType != 1) {
            ReserveWpManager.getInstance().addWps(wps);
        }
        if (finishTask) {
            saveCache();
        }
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void addWallpaper(final String source, final String wpId, final boolean show) {
        // Records the show state of one wallpaper, on the task executor.
        WallpaperExecutors.taskExecutor.execute(() -> updateCacheShowState(source, wpId, show));
    }

    private void updateCacheShowState(String source, String wpId, boolean show) {
        // Changes only the first wallpaper with the given id. The toolbox hide cache and the hide
        // broadcast are updated even when the source or the id is not in memory.
        DebugLog.debug(TAG, "DATA# updateCacheShowState source:" + source + " wpId:" + wpId + " show:" + show);
        List<OnlineWp> wps = (List<OnlineWp>) sourceWpsMap.get(source);

        if (wps != null) {
            for (int i = 0; i < wps.size(); i++) {
                OnlineWp wp = wps.get(i);
                if (wpId.equals(wp.getId())) {
                    wp.tmpShowState = show;
                    break;
                }
            }
        }
        toolBoxMgr.updateHideCache(source, wpId, show);
        WpsHideNotifier.sendWpsHideBroadcast(AppUtils.getAppContext(), wpId);
    }

    private void updateCachePv(String source, String wpId) {
        // Calls show() on the first wallpaper with the given id. For source type 1, the whole
        // in-memory list goes back through the merge pipeline. finishTask is true only when
        // RestrictWpFilter reports that the limit is reached, so only then are listeners called
        // and the broadcast sent. For other source types only the in-memory object changes.
        DebugLog.debug(TAG, "DATA# updateCachePv source:" + source + " wpId:" + wpId);
        List<OnlineWp> wps = (List<OnlineWp>) sourceWpsMap.get(source);
        if (wps == null) {
            return;
        }
        OnlineWp clickWp = null;
        for (int i = 0; i < wps.size(); i++) {
            OnlineWp wp = wps.get(i);
            if (wpId.equals(wp.getId())) {
                wp.show();
                clickWp = wp;
                break;
            }
        }
        if (clickWp != null && clickWp.sourceType == 1) {
            boolean reachLimit = RestrictWpFilter.isReachLimit(wps, clickWp, source);
            DebugLog.debug(TAG, "updateCachePv source:" + source + " wpId:" + wpId + " reachLimit:" + reachLimit);
            notifyCacheChangedWithFlag(wps, source, reachLimit);
        }
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public Bitmap getBitmap() {
        // Returns the bitmap decoded for the shown scene path, or null until onDataChanged has
        // cached one.
        return cachedBitmap == null ? null : cachedBitmap.bitmap;
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void forEachWallpaper(final Consumer wpsAppendConsumer) {
        DebugLog.debug(TAG, "obtainDataAsync start");
        // The put count is captured before the future is taken. If a put lands before the result
        // reaches the task executor, the whole call starts again with a fresh future, so the
        // consumer never gets a result that misses that put. The consumer runs on the task
        // executor.
        final int puts = putCount;
        getCachedWpsFuture().thenAccept(wpsResult -> obtainDataAsync(wpsAppendConsumer, (WpsResult) wpsResult, puts));
    }

    private void obtainDataAsync(final Consumer consumer, final WpsResult wpsResult, final int puts) {
        WallpaperExecutors.taskExecutor.execute(() -> obtainDataAsyncFinish(wpsResult, consumer, puts));
    }

    private void obtainDataAsyncFinish(WpsResult wpsResult, Consumer consumer, int puts) {
        DebugLog.debug(TAG, "obtainDataAsync end");
        // A changed count means the result was built from data older than the latest put.
        if (puts != putCount) {
            forEachWallpaper(consumer);
            return;
        }
        // Applies without forcing a broadcast; the consumer then gets the same pair that getStats
        // returns.
        applyResult(wpsResult, false);
        consumer.accept(obtainData());
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void reset() {
        // Always starts a new disk load, which replaces any pending loadFuture. The result is
        // applied with a forced broadcast, but is dropped if a put happened in the meantime.
        final int puts = putCount;
        loadDiskAsyncFuture().thenAccept(wpsResult -> postResultAsync((WpsResult) wpsResult, puts));
    }

    private void postResultAsync(WpsResult wpsResult, int puts) {
        WallpaperExecutors.taskExecutor.execute(() -> {
            if (puts == putCount) {
                applyResultWithBroadcast(wpsResult);
            }
        });
    }

    private Pair obtainData() {
        // Returns a pair of display list and explorer list, built from allWps after
        // DisplaySceneFilter with argument 2. Explorer wallpapers are kept only when there are at
        // least two normal ones, and the built-in defaults are used only when no normal wallpaper
        // is left. Example: 1 normal and 3 explorer give ([n1], []); 0 normal and 2 explorer give
        // (defaults, []).
        final ArrayList normalWps = new ArrayList();
        final ArrayList explorerWps = new ArrayList();
        final ArrayList defaultWps = new ArrayList(localWps);
        DisplaySceneFilter.filter(allWps, 2).forEach(wp -> classifyWp(normalWps, explorerWps, (OnlineWp) wp));
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.debugLines(TAG, "DATA# obtainData", "normalWps:" + normalWps.size() + OnlineWp.printIds(normalWps), "directWps:" + explorerWps.size() + OnlineWp.printIds(explorerWps), "localWps:" + defaultWps.size() + OnlineWp.printIds(defaultWps));
        }
        final ArrayList resultWps = new ArrayList();
        if (!normalWps.isEmpty()) {
            resultWps.addAll(normalWps);
            DebugLog.debug(TAG, "obtainData add normal wps:" + normalWps.size());
        }
        // Fewer than two normal wallpapers drops every explorer wallpaper.
        if (normalWps.isEmpty() || normalWps.size() < 2) {
            explorerWps.clear();
            DebugLog.debug(TAG, "obtainData clear direct wps, normal wps size < 2");
        }
        // isSupported returns true, so this branch adds nothing; the defaults come only from the
        // empty-result fallback below.
        if (!isSupported()) {
            resultWps.addAll(defaultWps);
            DebugLog.debug(TAG, "obtainData add local:" + defaultWps.size());
        }
        if (resultWps.isEmpty()) {
            resultWps.addAll(defaultWps);
            DebugLog.debug(TAG, "obtainData add local:" + defaultWps.size());
        }
        return new Pair(resultWps, explorerWps);
    }

    private static void classifyWp(ArrayList normalWps, ArrayList explorerWps, OnlineWp wp) {
        // Null entries and non-normal wallpapers both go to the explorer list.
        if (wp != null && wp.isNormalType()) {
            normalWps.add(wp);
        } else {
            explorerWps.add(wp);
        }
    }

    private static void addNormalWp(ArrayList normalWps, OnlineWp wp) {
        // Picks wallpapers whose paletteVersion is not 1, that is, those whose color is not yet
        // computed.
        if (wp.paletteVersion != 1) {
            normalWps.add(wp);
        }
    }

    private boolean isSupported() {
        return true;
    }

    private void notifySourceWps(String source, List wps) {
        // Sends a source's wallpapers that have no color back through the merge pipeline as an
        // incoming list, where computeWpColor fills in their color. In the resulting list they
        // come first, followed by the rest of the disk copy.
        final ArrayList normalWps = new ArrayList();
        wps.forEach((Consumer<OnlineWp>) wp -> addNormalWp(normalWps, wp));
        if (normalWps.size() > 0) {
            notifyCacheChanged(normalWps, source);
        }
    }

    public void notifyCacheChanged(List wpsList, String requestSource) {
        // notifyChanged false means the counts on the matching disk wallpapers are not copied
        // over, and the passed objects keep their own.
        DebugLog.debug(TAG, "onlineCacheChanged requestSource=" + requestSource);

        postOnlineWpsChanged(wpsList, requestSource, false, true);
    }

    public void notifyCacheChangedWithFlag(List wpsList, String requestSource, boolean finishTask) {
        DebugLog.debug(TAG, "onlineCacheChanged requestSource=" + requestSource + " notifyChanged:" + finishTask);
        // finishTask decides whether listeners are called and the broadcast is sent afterwards.
        postOnlineWpsChanged(wpsList, requestSource, false, finishTask);
    }

    private static void parseBuiltinColor(MgzWallpaper mgzWallpaper) {
        // Computes the color of a built-in wallpaper once per id. The result, or the fallback, is
        // stored in the data box under builtin_wp_color_ plus the id, and later calls return at
        // once. The BuiltinWp field is set only on that first computation.
        if (TextUtils.isEmpty(DataBoxFactory.getDataBox(AppUtils.getAppContext()).getString("builtin_wp_color_" + mgzWallpaper.getId(), null))) {
            DominantColorExtractor palette = PaletteBitmapUtils.generatePaletteFromPath(AppUtils.getAppContext(), mgzWallpaper.wallpaperPath);
            String str = "#4C000000";
            if (palette != null && palette.getDominantColor() != -1) {
                str = ConvertColorUtil.toHexWithAlpha(palette.getDominantColor());
            }
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putString("builtin_wp_color_" + mgzWallpaper.getId(), str);
            if (mgzWallpaper instanceof BuiltinWp) {
                ((BuiltinWp) mgzWallpaper).bgRgb = str;
            }
            Log.d(TAG, "parse builtin color:" + str + " path:" + mgzWallpaper.wallpaperPath);
        }
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void removeWallpaper(final String magazineId, final String magazineSrc) {
        WallpaperExecutors.taskExecutor.execute(() -> updateCachePv(magazineId, magazineSrc));
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void addListener(Callback2 callback) {
        // Cleared references are pruned on each registration. Registering the same listener twice
        // adds two references, so it gets two onComplete calls.
        callbackRefs.removeIf((Predicate<WeakReference>) ref -> isRefCleared(ref));

        callbackRefs.add(new WeakReference(callback));
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void notifyChanged() {
        // Drops every registered listener without calling any of them.
        DebugLog.debug(TAG, "releaseCb");
        callbackRefs.clear();
    }

    private static boolean isRefCleared(WeakReference ref) {
        return ref.get() == null;
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void clean() {
        WallpaperExecutors.taskExecutor.execute(() -> cleanWpsAsync());
    }

    private void printCacheWps(String message, LinkedHashMap sourceWpsMap2) {
        if (!DebugLog.isLoggingEnabled()) {
            return;
        }
        DebugLog.debug(TAG, "printCacheWps#sourcesMap:" + sourceWpsMap2.size());
        sourceWpsMap2.forEach((BiConsumer<String, List>) (source, list) -> printCacheSource(message, source, list));
    }

    private void logCacheWps(String message, String source, List wps) {
        if (!DebugLog.isLoggingEnabled()) {
            return;
        }
        // Example output for ids 7 and 9: "msg source:s [sum:2 ids,7,9]". An empty list gives "msg
        // source:s[ null ]".
        final StringBuilder sb = new StringBuilder(message);

        sb.append(" source:");
        sb.append(source);

        if (wps.size() > 0) {
            sb.append(" [sum:");
            sb.append(wps.size());
            sb.append(" ids");
            wps.forEach((Consumer<OnlineWp>) wp -> appendWpId(sb, wp));
            sb.append("]");
        } else {
            sb.append("[ null ]");
        }

        DebugLog.debug(TAG, sb.toString());
    }

    private static void appendWpId(StringBuilder sb, OnlineWp wp) {
        sb.append(",");
        sb.append(wp.magazine_id);
    }

    private void printCacheSource(String message, String source, List wps) {
        logCacheWps(message, source, wps);
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void loadCache() {
        // Turns the global show switch on and sends the same change broadcast as saveCache; the
        // constructor calls this when it forces the lock screen on.
        Settings.Global.putInt(AppUtils.getAppContext().getContentResolver(), "third_wallpaper_show_enable", 1);

        Intent intent = new Intent("com.transsion.magazineservice.online.lockscreen.wps.changed");
        BroadcastDispatcher.getInstance().sendGlobalBroadcast(intent);
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void updateWallpaper(final String src, final String wallpaperId, final boolean likeState) {
        WallpaperExecutors.taskExecutor.execute(() -> updateCacheLikeState(src, wallpaperId, likeState));
    }

    private void updateCacheLikeState(String source, String wpId, boolean tmpLikeState) {
        // Works like updateCacheShowState but for the like flag. Only the first matching id
        // changes, the toolbox like cache is updated regardless, and no broadcast is sent.
        DebugLog.debug(TAG, "DATA# updateCacheLikeState source:" + source + " wpId:" + wpId + " like:" + tmpLikeState);
        List wps = (List) sourceWpsMap.get(source);
        if (wps != null) {
            for (int i = 0; i < wps.size(); i++) {
                OnlineWp wp = (OnlineWp) wps.get(i);
                if (wpId.equals(wp.getId())) {
                    wp.tmpLikeState = tmpLikeState;
                    break;
                }
            }
        }
        toolBoxMgr.updateLikeCache(source, wpId, tmpLikeState);
    }

    private CompletableFuture loadDiskAsyncFuture() {
        // First every configured source is read and filtered on the io executor, then reserve
        // wallpapers are appended, then the built-ins are added if needed. The built-ins are
        // reloaded when localWps is empty or setup has just completed, and the offline check is
        // passed only in the second case. The new future replaces loadFuture, so getStats and
        // forEachWallpaper wait on it.
        DebugLog.debug(TAG, "loadDiskAsyncFuture");
        final LinkedHashMap copyMappingConfig = copyMappingConfig();
        final boolean isEmpty = localWps.isEmpty();
        final boolean isInit = isEmpty || setupComplete;
        final boolean offLineCheck = setupComplete;

        // Cleared right away, so a later reset does not repeat the setup-time load.
        setupComplete = false;
        ArrayList configSources = new ArrayList();
        // The source names come from the same config copy as the read, so a config change during
        // the load cannot mismatch them.
        copyMappingConfig.keySet().forEach((Consumer<SourceKey>) sourceKey -> addSourceKey(configSources, sourceKey));
        loadFuture = CompletableFuture.supplyAsync(() -> loadDiskWps(copyMappingConfig), WallpaperExecutors.ioExecutor)
                .thenApply(wpsResult -> appendReserveWps(configSources, wpsResult))
                .thenApply(wpsResult -> applyBuiltinWps(isInit, offLineCheck, wpsResult));
        return loadFuture;
    }

    private LinkedHashMap copyMappingConfig() {
        return new LinkedHashMap(OnlineSyncUtil.getMappingCenter().getMappingConfigMap());
    }

    private static void addSourceKey(List sources, SourceKey sourceKey) {
        if (!TextUtils.isEmpty(sourceKey.getSource())) {
            sources.add(sourceKey.getSource());
        }
    }

    /**
     * When isInit is false, the local list stays empty and applyResult keeps the previous
     * defaults.
     */
    private static WpsResult applyBuiltinWps(boolean isInit, boolean offLineCheck, WpsResult wpsResult) {
        final ArrayList allWpsList = new ArrayList();
        if (isInit) {
            BuiltInWpsParser.loadBuiltInWps(allWpsList, offLineCheck);

            // Colors are parsed outside this chain on the result executor, over a copy of the
            // list.
            WallpaperExecutors.resultExecutor.execute(() -> parseWallpaperColors(allWpsList));
        }
        return wpsResult.addLocalWps(allWpsList);
    }

    private static void parseWallpaperColors(List allWpsList) {
        new ArrayList(allWpsList).forEach(mgzWallpaper -> parseBuiltinColor((MgzWallpaper) mgzWallpaper));
    }

    private WpsResult loadDiskWps(LinkedHashMap config) {
        // The result holds only the source map so far; appendReserveWps and applyBuiltinWps fill
        // in the rest.
        LinkedHashMap readValidWps = readValidSources(config);
        final WpsResult wpsResult = new WpsResult(readValidWps);
        if (DebugLog.isLoggingEnabled()) {
            wpsResult.sourceMap.forEach((BiConsumer<String, List>) (s2, list) -> logLoadedSource(s2, list));
        }
        return wpsResult;
    }

    private static void logLoadedSource(String source, List wps) {
        DebugLog.debugLines(TAG, "DATA# loadDiskAsyncFuture", "source:" + source, "list:" + wps.size() + OnlineWp.printIds(wps));
    }

    private LinkedHashMap readValidSources(LinkedHashMap config) {
        // Reads each configured source from disk, prunes stored like and hide ids whose wallpaper
        // is gone, marks the states, and keeps each non-empty filtered list. The id sets are
        // written back only when something was pruned. Example: liked ids {a, b} and disk holding
        // a and c: b is removed, a is liked, c is not, and the like cache is saved.
        DebugLog.debug(TAG, "readValidSourcesWps");
        final LinkedHashMap finalReadMap = new LinkedHashMap();
        Map removeConfig2 = CreativeUtil.getRemoveConfig();
        final HashMap<String, Set<String>> loadLikeIds = ToolboxUtil.loadLikeIds();
        final HashMap<String, Set<String>> loadHideIds = ToolboxUtil.loadHideIds();
        // AtomicBoolean serves only as a mutable flag the lambda can set.
        AtomicBoolean omitLikeIds = new AtomicBoolean(false);
        AtomicBoolean omitHideIds = new AtomicBoolean(false);
        config.forEach((BiConsumer<SourceKey, MappingConfigBean>) (sourceKey, config1) -> filterSourceWps(loadLikeIds, loadHideIds, omitLikeIds, omitHideIds, removeConfig2, finalReadMap, sourceKey, config1));

        if (omitLikeIds.get()) {
            DebugLog.debug(TAG, "readValidSourcesWps clean like ids");
            ToolboxUtil.saveLikeCacheToSp(loadLikeIds);
        }
        if (omitHideIds.get()) {
            DebugLog.debug(TAG, "readValidSourcesWps clean hide ids");
            ToolboxUtil.saveHideCacheToSp(loadHideIds);
        }
        printCacheWps("readValidSourcesWps", finalReadMap);
        return finalReadMap;
    }

    private void filterSourceWps(HashMap loadLikeIds, HashMap loadHideIds, AtomicBoolean omitLikeIds, AtomicBoolean omitHideIds, Map removeConfig2, LinkedHashMap finalReadMap, SourceKey sourceKey, MappingConfigBean config) {
        final String source = sourceKey.getSource();
        if (TextUtils.isEmpty(source)) {
            return;
        }
        List oldWpsList = readOnlineWps(source);
        Set source2LikedIds = (Set) loadLikeIds.get(source);
        Set source2HiddenIds = (Set) loadHideIds.get(source);

        // Pruning checks the unfiltered disk list, so ids of wallpapers that the filter below
        // removes as invalid survive this pass.
        if (source2LikedIds != null && source2LikedIds.removeIf((Predicate<String>) likeId -> noWpWithId(oldWpsList, likeId))) {
            omitLikeIds.set(true);
        }
        if (source2HiddenIds != null && source2HiddenIds.removeIf((Predicate<String>) hiddenId -> noneWpMatchesId(oldWpsList, hiddenId))) {
            omitHideIds.set(true);
        }
        // States are set before filtering, so the objects that are kept carry them.
        oldWpsList.forEach((Consumer<OnlineWp>) wp -> updateWpStates(source2LikedIds, source2HiddenIds, wp));
        final List removeInvalidWp = removeInvalidWp(oldWpsList, removeConfig2, source,
                (offlineTimeout, wp, removedIds, removeConfigIds) -> CreativeUtil.isNeedRemove(offlineTimeout, wp, removedIds, removeConfigIds));
        if (!removeInvalidWp.isEmpty()) {
            finalReadMap.put(source, removeInvalidWp);
        }
    }

    /**
     * noWpWithId and noneWpMatchesId compare ids the same way; each returns true when no wallpaper
     * in the list has the given id.
     */
    private static boolean noWpWithId(List wpsList, String likeId) {
        return wpsList.stream().noneMatch(wp -> isSameWpId(likeId, (OnlineWp) wp));
    }

    private static boolean isSameWpId(String hiddenId, OnlineWp wp) {
        return TextUtils.equals(wp.getId(), hiddenId);
    }

    private static boolean noneWpMatchesId(List wpsList, String hiddenId) {
        return wpsList.stream().noneMatch(obj -> matchesWpId(hiddenId, (OnlineWp) obj));
    }

    private static boolean matchesWpId(String hiddenId, OnlineWp wp) {
        return TextUtils.equals(wp.getId(), hiddenId);
    }

    private static void updateWpStates(Set source2LikedIds, Set source2HiddenIds, OnlineWp wp) {
        // A missing set means not liked and shown; a wallpaper is hidden only when its id is in
        // the hidden set.
        wp.tmpLikeState = source2LikedIds != null && source2LikedIds.stream().anyMatch(likeId -> wpIdEquals(wp, (String) likeId));
        wp.tmpShowState = source2HiddenIds == null || source2HiddenIds.stream().noneMatch(hiddenId -> wpIdEqualsSwapped(wp, (String) hiddenId));
    }

    private static boolean wpIdEquals(OnlineWp wp, String likeId) {
        return TextUtils.equals(likeId, wp.getId());
    }

    private static boolean wpIdEqualsSwapped(OnlineWp wp, String hiddenId) {
        return TextUtils.equals(hiddenId, wp.getId());
    }

    private String getRemovedIds(String source) {
        // Reads the per-source removed-id string stored under the source name plus _remove_ids.
        return LockScreenSettings.getDataBox().getString(source + "_remove_ids", "");
    }

    private List removeInvalidWp(List wpsList, Map removeMap, String source, RemoveChecker checker) {
        List validList;
        // The checker decides each removal, and every wallpaper is checked with the same remove
        // list, removed-id string and offline flag. The offline flag reads true when it is unset.
        // Any throwable, a null list included, gives an empty list, which drops the whole source.
        try {
            List removeIds = (List) removeMap.get(source);
            String removedIds = getRemovedIds(source);
            boolean offlineTimeout = LockScreenSettings.getDataBox().getBoolean("mgz_temp_block_display_source", true);
            DebugLog.debug(TAG, "removeInvalidWp s:" + source + " need remove list:" + removeIds);
            DebugLog.debug(TAG, "removeInvalidWp s:" + source + " need remove id:" + removedIds);
            DebugLog.debug(TAG, "removeInvalidWp s:" + source + " offline timeout:" + offlineTimeout);
            validList = (List) wpsList.stream().filter(wp -> isValidWp(checker, offlineTimeout, removedIds, removeIds, (OnlineWp) wp)).collect(Collectors.toList());
        } catch (Throwable th) {
            Log.e(TAG, "removeInvalidWp", th);
            validList = null;
        }
        DebugLog.debug(TAG, "removeInvalidWp s:" + source + " valid list:" + OnlineWp.printIds(validList));
        return validList == null ? Collections.emptyList() : validList;
    }

    private static boolean isValidWp(RemoveChecker checker, boolean offlineTimeout, String removedIds, List removeIds, OnlineWp wp) {
        return !checker.shouldRemove(offlineTimeout, wp, removedIds, removeIds);
    }

    private WpsResult appendReserveWps(List localWpsList, WpsResult wpsResult) {
        // localWpsList here holds the configured source names. Besides the merged list, this posts
        // notifySourceWps for each source on the result executor, so wallpapers that still lack a
        // color run through the merge pipeline again.
        wpsResult.addAppendedWps(CreativeReserveUtil.checkAppendReserveWps(localWpsList, combineSourceWpsSafely(wpsResult.sourceMap)));
        WallpaperExecutors.resultExecutor.execute(() -> notifyResultSources(wpsResult));

        return wpsResult;
    }

    private List combineSourceWpsSafely(LinkedHashMap sourceWpsMap) {
        // Returns an empty list in place of null or an exception, so the WpsResult always gets a
        // list.
        if (sourceWpsMap.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            List mergedWps = combineSourceWps(sourceWpsMap);
            return mergedWps == null ? Collections.emptyList() : mergedWps;
        } catch (Throwable th) {
            Log.e(TAG, "combineDiffSourceToListSafety", th);
            return Collections.emptyList();
        }
    }

    private List combineSourceWps(LinkedHashMap sourceWpsMap) {
        // A list whose first wallpaper is a normal type passes whole; any other list goes through
        // RestrictWpFilter.pvFilter, with null becoming an empty list. Empty names and empty lists
        // are left out, and WpsFilterRearranger.mergeNormalSource merges the filtered map.
        if (sourceWpsMap.isEmpty()) {
            return null;
        }
        if (DebugLog.isEnabled()) {
            sourceWpsMap.forEach((BiConsumer<String, List>) (str, list) -> logCombineStart(str, list));
        }

        final HashMap filterMap = new HashMap();
        final boolean offlineTimeout = LockScreenSettings.getDataBox().getBoolean("mgz_temp_block_display_source", true);
        sourceWpsMap.forEach((BiConsumer<String, List>) (str, list) -> putSourceWps(filterMap, offlineTimeout, str, list));
        if (DebugLog.isEnabled()) {
            filterMap.forEach((BiConsumer<String, List>) (str2, list2) -> logCombinedSources(str2, list2));
        }
        return WpsFilterRearranger.mergeNormalSource(filterMap);
    }

    private static void logCombineStart(String source, List wps) {
        DebugLog.debugLines(TAG, "combineDiffSourceToList start " + wps.size(), source + OnlineWp.printIds(wps));
    }

    private static void putSourceWps(HashMap filterMap, boolean offlineTimeout, String source, List wps) {
        if (TextUtils.isEmpty(source) || wps == null || wps.isEmpty()) {
            return;
        }
        if (((OnlineWp) wps.get(0)).isNormalType()) {
            filterMap.put(source, wps);
            return;
        }
        List filterWps = RestrictWpFilter.pvFilter(offlineTimeout, source, wps);
        filterMap.put(source, filterWps == null ? Collections.emptyList() : filterWps);
    }

    private static void logCombinedSources(String str, List list) {
        DebugLog.debugLines(TAG, "combineDiffSourceToList end " + list.size(), str + OnlineWp.printIds(list));
    }

    private void notifyResultSources(WpsResult wpsResult) {
        wpsResult.sourceMap.forEach((BiConsumer<String, List>) (str, list) -> notifySourceWps(str, list));
    }

    private void applyResultWithBroadcast(WpsResult wpsResult) {
        applyResult(wpsResult, true);
    }

    private void applyResult(WpsResult wpsResult, boolean forceNotify) {
        // Clearing the cached future here lets the next getCachedWpsFuture call build a fresh one
        // from the updated map. Until then, or until putWpsToCache drops it, every caller shares
        // one pending future.
        loadFuture = null;
        if (DebugLog.isLoggingEnabled()) {
            wpsResult.sourceMap.forEach((BiConsumer<String, List>) (s, list) -> logUpdateAllData(s, list));
        }

        // sourceWpsMap is replaced, not merged, so sources missing from the result disappear from
        // memory.
        sourceWpsMap.clear();
        sourceWpsMap.putAll(wpsResult.sourceMap);
        // A broadcast is needed when the appended list differs, or a non-empty local list differs,
        // or forceNotify forces it. An empty local list counts as "unchanged" because it means built-ins
        // were not reloaded.
        boolean isChanged = (allWps.equals(wpsResult.appendedWps) && (wpsResult.localWpsList.isEmpty() || localWps.equals(wpsResult.localWpsList)) && !forceNotify) ? false : true;

        // Replaced only when non-empty and different, keeping the same list object.
        if (!wpsResult.localWpsList.isEmpty() && !localWps.equals(wpsResult.localWpsList)) {
                localWps.clear();
                localWps.addAll(wpsResult.localWpsList);

        }

        // allWps is always replaced, even by an empty list.
        allWps.clear();
        allWps.addAll(wpsResult.appendedWps);
        // The broadcast goes out through saveCache; callbacks are not called here.
        if (isChanged) {
            DebugLog.debug(TAG, "updateAllData, sendBroadcastNotifyUpdated");
            saveCache();
        }
    }

    private static void logUpdateAllData(String str, List list) {
        DebugLog.debugLines(TAG, "DATA# updateAllData", "source:" + str, "wps:" + list.size() + OnlineWp.printIds(list));
    }

    private boolean isSameWpList(List list1, List list2) {
        // Empty or null lists never count as the same. Duplicates matter: [A, A] against [A, B] is
        // false, while [A, B] against [B, A] is true.
        if (list1 == null || list1.isEmpty() || list2 == null || list2.isEmpty()) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        List sortedIds1 = ((List<OnlineWp>) list1).stream().map(OnlineWp::getId).sorted().collect(Collectors.toList());
        List sortedIds2 = ((List<OnlineWp>) list2).stream().map(OnlineWp::getId).sorted().collect(Collectors.toList());
        return sortedIds1.equals(sortedIds2);
    }

    private void preLoadWps() {
        DebugLog.debug(TAG, "preLoadWps");
        // The result stays in loadFuture until the first caller applies it.
        loadDiskAsyncFuture();
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public Pair getStats() {
        // Blocks the calling thread until a pending load finishes, then applies it on that thread
        // without forcing a broadcast. A failed load is logged and the current data is returned
        // unchanged.
        DebugLog.debugLines(TAG, "MAGAZINE UI# obtainDataSync", "mCompletableFuture == null:" + (loadFuture == null));
        try {
            CompletableFuture future = loadFuture;
            if (future != null) {
                applyResult((WpsResult) future.get(),false);
            }
        } catch (Throwable th) {
            Log.e(TAG, "obtainDataSync", th);
        }
        return obtainData();
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void saveCache() {
        // Only sends the change broadcast; nothing is written to disk here.
        DebugLog.debug(TAG, "sendBroadcastNotifyUpdated");
        final Intent intent = new Intent("com.transsion.magazineservice.online.lockscreen.wps.changed");
        BroadcastDispatcher.getInstance().sendGlobalBroadcast(intent);
    }

    @Override // com.transsion.magazineservice.creative.CreativeStore
    public void initCache(Context context) {
        OnlineSyncUtil.getInstance().init(context);
        TaskScheduler.getInstance().init(context);
    }

    private void onDataChanged(String key) {
        // Keeps cachedBitmap in step with the shown scene path. A still valid bitmap for the same
        // path is kept; otherwise it is dropped first, so getBitmap returns null until a new one
        // is found. The image loader's memory cache is tried before a decode is posted to the
        // compute executor.
        DebugLog.debug(TAG, "CreativeMgr DATA CHANGED:" + key);
        if (DebugFlags.scenePathEnabled && "LOCKSCREEN_SCENE_SHOWN_WP_PATH".equals(key)) {
            final String path = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getString("LOCKSCREEN_SCENE_SHOWN_WP_PATH", "");
            if (cachedBitmap != null && cachedBitmap.isValid() && TextUtils.equals(path, cachedBitmap.path)) {
                DebugLog.debug(TAG, "CreativeMgr DATA CHANGED:" + key + " cached:true PATH:" + path);
                return;
            }
            cachedBitmap = null;
            if (TextUtils.isEmpty(path)) {
                return;
            }
            DebugLog.debug(TAG, "CreativeMgr DATA CHANGED:" + key + " isInit:" + ImageLoader.isInitialized());
            if (ImageLoader.isInitialized()) {
                final Bitmap fromMemory = ImageLoader.getInstance().getFromMemory(path);
                if (fromMemory != null) {
                    cachedBitmap = new BitmapHolder(fromMemory, path);
                    DebugLog.debug(TAG, "CreativeMgr DATA CHANGED:" + key + " bitmap:" + fromMemory + " isMemory PATH:" + path);
                    return;
                }
            }
            WallpaperExecutors.computeExecutor.post(()->decodeBitmap(path,key));
        }
    }

    private void decodeBitmap(String str,String key){
        // Decodes with the shared mutable options, then discards the result if the stored path
        // changed during the decode, so a bitmap for a path that is no longer shown is not cached.
        final Bitmap decodeReusingBitmap = BitmapUtil.decodeReusingBitmap(AppUtils.getAppContext(), str, bitmapOptions);
        if (!TextUtils.equals(str, DataBoxFactory.getDataBox(AppUtils.getAppContext()).getString("LOCKSCREEN_SCENE_SHOWN_WP_PATH", ""))) {
            return;
        }
        cachedBitmap = new BitmapHolder(decodeReusingBitmap, str);
        DebugLog.debug(TAG, "CreativeMgr DATA CHANGED:" + key + " bitmap:" + decodeReusingBitmap + " isDecode PATH:" + str);
    }

    /**
     * volatile because the compute executor writes it while other threads read it through
     * getBitmap and onDataChanged.
     */
    private volatile BitmapHolder cachedBitmap;
    /**
     * One options object is shared by every decode.
     */
    private final BitmapFactory.Options bitmapOptions = BitmapUtil.createMutableOptions();

    private void completeUserSetup(Boolean changed){
        // Called by the setup observer, and does nothing until the secure setting reads 1.
        // setupComplete is set before the reset call, since loadDiskAsyncFuture reads and clears
        // it when the load is built. The observer is then unregistered, so this runs once.
        ContentResolver resolver = AppUtils.getAppContext().getContentResolver();
        if(Settings.Secure.getInt(resolver, "user_setup_complete", 0) == 1){
            setupComplete = true;
            DebugLog.debug(TAG, "CreativeMgr#user step complete");
            CreativeStore.getInstance().reset();
            LockScreenSettings.getDataBox().putInt("user_setup_complete", 1);
            if (OobeUtil.strategyEnabled) {
                //更新隐私协议同意的状态
                if (!LockScreenSettings.isPrivacyAgreed()) {
                    int status = OobeUtil.getObeSwitchStatus(AppUtils.getAppContext());
                    DebugLog.debug(TAG, "CreativeMgr#status：" + status);
                    LockScreenSettings.setPrivacyAgreed(status == 1);
                }
                // 标记已打开 APP
                LockScreenSettings.setAppOpened(true);
            }
            OobeUtil.unregisterOobeObserver(AppUtils.getAppContext(), setupCallback);
            setupCallback = null;
            setupConsumer = null;
        }
    }

    private void onDump(String command){
        // Logs the source count and the map contents for the print_creative_mgr_wps dump command.
        Dumper.DumperLog.logDebug(TAG,"onDump:" + command);
        Dumper.DumperLog.logDebug(TAG,"current creative mgr wps:" + sourceWpsMap.size() + sourceWpsMap);
    }
}
