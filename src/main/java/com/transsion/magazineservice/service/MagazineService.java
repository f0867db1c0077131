/*
 * Answers SystemUI requests that arrive as Messenger messages on the base class's work thread,
 * choosing the action by message.what. 101 forwards a tracking-event bundle, 103 forwards a task
 * bundle, 10010 builds the online wallpaper list and 10011 builds the lockscreen widget list. Each
 * list is serialised to JSON and saved through OnlineWpsPath. The reply is sent only from the save
 * callback, and it carries a FileProvider URI to the saved file that has been granted to
 * com.android.systemui. The wallpaper list is gathered per source from the mapping config,
 * filtered, interleaved by the source_interval setting, given palette colours and turned into URIs
 * before it is serialised.
 */
package com.transsion.magazineservice.service;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import app.util.FileProviderUtil;
import app.log.DebugLog;
import app.databox.DataBoxFactory;
import app.utils.LockScreenSettings;
import app.data.DataBox;
import app.magazine.BitmapUtil;
import app.magazine.ConvertColorUtil;
import app.task.TaskAcceptor;
import app.utils2.AppUtils;
import analytics.util.LockscreenEventAcceptor;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.lockscreen.widget.LeftSlideWidgetManager;
import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.lockscreen.widget.WidgetBeanParser;
import com.transsion.lockscreen.widget.WidgetContentPath;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.creative.PaletteBitmapUtils;
import com.transsion.magazineservice.creative.RestrictWpFilter;
import com.transsion.magazineservice.creative.CreativeUtil;
import com.transsion.magazineservice.creative.DisplaySceneFilter;
import com.transsion.magazineservice.creative.reserve.CreativeReserveUtil;
import com.transsion.magazineservice.creative.toolbox.ToolboxUtil;
import com.transsion.magazineservice.creative.DominantColorExtractor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 向SystemUI提供在线壁纸和锁屏小部件数据
 */
public class MagazineService extends MsgService {
    private static final String TAG = "MagazineService";

    public MagazineService() {
        super(TAG);
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void handleRequest(Messenger messenger, Message message) {
        // Each case reads its own payload; a missing "data_bundle" in 101 or 103 ends handling
        // without any reply.
        switch (message.what) {
            case 101:
                Bundle bundleData = message.getData().getBundle("data_bundle");

                if (bundleData == null) {
                    return;
                }

                // The bundle comes from another process, so it needs this service's class loader
                // before any value is read or it is passed on, or its parcelable values cannot be
                // unmarshalled.
                bundleData.setClassLoader(getClassLoader());
                String event = bundleData.getString("event");
                DebugLog.debug(TAG, "MSG_WHAT_TRACK_EVENT:" + bundleData);

                // Bundles with an empty or missing "event" key are only logged and never reach the
                // event acceptor.
                if (!TextUtils.isEmpty(event)) {
                    LockscreenEventAcceptor.acceptEvent(bundleData);
                }

                break;
            case 103:
                Bundle bundleData2 = message.getData().getBundle("data_bundle");

                if (bundleData2 == null) {
                    return;
                }

                bundleData2.setClassLoader(getClassLoader());
                DebugLog.debug(TAG, "MSG_WHAT_TRANSMISSION_CHANNEL_OUTSIDE:" + bundleData2);
                TaskAcceptor.acceptTask(bundleData2);

                break;
            case 10010:
                DebugLog.debug(TAG, "onHandleMessage request wps from SysUI");
                // The list is built for SystemUI, and its file paths are turned into URIs for that
                // package before the palette step runs on the resulting JSON.
                String onlineContent = requestOnlineWallpapers("com.android.systemui");
                String onlinePaletteJson = OnlineWpsParser.loadOnlinePaletteJson();
                // Merges saved palette results into the freshly built list and computes colours
                // for entries that still lack them; if parsing fails, the unmodified JSON is kept.
                onlineContent = applyPaletteVersions(onlineContent, onlinePaletteJson);
                // The same content is saved twice; the palette copy ignores completion, and the
                // SystemUI reply is tied only to the second save's callback.
                OnlineWpsPath.saveSharedPaletteOnlineContent(onlineContent, () -> noop());
                OnlineWpsPath.saveSharedOnlineContent(onlineContent,
                        () -> sendOnlineWpsReply(messenger));

                break;
            case 10011:
                DebugLog.debug(TAG, "onHandleMessage request lockscreen widget from SysUI");
                // Rewrites each widget's image paths to granted URIs before the list is
                // serialised, so SystemUI can open them.
                String leftSlideWidgetsContent = authorizeLockscreenWidgets();
                OnlineWpsPath.saveSharedContent("mgz_lockscreen_widget_to_lockscreen",
                        leftSlideWidgetsContent,
                        () -> sendLockscreenWidgetReply(messenger));
                break;
            default:
                DebugLog.debug(TAG, message.what + " no support.");
                break;
        }

    }

    /**
     * Runs after the widget JSON is saved; a null messenger means the requester gave no replyTo,
     * so nothing is sent.
     */
    private void sendLockscreenWidgetReply(Messenger messenger) {
        DebugLog.debug(TAG, "save lockscreen widget txt success");

        if (messenger != null) {
            Message msg = Message.obtain(null, 10011);
            String filePath = WidgetContentPath.INSTANCE.getWidgetContentPath();
            String uri = FileProviderUtil.getUriString(AppUtils.getAppContext(), filePath);

            // When the path cannot be turned into a URI, no grant is made but the reply still goes
            // out with a null "lockscreen_widget_json_path".
            if (uri != null) {
                FileProviderUtil.grantUriPermission(AppUtils.getAppContext(), Uri.parse(uri),
                        "com.android.systemui");
            }

            msg.getData().putString("lockscreen_widget_json_path", uri);
            // The dynamic show interval comes straight from LeftSlideWidgetManager and travels in
            // the same reply as the path.
            msg.getData().putInt("lockscreen_dynamic_show_interval",
                    LeftSlideWidgetManager.INSTANCE.getDynamicShowInterval());
            DebugLog.debug(TAG, "req lockscreen widget:" + uri);
            sendReply(messenger, msg);
        }
    }

    /**
     * Works on a new list built from the manager's widgets and rewrites each bean's local path and
     * last-frame path in place. A path is rewritten only when authorizeUri returns a new URI.
     */
    private String authorizeLockscreenWidgets() {
        DebugLog.debug(TAG, "reqLockscreenWidgetAuthorization");
        List<WidgetBean> widgets = new ArrayList<>(LeftSlideWidgetManager.INSTANCE.getLockscreenWidgets());

        Iterator<WidgetBean> iterator = widgets.iterator();
        while (true) {
            while (iterator.hasNext()) {
                WidgetBean bean = iterator.next();
                String localUri = authorizeUri(bean.getLocalPath());
                if (localUri != null) {
                    bean.setLocalPath(localUri);
                }
                String lastFrameUri = authorizeUri(bean.getLastFrameLocalPath());
                if (lastFrameUri != null) {
                    bean.setLastFrameLocalPath(lastFrameUri);
                }
            }
            return WidgetBeanParser.INSTANCE.toJson(widgets);
        }
    }

    /**
     * Returns the URI a path should be replaced with, or null to keep the path unchanged. An empty
     * path gives null. A content path is granted as it is and also gives null, because it is
     * already a URI. Any other path is turned into a FileProvider URI, granted and returned,
     * unless the conversion yields nothing.
     */
    private String authorizeUri(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        if (BitmapUtil.isContentPath(imagePath)) {
            FileProviderUtil.grantUriPermission(AppUtils.getAppContext(), Uri.parse(imagePath),
                    "com.android.systemui");
            return null;
        }
        String uri = FileProviderUtil.getUriString(AppUtils.getAppContext(), imagePath);
        DebugLog.debug(TAG, "reqLockscreenWidgetAuthorization from:" + imagePath + " to:"
                + uri);
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        FileProviderUtil.grantUriPermission(AppUtils.getAppContext(), Uri.parse(uri),
                "com.android.systemui");
        return uri;
    }

    private void sendOnlineWpsReply(Messenger messenger) {
        DebugLog.debug(TAG, "save share txt success");

        if (messenger != null) {
            Message msg = Message.obtain(null, 10010);
            String filePath = OnlineWpsPath.getOnlineContentFilePath("mgz_wps_list_to_lockscreen");
            String uri = FileProviderUtil.getUriString(AppUtils.getAppContext(), filePath);

            if (uri != null) {
                FileProviderUtil.grantUriPermission(AppUtils.getAppContext(), Uri.parse(uri),
                        "com.android.systemui");
            }

            msg.getData().putString("online_wp_json_path", uri);
            DebugLog.debug(TAG, "req lock online wp authorization:" +
                    msg.getData().toString());
            sendReply(messenger, msg);
        }
    }

    private static void noop() {
    }

    /**
     * Parses both JSON strings as OnlineWp lists and runs updatePalette on each online entry
     * against the saved palette list. It returns the re-serialised online list. If the online text
     * fails to parse or yields no list, the caught exception makes it return sharedOnlineContent
     * unchanged.
     */
    private String applyPaletteVersions(String sharedOnlineContent, String sharedPaletteContent) {
        DebugLog.info(TAG, "checkPaletteVersion:" + sharedOnlineContent + "\n"
                + sharedPaletteContent);
        Gson gson = new Gson();
        Type type = (new TypeToken<List<OnlineWp>>() {
        }).getType();
        List<OnlineWp> palettedWps = null;

        // A failed palette parse only leaves palettedWps null, so every online entry falls through
        // to colour extraction instead of copying.
        try {
            palettedWps = (List) gson.fromJson(sharedPaletteContent, type);
        } catch (Exception e) {
            DebugLog.error(TAG, "checkPaletteVersion() error : " + e.getMessage());
        }

        try {
            List<OnlineWp> wps = (List) gson.fromJson(sharedOnlineContent, type);
            // The lambda needs an effectively final reference, hence the extra local.
            List<OnlineWp> paletted = palettedWps;
            wps.forEach((wp) -> {
                updatePalette(paletted, wp);
            });
            return JSON.toJSONString(wps);
        } catch (Exception e) {
            DebugLog.error(TAG, "checkPaletteVersion() error : " + e.getMessage());
        }

        return sharedOnlineContent;
    }

    /**
     * A paletteVersion of 1 marks a resolved background colour. First it copies a resolved colour
     * from a saved entry with the same id. Only if the wallpaper is still unresolved does it
     * extract a dominant colour from wallpaperPath. For example, an entry with id "a" and version
     * 0, matched by a saved "a" with version 1, takes that bgRgb and skips extraction.
     */
    private static void updatePalette(List<OnlineWp> paletted, OnlineWp wp) {
        DebugLog.info(TAG, "checkPaletteVersion:" + wp.toString());
        if (paletted != null && !paletted.isEmpty()) {
            paletted.forEach((item) -> {
                copyPaletteFrom(wp, item);
            });
        }
        if (wp.paletteVersion != 1) {
            DominantColorExtractor extractor = PaletteBitmapUtils.generatePaletteFromPath(AppUtils.getAppContext(), wp.wallpaperPath);
            // A missing extractor or a dominant colour of -1 gives the fixed translucent fallback
            // colour and version 0. Version 0 means the next request tries extraction again.
            wp.bgRgb = extractor != null && extractor.getDominantColor() != -1 ? ConvertColorUtil.toHexWithAlpha(extractor.getDominantColor()) : "#4C000000";
            wp.paletteVersion = extractor == null || extractor.getDominantColor() == -1 ? 0 : 1;
            DebugLog.info(TAG, "checkPaletteVersion parse:" + wp.paletteVersion + " bg:" + wp.bgRgb);
        }
    }

    /**
     * Copies only into an unresolved wallpaper from a resolved entry with an equal id, so an
     * already resolved colour is never overwritten.
     */
    private static void copyPaletteFrom(OnlineWp wp, OnlineWp paletted) {
        if (wp.getId().equals(paletted.getId()) && wp.paletteVersion != 1 && paletted.paletteVersion == 1) {
            wp.paletteVersion = paletted.paletteVersion;
            wp.bgRgb = paletted.bgRgb;
            DebugLog.info(TAG, "checkPaletteVersion palette:" + paletted.bgRgb + " to:" + wp.bgRgb);
        }
    }

    private DataBox getConfigStore() {
        return DataBoxFactory.getDataBox(getApplicationContext());
    }

    /**
     * Builds the JSON wallpaper list for packageName. Each mapping-config source is loaded, marked
     * with like and hide state, cleared of destroyed entries and filtered into wpMaps. Sources
     * whose wallpapers are not of the normal type then go through the pv filter. The sources are
     * interleaved by combineWps, extended with reserve wallpapers, filtered by display scene 1 and
     * converted to URIs granted to com.android.systemui.
     */
    public String requestOnlineWallpapers(String packageName) {
        DebugLog.debug(TAG, "reqOnlineAuthorization");
        Map<String, List<OnlineWp>> wpMaps = new HashMap(16);
        // When the setting is absent, sourceType 1 wallpapers are blocked by default.
        boolean filterPv = LockScreenSettings.getDataBox().readBoolean("mgz_temp_block_display_source", true);
        // Both maps are keyed by source, and each holds a set of wallpaper ids for that source.
        HashMap<String, Set<String>> likeIds = ToolboxUtil.loadLikeIds();
        HashMap<String, Set<String>> blackIds = ToolboxUtil.loadHideIds();
        List<String> validExpSources = new ArrayList();
        Iterator<Map.Entry<SourceKey,MappingConfigBean>> entryIterator = OnlineSyncUtil.getMappingCenter().getMappingConfigMap().entrySet().iterator();


        while (true) {
            //从表达式配置中提取source
            while (entryIterator.hasNext()) {
                Map.Entry<SourceKey,MappingConfigBean> entry = entryIterator.next();
                String source = entry.getKey().getSource();
                // Empty sources are still loaded and filtered but are left out of the list later
                // given to the reserve check.
                if (!TextUtils.isEmpty(source)) {
                    validExpSources.add(source);
                }
                List<OnlineWp> items = OnlineWpsParser.loadOnlineWps(source);
                Set<String> likes = likeIds.get(source);
                Set<String> blacks = blackIds.get(source);
                items.forEach((wp) -> {
                    updateWpStates(likes, blacks, wp);
                });
                // Removed before filtering, so destroyed wallpapers never reach wpMaps or the logs
                // of filterOnlineWps.
                items.removeIf((wp) -> {
                    return isWpDestroyed(wp);
                });
                // Only a non-empty result is stored. A later non-empty list for the same source
                // string replaces an earlier one.
                filterOnlineWps(filterPv, source, packageName, wpMaps, items);
            }

            // Holds the keys of sources whose first wallpaper is not of the normal type. Only
            // these sources are passed through the pv filter.
            ArrayList<String> normalizes = new ArrayList();
            wpMaps.forEach((key, wps) -> {
                collectNonNormalSource(normalizes, key, wps);
            });
            normalizes.forEach((key) -> {
                filterSourceByPv(wpMaps, filterPv, key);
            });
            if (DebugLog.isLoggingEnabled()) {
                wpMaps.forEach((key, wps) -> {
                    logSourceWps(key, wps);
                });
            }

            List<OnlineWp> items = combineWps(wpMaps);
            // Reserve wallpapers are checked against every non-empty source seen in the config,
            // including sources that ended up with nothing to show.
            List<OnlineWp> wps = CreativeReserveUtil.checkAppendReserveWps(validExpSources, items);
            wps = DisplaySceneFilter.filter(wps, 1);
            CreativeUtil.convertPathsToUris(wps, "com.android.systemui");
            return JSON.toJSONString(wps);
        }
    }

    private static void logSourceWps(String key, List<OnlineWp> wps) {
        DebugLog.debug(TAG, "DATA# send to lockscreen source:" + key + " size:" + wps.size() + " " + OnlineWp.printIds(wps));
    }

    /**
     * Replaces the source's list with the pv filter result, or with an empty list when the filter
     * returns null. An empty list is later dropped by combineWps.
     */
    private static void filterSourceByPv(Map<String, List<OnlineWp>> wpMaps, boolean filterPv, String key) {
        List<OnlineWp> items = (List) wpMaps.getOrDefault(key, Collections.emptyList());
        if (items != null) {
            DebugLog.debug(TAG, "pvFilter start" + items.size() + OnlineWp.printIds(items));
            List<OnlineWp> result = RestrictWpFilter.pvFilter(filterPv, key, items);
            if (result != null) {
                DebugLog.debug(TAG, "pvFilter end" + result.size() + OnlineWp.printIds(result));
            } else {
                DebugLog.debug(TAG, "pvFilter end result is null.");
            }

            wpMaps.put(key, result == null ? Collections.emptyList() : result);
        }

    }

    /**
     * The type is judged from the first element only, and an empty list never marks its source.
     */
    private static void collectNonNormalSource(ArrayList<String> normalizes, String key, List<OnlineWp> wps) {
        if (!wps.isEmpty() && !wps.get(0).isNormalType()) {
            normalizes.add(key);
        }

    }

    /**
     * Removes from items, in place, every wallpaper that may not be shown, then stores the
     * surviving list under source if items was not empty. Conditions are checked in order, and the
     * first match removes the wallpaper. A sourceType 1 wallpaper is removed when filterPv is set
     * and kept despite a hide mark when it is not; any other wallpaper is removed when hidden.
     */
    private void filterOnlineWps(boolean filterPv, String source, String packageName, Map<String, List<OnlineWp>> wpMaps, List<OnlineWp> items) {
        // Per-source ids to drop, matched against the magazine id rather than getId().
        List removedIds = (List) CreativeUtil.getRemoveConfig().get(source);
        if (items != null && !items.isEmpty()) {
            DebugLog.debug(TAG, "reqOnlineAuthorization size = " + items.size());
            Iterator<OnlineWp> iterator = items.iterator();

            while (iterator.hasNext()) {
                OnlineWp wp = iterator.next();
                if (wp.moveStatus) {
                    iterator.remove();
                } else if (removedIds != null && removedIds.contains(wp.getMagazine_id())) {
                    iterator.remove();
                } else if (wp.isExpiryDate()) {
                    iterator.remove();
                } else if (filterPv && wp.sourceType == 1) {
                    iterator.remove();
                } else if (!wp.tmpShowState && wp.sourceType != 1) {
                    iterator.remove();
                }
            }

            DebugLog.debug(TAG, "source= " + source + "--- wps:" + items.size());
            wpMaps.put(source, items);
        }
    }

    /**
     * A wallpaper is liked if any liked id equals its id. It is shown unless a hidden id equals
     * its id. With no set for the source, it is not liked and is shown.
     */
    private static void updateWpStates(Set<String> likes, Set<String> blacks, OnlineWp wp) {
        wp.tmpLikeState = likes != null && likes.stream().anyMatch((e) -> {
            return matchesLikeId(wp, e);
        });
        wp.tmpShowState = blacks == null || blacks.stream().noneMatch((e) -> {
            return matchesShowId(wp, e);
        });
    }

    /**
     * A null entry counts as destroyed so it is removed. Otherwise the destroy time is compared
     * with the current wall-clock milliseconds, so an entry is destroyed only strictly after that
     * moment.
     */
    private static boolean isWpDestroyed(OnlineWp wp) {
        boolean isDestroy;
        if (wp != null) {
            long currentTime = System.currentTimeMillis();
            isDestroy = currentTime > wp.getDestroyTime();
            DebugLog.debug(TAG, wp.magazine_id + " isDestroy:" + isDestroy);
            return isDestroy;
        } else {
            isDestroy = true;
            return isDestroy;
        }
    }

    // 按source_interval配置的数量轮流从各source取壁纸
    private List<OnlineWp> combineWps(Map<String, List<OnlineWp>> wpMaps) {
        // In round k, each source gives its items from k*count up to k*count+count-1, clamped to
        // its size. For example, A with count 2 and 5 items and B with count 3 and 4 items give A0
        // A1 B0 B1 B2, then A2 A3 B3 (B is then dropped), then A4 (A is then dropped).
        DebugLog.debug(TAG, "combineWps()");
        List<OnlineWp> result = new ArrayList<>();
        DataBox configStore = this.getConfigStore();
        // Without a source_interval setting nothing is combined and an empty list is returned,
        // whatever wpMaps holds.
        String intervalStatic = configStore.getString("source_interval");
        if (!TextUtils.isEmpty(intervalStatic)) {
            TreeMap<String, Integer> intervalMap = new TreeMap<>();

            try {
                // A TreeMap visits sources in sorted key order, which fixes which source goes
                // first in each round. A parse failure leaves the map empty, so the result is
                // empty.
                intervalMap = JSON.parseObject(intervalStatic, TreeMap.class);
            } catch (Exception e) {
                DebugLog.error(TAG, "combineWps() error : " + e.getMessage());
            }

            // 未配置间隔的source不会被取出，需先去掉以免循环无法结束
            wpMaps.keySet().retainAll(intervalMap.keySet());
            boolean hasWps = !wpMaps.isEmpty() && !intervalMap.isEmpty();
            DebugLog.debug(TAG, "hasWps()" + hasWps);

            int packageCountIndex = 0;

            while (hasWps) {
                Iterator iterator = intervalMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> item = (Map.Entry) iterator.next();
                    String source = item.getKey();
                    int packageCount = item.getValue();
                    List<OnlineWp> wps = wpMaps.get(source);
                    // A source without a positive count gives no turn and is dropped, as the
                    // app's own merge drops it; kept, it would never run out and the loop not end.
                    if (wps != null && wps.size() > 0 && packageCount > 0) {
                        int start = packageCountIndex * packageCount;
                        int end = Math.min(start + packageCount - 1, wps.size() - 1);
                        for (int index = start; index <= end; index++) {
                            DebugLog.debug(TAG, " while add()");
                            result.add(wps.get(index));
                        }
                        // A source is dropped once its last index has been taken. Sources already
                        // dropped return null later and hit the else branch, which does nothing
                        // more.
                        if (end >= wps.size() - 1) {
                            DebugLog.debug(TAG, "remove()");
                            wpMaps.remove(source);
                        }
                    } else {
                        wpMaps.remove(source);
                    }
                }

                // The loop ends only when every source has been dropped. The positive-count check
                // keeps this true for any configuration.
                hasWps = !wpMaps.isEmpty();
                ++packageCountIndex;
            }
        }

        return result;
    }

    /**
     * TextUtils.equals treats two nulls as equal and does not fail on a null id.
     */
    private static boolean matchesLikeId(OnlineWp wp, String id) {
        return TextUtils.equals(id, wp.getId());
    }

    private static boolean matchesShowId(OnlineWp wp, String id) {
        return TextUtils.equals(id, wp.getId());
    }
}
