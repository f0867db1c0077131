/*
 * Keeps the lock-screen wallpaper rotation, built from online wallpapers split into normal and
 * direct ones plus built-in ones, which a WallpaperPreloader decodes ahead of display. init
 * registers a broadcast receiver and an OOBE observer, then start builds the list from normal and
 * built-in wallpapers, decodes a first pick and asks the DataClient for the online list. When that
 * list arrives on the main thread, onOnlineWpsChanged regroups it, realigns the rotation to
 * continue after the wallpaper already decoded, and swaps the new list in. The index field is the
 * shared cursor: pickNextWp advances it, and the change handlers reset or realign it.
 */
package lockscreen.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;

import app.builtin.wps.BuiltInWpsParser;
import magazine.compat.ReceiverCompat;
import app.data.DataClient;
import app.log.DebugLog;
import magazine.MagazineManager;
import magazine.WallpaperUiFilter;
import app.util3.OobeUtil;
import app.magazine.BitmapUtil;
import app.magazine.HandlerExecutor;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;
import app.magazine.WpsFilterRearranger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class WallpaperManager2 {
    private final MagazineManager host;
    /**
     * Built-in wallpapers filled by BuiltInWpsParser; also the fallback when no normal online
     * wallpaper, or no wallpaper at all, remains.
     */
    private final List builtinWps = new ArrayList();
    /**
     * Normal-type online wallpapers from the latest list; findBgById searches only here.
     */
    private final List normalWps = new ArrayList();
    /**
     * The rotation pickNextWp walks: normalWps followed by builtinWps after a rebuild, or the
     * combined list built in onOnlineWpsChanged.
     */
    private final List wallpapers = new ArrayList();
    /**
     * Null until init and again after release; the methods that use it return early while it is
     * null.
     */
    private WallpaperPreloader wpCache;
    private final BroadcastReceiver receiver = new WpChangedReceiver();
    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());//主线程的 Handler
    /**
     * Runs background-color loads and the delayed path checks off the main thread.
     */
    private final HandlerExecutor executor = new HandlerExecutor(WallpaperExecutors.backgroundThread);

    private OobeUtil.OobeObserver syncRegistration;
    /**
     * Held in a field so release can drop it.
     */
    private Consumer resultConsumer;

    /**
     * Rebuilding discards the combined online order, so the rotation falls back to normal then
     * built-in wallpapers, and the cache is cleared before the next pick is decoded.
     */
    private void onUserStepComplete(Boolean refresh) {
        DebugLog.debugForced("WpMgr", "user step complete. refresh:" + refresh);
        rebuildWallpapers(refresh);
        this.loadWpWithCache(true, (Consumer<WallpaperPreloader.PreloadedWallpaper>) (loaded) -> {
            this.onRefreshDone(loaded);
        });
    }

    /**
     * Callback of the first decode started by showInitialWp.
     */
    private void onInitWpComplete(WallpaperPreloader.PreloadedWallpaper loaded) {
        DebugLog.debugForced("WpMgr", "initWpToShow complete:" + loaded.wallpaper.getId());
        this.host.postPreviewOff();
    }

    /**
     * Callback for decodeAndShow when no alignment was found; restarts the cursor at the head of
     * the new list.
     */
    private void onFirstWpDecoded(WallpaperPreloader.PreloadedWallpaper loaded) {
        String id = loaded.wallpaper.getId();
        DebugLog.debugForced("WpMgr", "onlineChanged decode first wp complete:" + id);
        this.index = 0;
    }

    /**
     * Runs on the executor. Reads a stored color keyed "builtin_wp_color_" plus the id, and a
     * non-empty value sets palette version 1; the casts mean callers must pass a BuiltinWp.
     */
    private void loadBgColor(MgzWallpaper wallpaper) {
        ((BuiltinWp) wallpaper).bgRgb = this.host.getWallpaperStore().getString("builtin_wp_color_" + wallpaper.getId());
        if (!TextUtils.isEmpty(((BuiltinWp) wallpaper).bgRgb)) {
            wallpaper.paletteVersion = 1;
        }
    }

    /**
     * A null entry, or any type other than normal, lands in direct.
     */
    private static void classifyWp(ArrayList normal, ArrayList direct, OnlineWp wp) {
        if (wp != null && wp.isNormalType()) {
            normal.add(wp);
        } else {
            direct.add(wp);
        }
    }

    /**
     * Built-ins load first so loadMissingBgs sees the fresh entries; normal wallpapers come before
     * built-ins in the rotation.
     */
    private void rebuildWallpapers(boolean refresh) {
        BuiltInWpsParser.loadBuiltInWps(this.builtinWps, refresh);
        this.loadMissingBgs();
        this.wallpapers.clear();
        this.wallpapers.addAll(this.normalWps);
        this.wallpapers.addAll(this.builtinWps);
    }

    /**
     * Finds the first wallpaper at or after anchor in the rotation that is not built-in, is normal
     * if online, and also appears in targets, and writes into outIndex[0] the targets position the
     * new rotation should start at. Returns null with -1 when anchor is null or not in the
     * rotation, or when no such wallpaper exists.
     */
    private MgzWallpaper findNextWpWithAd(MgzWallpaper anchor, List targets, List directWps, int[] outIndex) {
        outIndex[0] = -1;
        if (anchor == null) {
            return null;
        } else {
            int i = 0;

            int anchorIndex;
            for (anchorIndex = -1; i < this.wallpapers.size(); ++i) {
                MgzWallpaper item = (MgzWallpaper) this.wallpapers.get(i);
                if (item != null && TextUtils.equals(anchor.getId(), item.getId())) {
                    anchorIndex = i;
                    break;
                }
            }

            if (anchorIndex < 0) {
                return null;
            } else {
                boolean hasRestricted = false;
                // gap ends as the number of wallpapers strictly between the anchor and the first
                // restricted one after it; with none, hasRestricted stays false and gap is not
                // used.
                int gap = 0;

                // count the wallpapers between the anchor and the next restricted one
                for (i = anchorIndex + 1; i < this.wallpapers.size(); ++gap) {
                    MgzWallpaper item = (MgzWallpaper) this.wallpapers.get(i);
                    if (item instanceof OnlineWp && ((OnlineWp) item).isRestrictedType()) {
                        hasRestricted = true;
                        break;
                    }

                    ++i;
                }

                // Starts at the anchor itself, so the anchor matches when it is still among the
                // targets.
                for (i = anchorIndex; i < this.wallpapers.size(); ++i) {
                    MgzWallpaper candidate = (MgzWallpaper) this.wallpapers.get(i);
                    if (candidate != null && !candidate.isBuiltInWp() && (!(candidate instanceof OnlineWp) || ((OnlineWp) candidate).isNormalType())) {
                        byte noOffset = 0;
                        int matchIndex = 0;

                        while (true) {
                            if (matchIndex >= targets.size()) {
                                matchIndex = -1;
                                break;
                            }

                            if (TextUtils.equals(candidate.getId(), ((MgzWallpaper) targets.get(matchIndex)).getId())) {
                                break;
                            }

                            ++matchIndex;
                        }

                        // Only a candidate found in targets ends the search; others are skipped.
                        if (matchIndex >= 0) {
                            int interval;
                            if (!directWps.isEmpty()) {
                                interval = WpsFilterRearranger.getIntervalForScene(((OnlineWp) directWps.get(0)), 1);
                            } else {
                                interval = 0;
                            }

                            DebugLog.debug("WpMgr", "adInterval = " + interval);
                            // The offset moves the start back by the direct interval left after
                            // the gap. With interval 4 and gap 1 the offset is 4 - 1 - 1 = 2, and
                            // a match at index 3 of 5 targets gives floorMod(3 - 2 + 5, 5) = 1.
                            // Without a restricted wallpaper or a positive interval, the offset is
                            // 0 and the match itself is the start.
                            if (!hasRestricted || interval <= 0) {
                                interval = noOffset;
                            } else {
                                interval = interval - gap - 1;
                            }

                            int offset = interval;
                            // A gap of interval or more gives a negative value; clamping keeps the
                            // start from moving past the match.
                            if (interval < 0) {
                                offset = 0;
                            }

                            // Adding the size before floorMod keeps the result in 0 to size - 1
                            // even when the offset exceeds matchIndex.
                            outIndex[0] = Math.floorMod(matchIndex - offset + targets.size(), targets.size());
                            return candidate;
                        }
                    }
                }

                return null;
            }
        }
    }

    /**
     * Only non-live wallpapers with extras and a non-empty magazine_url ask the system UI bridge
     * for a page preload; the other four extras go into the bundle as read, possibly null.
     */
    private void preloadHtml(WallpaperPreloader.PreloadedWallpaper loaded) {
        if (!loaded.isLive && loaded.extras != null) {
            String url = loaded.extras.getString("magazine_url");
            String source = loaded.extras.getString("source");
            String sourceReport = loaded.extras.getString("sourceReport");
            String firebaseId = loaded.extras.getString(OnlineWp.key_firebaseId);
            String originalUrl = loaded.extras.getString("magazine_url_original");
            DebugLog.info("WpMgr", "preload html:" + url);
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("meta_key_html_link", url);
                bundle.putString("meta_key_html_source", source);
                bundle.putString("meta_key_html_source_report", sourceReport);
                bundle.putString("meta_key_html_firebase_id", firebaseId);
                bundle.putString("meta_key_html_original_url", originalUrl);
                this.host.getSysUiBridge().emit("id_preload_html", bundle);
            }

        }
    }

    /**
     * With an alignment found, keeps the decoded queue and only trims the entries ahead of
     * matched. Otherwise it empties the cache and decodes the first target afresh, and that
     * decode's callback resets the cursor to 0.
     */
    private void decodeAndShow(MgzWallpaper matched, int targetIndex, List targets) {
        if (targetIndex >= 0) {
            this.removeStaleDecodes(matched);
        } else {
            this.wpCache.clearCache();
            if (!targets.isEmpty()) {
                MgzWallpaper first = (MgzWallpaper) targets.get(0);
                this.wpCache.preloadLockscreen(this.context, first, false, true, (result) -> {
                    this.onFirstWpDecoded((WallpaperPreloader.PreloadedWallpaper) result);
                });
            }

        }
    }

    private void scheduleBgLoad(MgzWallpaper wallpaper) {
        this.executor.execute(() -> this.loadBgColor(wallpaper));
    }

    /**
     * Loads finish later on the executor, so bgRgb may still be empty when this returns.
     */
    private void loadMissingBgs() {

        BuiltinWp builtinWp;
        for (Iterator<MgzWallpaper> it = this.builtinWps.iterator(); it.hasNext(); ) {
            MgzWallpaper wallpaper = it.next();
            if (wallpaper instanceof BuiltinWp && TextUtils.isEmpty(((BuiltinWp) wallpaper).bgRgb)) {
                builtinWp = (BuiltinWp) wallpaper;
                this.scheduleBgLoad(builtinWp);
            }
        }

    }

    /**
     * Fills normal and direct and replaces normalWps with normal. With 0 or 1 normal wallpapers,
     * direct is emptied, so the combined list then holds no direct wallpapers.
     */
    private void splitOnlineWps(List onlineWps, ArrayList normal, ArrayList direct) {
        onlineWps.forEach((Consumer<OnlineWp>) (wp) -> {
            classifyWp(normal, direct, wp);
        });
        this.normalWps.clear();
        this.normalWps.addAll(normal);
        if (normal.size() < 2) {
            direct.clear();
        }

    }

    /**
     * Drops entries from the front of the list getLockscreenQueue returns until its head has
     * target's id; entries with a null wallpaper are dropped too, and when none matches every
     * entry goes.
     */
    private void removeStaleDecodes(MgzWallpaper target) {
        List queue = this.wpCache.getLockscreenQueue();

        while (!queue.isEmpty()) {
            MgzWallpaper head = ((WallpaperPreloader.PreloadedWallpaper) queue.get(0)).wallpaper;
            if (head != null && TextUtils.equals(target.getId(), head.getId())) {
                break;
            }

            queue.remove(0);
        }

    }

    /**
     * Sets the cursor to matched's position in combined; if matched is absent from combined, the
     * cursor keeps its old value. pickNextWp advances before reading, so the next pick is the
     * entry after matched.
     */
    private void syncIndexTo(MgzWallpaper matched, int targetIndex, List combined) {
        if (matched != null && targetIndex >= 0) {
            for (int i = 0; i < combined.size(); ++i) {
                MgzWallpaper item = (MgzWallpaper) combined.get(i);
                if (TextUtils.equals(matched.getId(), item.getId())) {
                    this.index = i;
                    return;
                }
            }

        } else {
            this.index = 0;
        }
    }

    /**
     * Tries at most one lap of the rotation, each try advancing the cursor, and skips online
     * wallpapers marked tempRemove or outside their lock-screen time window. The first
     * preloadLockscreen call that returns true ends the search; its callback passes the result to
     * consumer and the page preload.
     */
    private void decodeWallpapers(boolean clear, boolean addToMem, Consumer consumer) {
        DebugLog.debugForced("WpMgr", "checkWpToDecode clear:" + clear + " addToMem:" + addToMem);
        for (int i = 0; i < this.wallpapers.size(); ++i) {

            MgzWallpaper wallpaper = this.pickNextWp();
            if (wallpaper instanceof OnlineWp) {
                if (wallpaper.tempRemove) {
                    DebugLog.debugForced("WpMgr", "checkWpToDecode remove:" + wallpaper.getId());
                    continue;
                }

                OnlineWp onlineWp = (OnlineWp) wallpaper;
                if (!WpsFilterRearranger.isInTimeWindow(onlineWp.getLockscreenStartShow(), onlineWp.getLockscreenEndShow())) {
                    DebugLog.debugForced("WpMgr", "checkWpToDecode out of date:" + wallpaper.getId());
                    continue;
                }
            }

            if (this.wpCache.preloadLockscreen(this.context, wallpaper, clear, addToMem, (result) -> {
                this.onDecodeComplete(consumer, (WallpaperPreloader.PreloadedWallpaper) result);
            })) {
                return;
            }
        }

    }

    /**
     * Wraps to 0 after the last entry: with 3 wallpapers, index 2 becomes 0. A negative index also
     * becomes 0.
     */
    private int advanceIndex(boolean reset) {
        if (reset) {
            this.index = 0;
        } else {
            ++this.index;
            if (this.index < 0) {
                this.index = 0;
            }

            if (this.index >= this.wallpapers.size()) {
                this.index = 0;
            }
        }

        return this.index;
    }

    /**
     * First wallpaper in the decoded lock-screen queue that is not null, not built-in and, if
     * online, of normal type; null when the queue has none. onOnlineWpsChanged uses it as the
     * anchor.
     */
    private MgzWallpaper findFirstNormalWp() {

        Iterator it = this.wpCache.getLockscreenQueue().iterator();

        MgzWallpaper wallpaper;
        do {
            do {
                do {
                    if (!it.hasNext()) {
                        return null;
                    }

                    WallpaperPreloader.PreloadedWallpaper loaded = (WallpaperPreloader.PreloadedWallpaper) it.next();
                    wallpaper = loaded.wallpaper;
                } while (wallpaper == null);
            } while (wallpaper.isBuiltInWp());
        } while (wallpaper instanceof OnlineWp && !((OnlineWp) wallpaper).isNormalType());


        return wallpaper;
    }


    /**
     * Advances before reading, so from a cursor of 0 the pick is index 1, or index 0 when the
     * rotation holds one wallpaper.
     */
    private MgzWallpaper pickNextWp() {
        if (this.wallpapers.isEmpty()) {
            return null;
        } else {
            int position = this.advanceIndex(false);
            MgzWallpaper wallpaper = (MgzWallpaper) this.wallpapers.get(position);
            String path = wallpaper.wallpaperPath;
            // Only the latest pick's path is checked: a still-pending check from an earlier pick
            // is cancelled before the new one is posted 300 ms later.
            if (this.pendingPathTask != null && this.executor.hasCallbacks(this.pendingPathTask)) {
                this.executor.removeCallback(this.pendingPathTask);
            }

            this.pendingPathTask = () -> this.reloadIfPathInvalid(path);
            this.executor.postDelayed(300L, this.pendingPathTask);


            // Marks the pick; onUserPresent and each loaded online list set the mark back to 0.
            wallpaper.setTempPv(1);
            if (wallpaper instanceof BuiltinWp) {
                BuiltinWp builtinWp = (BuiltinWp) wallpaper;
                if (TextUtils.isEmpty(builtinWp.bgRgb)) {
                    this.scheduleBgLoad(wallpaper);
                }
            }

            DebugLog.info("WpMgr", "getWp hit index:" + position + " wp:" + wallpaper.getId() + " path:" + wallpaper.wallpaperPath);
            return wallpaper;
        }
    }

    /**
     * When the context is set and the magazine service is not available, a content path counts as
     * showable only with a granted URI permission. Any other path, or either condition unmet,
     * counts as showable.
     */
    private boolean canShowPath(String path) {
        return this.context != null && !BitmapUtil.isMagazineServiceAvailable() ? !BitmapUtil.isContentPath(path) || BitmapUtil.hasUriPermission(this.context, path) : true;
    }


    /**
     * Decoded with clear set, so the cache starts from this wallpaper alone; the mark repeats the
     * one pickNextWp already set.
     */
    private void showInitialWp() {
        if (this.wpCache == null) {
            return;
        }
        MgzWallpaper wallpaper = this.pickNextWp();
        if (wallpaper == null) {
            return;
        }

        wallpaper.setTempPv(1);
        DebugLog.debugForced("WpMgr", "initWpToShow:" + wallpaper.getId());
        this.wpCache.preloadLockscreen(this.context, wallpaper, true, true, (result) -> {
            this.onInitWpComplete((WallpaperPreloader.PreloadedWallpaper) result);
        });
    }

    /**
     * consumer may be null; the page preload runs for every decoded wallpaper either way.
     */
    private void onDecodeComplete(Consumer consumer, WallpaperPreloader.PreloadedWallpaper loaded) {
        DebugLog.debugForced("WpMgr", "checkWpToDecode complete:" + loaded.wallpaper.getId());
        if (consumer != null) {
            consumer.accept(loaded);
        }

        this.preloadHtml(loaded);
    }

    /**
     * A path the app can no longer read triggers a fresh online query, whose result replaces the
     * rotation.
     */
    private void reloadIfPathInvalid(String path) {
        if (!this.canShowPath(path)) {
            this.loadOnlineWps();
        }

    }

    /**
     * Cursor into wallpapers; after a pick it holds that pick's position.
     */
    private int index = 0;

    /**
     * Completion of the decode started in onUserStepComplete.
     */
    private void onRefreshDone(WallpaperPreloader.PreloadedWallpaper loaded) {
        this.host.postPreviewOff();
    }

    /**
     * elapsedRealtime of the last unlock-triggered reload; 0 until the first one.
     */
    private long lastLoadTime = 0;

    /**
     * A changed online list reloads at once on the receiving thread; unlock and hide events are
     * posted to the main handler, where the rotation is changed.
     */
    private class WpChangedReceiver extends BroadcastReceiver {
        private WpChangedReceiver() {
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            DebugLog.debug("WpMgr", "LockDspWpChangedBroadcastReceiver on Receive");
            String wpId;
            if ("com.transsion.magazineservice.online.lockscreen.wps.changed".equals(intent.getAction())) {
                WallpaperManager2.this.loadOnlineWps();
            } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                WallpaperManager2.this.mainHandler.post(() -> {
                    this.onUserPresent();
                });
            } else if ("com.transsion.magazineservice.wps.hide.changed".equals(intent.getAction())) {
                wpId = intent.getStringExtra("WP_ID");
                DebugLog.debug("WpMgr", "LockDspWpChangedBroadcastReceiver on Receive hide wp:" + wpId);
                if (!TextUtils.isEmpty(wpId)) {
                    WallpaperManager2.this.mainHandler.post(() -> {
                        this.removeHiddenWp(wpId);
                    });
                }
            }

        }

        /**
         * Clears every wallpaper's mark, then reloads at most once per 60 s: with the last load at
         * 100000 ms, an unlock at 150000 ms is skipped and one at 170000 ms reloads.
         */
        private void onUserPresent() {
            WallpaperManager2.this.wallpapers.forEach(wp -> ((MgzWallpaper) wp).setTempPv(0));
            long now = SystemClock.elapsedRealtime();
            if (now - WallpaperManager2.this.lastLoadTime > 60000L) {
                WallpaperManager2.this.lastLoadTime = now;
                DebugLog.debug("WpMgr", "LockDspWpChangedBroadcastReceiver on Receive unlock load data");
                WallpaperManager2.this.loadOnlineWps();
            }

        }

        /**
         * Removes every entry with the id, and refills from the built-ins if the rotation empties.
         * The cursor is left as is; advanceIndex wraps any index past the end to 0.
         */
        private void removeHiddenWp(String id) {
            WallpaperManager2.this.wallpapers.removeIf(wp -> {
                return TextUtils.equals(id, ((MgzWallpaper) wp).getId());
            });
            if (WallpaperManager2.this.wallpapers.isEmpty()) {
                WallpaperManager2.this.wallpapers.addAll(WallpaperManager2.this.builtinWps);
            }

        }
    }

    /**
     * Delayed path check of the latest pick, kept so the next pick can cancel it.
     */
    private Runnable pendingPathTask;

    public WallpaperPreloader getPreloader() {
        return this.wpCache;
    }

    public WallpaperManager2(MagazineManager host) {
        this.host = host;
    }

    /**
     * The preloader and context are set before start, because start decodes through them; always
     * returns true.
     */
    public boolean init(Context context) {
        DebugLog.debugForced("WpMgr", "init");
        this.wpCache = new WallpaperPreloader(context);
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.transsion.magazineservice.online.lockscreen.wps.changed");
        filter.addAction("com.transsion.magazineservice.wps.hide.changed");
        filter.addAction("android.intent.action.USER_PRESENT");
        ReceiverCompat.registerReceiver(context, this.receiver, filter);
        this.syncRegistration = OobeUtil.registerOobeObserver(context, this.resultConsumer = (Consumer<Boolean>) (result) -> onUserStepComplete(result));
        this.start();

        return true;
    }

    /**
     * The rotation is built before the first pick, so that pick comes from normal and built-in
     * wallpapers; the online list arrives later and replaces it.
     */
    public void start() {
        this.rebuildWallpapers(false);
        this.showInitialWp();
        this.loadOnlineWps();
    }


    /**
     * Each call prepares, connects and adds a new callback. On onReady it queries, parses the
     * data, clears each online wallpaper's mark and hands the list to onOnlineWpsChanged on the
     * main thread; on failure nothing happens and the current rotation stays.
     */
    public void loadOnlineWps() {
        DebugLog.debug("WpMgr", "loadOnlineWpsInfo");
        DataClient dataClient = this.host.getModel();
        if (dataClient == null) {
            DebugLog.debug("WpMgr", "loadOnlineWpsInfo:dataClient == null return");
            return;
        }
        dataClient.prepare();
        dataClient.connect();
        dataClient.addCallback(new DataClient.DataCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onReady() {
                dataClient.beginQuery();
                dataClient.queryOnlineWps(data -> onDataReceived(dataClient, data));
            }

            private void onDataReceived(DataClient client, String data) {
                client.endQuery();
                List onlineWps = OnlineWpsParser.parseOnlineWps(data);
                onlineWps.forEach((Consumer<OnlineWp>) (wp) -> {
                    resetPv(wp);
                });
                WallpaperManager2.this.mainHandler.post(() -> {
                    this.onListLoaded(onlineWps);
                });
            }

            private static void resetPv(OnlineWp wp) {
                wp.setTempPv(0);
            }

            private void onListLoaded(List onlineWps) {
                WallpaperManager2.this.onOnlineWpsChanged(onlineWps);
            }
        });
    }

    /**
     * Decodes only when clear is set or the preloader reports room; otherwise consumer is never
     * called.
     */
    public void loadWpWithCache(boolean clear, Consumer consumer) {
        if (this.wpCache == null) {
            return;
        }

        boolean canLoadToCache = this.wpCache.canCacheMore();
        DebugLog.debugForced("WpMgr", "loadWpWithCache clear:" + clear + " canLoadToCache:" + canLoadToCache);
        if (clear || canLoadToCache) {
            this.decodeWallpapers(clear, true, consumer);
        }
    }

    /**
     * Splits the list, picks the targets, aligns them to the decoded anchor, combines them with
     * the direct wallpapers, settles the cursor and decoding, and only then swaps the result into
     * the rotation.
     */
    public void onOnlineWpsChanged(List onlineWps) {
        if (this.wpCache == null) {
            return;
        }

        ArrayList normal = new ArrayList();
        ArrayList direct = new ArrayList();
        this.splitOnlineWps(onlineWps, normal, direct);
        ArrayList targets = new ArrayList(normal);
        // With no normal online wallpaper, the built-ins become the targets.
        if (targets.isEmpty()) {
            targets.addAll(this.builtinWps);
        }

        MgzWallpaper anchor = this.findFirstNormalWp();


        int[] outIndex = new int[]{-1};
        MgzWallpaper matched = this.findNextWpWithAd(anchor, targets, direct, outIndex);
        int targetIndex = outIndex[0];
        // A left rotation makes targets[targetIndex] the head: index 2 of [a, b, c, d] gives [c,
        // d, a, b]. A value of 0 or -1 keeps the order.
        if (targetIndex > 0) {
            Collections.rotate(targets, -targetIndex);
        }


        // combine gets the rotated targets and the direct wallpapers, with two empty lists in the
        // other slots; its result is copied into a new list.
        List combined = (new ArrayList(WallpaperUiFilter.combine("LOCKSCREEN UI# ", 1, new ArrayList(), new ArrayList(), targets, direct)));
        this.syncIndexTo(matched, targetIndex, combined);
        this.decodeAndShow(matched, targetIndex, targets);

        if (DebugLog.isLoggingEnabled()) {
            DebugLog.debugLines("WpMgr", "LOCKSCREEN UI# onlineChanged", "normalWps:" + normal.size() + OnlineWp.printIds(normal), "directWps:" + direct.size() + OnlineWp.printIds(direct), "anchor:" + (anchor == null ? "null" : anchor.getId()), "matched:" + (matched == null ? "null" : matched.getId()), "targetIndex:" + targetIndex, "combined:" + combined.size() + OnlineWp.printIds(combined), "new index:" + this.index);
        }

        this.wallpapers.clear();
        this.wallpapers.addAll(combined);
    }

    /**
     * Must follow init, which sets the context this unregisters with. Afterwards wpCache is null,
     * so the cache-using methods return early.
     */
    public boolean release() {
        DebugLog.debug("WpMgr", "release");
        this.context.unregisterReceiver(this.receiver);
        this.resultConsumer = null;
        OobeUtil.unregisterOobeObserver(this.context, this.syncRegistration);
        if (this.wpCache != null) {
            this.wpCache.clearCache();
            this.wpCache = null;
        }

        return true;
    }

    /**
     * Matches only an OnlineWp with this id and palette version 1 among normalWps and returns its
     * bgRgb; null when none matches.
     */
    public String findBgById(String id) {
        DebugLog.debug("WpMgr", "findBgById:" + id);
        Iterator it = this.normalWps.iterator();

        MgzWallpaper wallpaper;
        do {
            if (!it.hasNext()) {
                return null;
            }


            wallpaper = (MgzWallpaper) it.next();
        } while (!wallpaper.getId().equals(id) || wallpaper.paletteVersion != 1 || !(wallpaper instanceof OnlineWp));

        DebugLog.debug("WpMgr", "findBgById ok:" + id);
        return ((OnlineWp) wallpaper).bgRgb;
    }

}
