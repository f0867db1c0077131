/*
 * Syncs online wallpaper and widget content: asks the shared MappingCenter for per-source
 * configuration, fetches each source's wallpaper list, works out which images still need
 * downloading, and hands finished lists to CreativeStore. The requestConfig callbacks save
 * per-source settings into the LockScreenSettings data box and queue bean requests through
 * TaskScheduler. The requestBean callbacks filter, dedupe and mark wallpapers, then download them
 * through DownloadWork or OnlineUpdater. requestInterval and requestRibbonSwitch pull refresh
 * intervals, domain lists, delete ids and feature switches from their own endpoints. In-flight
 * flags that go stale after five minutes stop each request kind from overlapping, and
 * downloadingWps allows one live download per source.
 */
package com.transsion.magazineservice.creative;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import lockscreen.api.ApiUrls;

import app.config.AppConfig;

import app.utils2.AppUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.jsonMapping.bean.SysConfigBean;
import com.transsion.jsonMapping.utils.MappingLog;
import com.transsion.jsonMapping.utils.Utils;
import com.transsion.jsonMapping.work.RequestRuleWork;
import com.transsion.lockscreen.widget.LeftSlideWidgetManager;
import com.transsion.lockscreen.widget.WidgetBeanParser;
import com.transsion.lockscreen.widget.WidgetConfig;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath;
import com.transsion.magazineservice.config.ChannelManager;
import com.transsion.magazineservice.config.CustomMapUtil;
import com.transsion.magazineservice.config.bean.ResponseBeanWrapper;
import com.transsion.magazineservice.dumper.Dumper;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;
import com.transsion.magazineservice.wallpaper.bean.IntervalBean;
import com.transsion.magazineservice.wallpaper.bean.RibbonSwitchBean;
import com.transsion.magazineservice.widget.WidgetDownloadWorker;
import com.transsion.magazineservice.work.DownloadWork;

import kotlin.Pair;

import analytics.util.AthenaUtil;
import analytics.util.FirebaseUtil;
import analytics.util.OnlineConfigManager;

import app.download.DownloadCallback;


import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;


import app.log.DebugLog;

import app.network2.OkGo;

import netcallback.HttpCallback;

import http.GetRequest;
import http.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import app.util3.OobeUtil;

import org.json.JSONObject;

import app.databox.DataBoxFactory;
import app.databox.SharedPreferencesUtil;

import app.download.RequestTag;

import app.util2.SwitchUtil;

import app.utils.DateUtil2;
import app.utils.LockScreenSettings;

import carousel.CarouselChecker;

import app.online.OnlineUpdater;

import app.util.DeviceUtil;
import app.util.NumberUtil;
import app.util.StorageUtil;
import app.util.TimeFormatUtil;
import app.util.UrlFilter;

import app.webview.PreloadManager;

public class OnlineSyncUtil {

    /**
     * Parsed once at class load from AppConfig, so the string must be a decimal integer or class
     * initialisation fails with NumberFormatException. getMappingCenter and isAppIdInServerRange
     * both test this value.
     */
    private static final int mgzAppId = Integer.parseInt(AppConfig.getValue("22000"));
    /**
     * getMappingCenter checks both mgzAppId and MappingCenter.getVersionCode() against this list,
     * and membership of both changes one constructor flag.
     */
    private static final List appIdRange;
    /**
     * Maps source name to its pre-cache-web switch, where 1 means on, and is read by
     * isNeedPreCacheWeb. It is filled lazily from the data box key source_pre_cache_web and merged
     * with putAll whenever saveSourceConfigs or savePreCacheConfig runs, so entries are added or
     * overwritten but never removed.
     */
    private static final ConcurrentHashMap preCacheWebMap;
    /**
     * Maps source name to the query suffix that appendPreCacheUrl adds. It is filled lazily from
     * source_pre_cache_append and merged with putAll in the same places as preCacheWebMap.
     */
    private static final ConcurrentHashMap preCacheUrlAppendMap;
    /**
     * Created lazily by getMappingCenter under the class lock, then shared by every instance and
     * by RequestRuleWork.
     */
    private static MappingCenter mappingCenter;
    private static OnlineSyncUtil instance = null;
    /**
     * Set only by init. handleResponse and downloadWallpapers read it, so init has to run before
     * requestBean or any download.
     */
    private Context context;
    /**
     * Holds one entry per source name while that source's wallpaper download runs.
     * downloadWallpapers writes it, and its callbacks remove it, as does removeFinishedDownload
     * once a tag is null or expired.
     */
    public final ConcurrentHashMap<String, RequestTag> downloadingWps;
    /**
     * In-flight flag for requestBean. Every MappingCallback method clears it, and requestBean
     * treats it as stale five minutes after lastBeanRequestTime.
     */
    private boolean loadingBean;
    private long lastBeanRequestTime;
    /**
     * requestingConfig and requestingInterval follow the same pattern for requestConfig and
     * requestInterval, each paired with its own last request time.
     */
    private boolean requestingConfig;
    private long lastConfigRequestTime;
    private boolean requestingInterval;
    private long lastIntervalRequestTime;
    /**
     * Only a throttle for requestRibbonSwitch. No in-flight flag exists for that request.
     */
    private long lastRibbonRequestTime;

    static {
        appIdRange = Arrays.asList(666, 518, 507, 566, 10001, 10002, 10003, 20000, 21000, 22000);
        preCacheWebMap = new ConcurrentHashMap();
        preCacheUrlAppendMap = new ConcurrentHashMap();
    }

    public static int getAppId() {
        return mgzAppId;
    }

    /**
     * Adds the per-source suffix from preCacheUrlAppendMap, joining with & when the URL already
     * has a query and with ? otherwise. Example: /feed?x=1 with suffix k=v becomes /feed?x=1&k=v,
     * while /feed becomes /feed?k=v. An empty URL, an empty source name, or no suffix for that
     * source returns feedUrl unchanged.
     */
    public static String appendPreCacheUrl(String feedUrl, String sourceName) {
        if (TextUtils.isEmpty(feedUrl) || TextUtils.isEmpty(sourceName)) {
            DebugLog.debug("OnlineSyncUtil", "getPreCacheUrlAppend originalUrl||source isEmpty");
            return feedUrl;
        }
        // An empty map means nothing has been loaded in this process yet, so the stored JSON is
        // read. If the stored value is empty too, the load repeats on every call.
        if (preCacheUrlAppendMap.isEmpty()) {
            loadPreCacheAppend();
        }
        String urlAppend = (String) preCacheUrlAppendMap.get(sourceName);
        if (TextUtils.isEmpty(urlAppend)) {
            return feedUrl;
        }
        StringBuilder newUrl = new StringBuilder();
        if (feedUrl.contains("?")) {
            newUrl.append(feedUrl);
            newUrl.append("&");
            newUrl.append(urlAppend);
        } else {
            newUrl.append(feedUrl);
            newUrl.append("?");
            newUrl.append(urlAppend);
        }
        return newUrl.toString();
    }

    /**
     * Reads the JSON object that saveSourceConfigs or savePreCacheConfig stored under
     * source_pre_cache_append and merges it into the static map. A parse failure is printed and
     * leaves the map as it was.
     */
    private static void loadPreCacheAppend() {
        String appendString = LockScreenSettings.getDataBox().getString("source_pre_cache_append");
        DebugLog.debug("OnlineSyncUtil", "getPreCacheAppend mapString: " + appendString);
        if (!TextUtils.isEmpty(appendString)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                Map<String, String> fromJson = gson.fromJson(appendString, type);
                preCacheUrlAppendMap.putAll(fromJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills only the pre-cache settings, and only while no web switch map has been stored. Once
     * source_pre_cache_web holds a value, this method does nothing and saveSourceConfigs does the
     * later updates. Its caller is onSuccessNoChange, which does not run saveSourceConfigs.
     */
    private void savePreCacheConfig() {
        String webString = LockScreenSettings.getDataBox().getString("source_pre_cache_web");
        if (TextUtils.isEmpty(webString)) {
            Map<String, Integer> webSwitchMap = new HashMap<>();
            Map<String, String> urlAppendMap = new HashMap<>();
            Map<SourceKey, MappingConfigBean> sourceMap = getMappingCenter().getMappingConfigMap();
            for (Map.Entry<SourceKey, MappingConfigBean> entry : sourceMap.entrySet()) {
                try {
                    String sourceName = entry.getKey().getSource();
                    String jsonMapping = getMappingCenter().getMappingRules(sourceName);
                    if (!TextUtils.isEmpty(jsonMapping)) {
                        JSONObject allObject = new JSONObject(jsonMapping);
                        // Missing keys default to 0 for the switch and to an empty string for the
                        // suffix, the same defaults saveSourceConfigs uses.
                        webSwitchMap.put(sourceName, allObject.optInt("pre_cache_web", 0));
                        urlAppendMap.put(sourceName, allObject.optString("pre_cache_url_append"));
                    }
                } catch (Exception e) {
                    Log.e("checkWpsConfig", "parseMappingRules Exception: " + e);
                }
            }
            // Each map is written only if at least one source had rules, so a config without rules
            // leaves earlier stored values in place.
            if (!webSwitchMap.isEmpty()) {
                preCacheWebMap.putAll(webSwitchMap);
                String jsonPreCacheStr = JSON.toJSONString(webSwitchMap);
                DebugLog.debug("OnlineSyncUtil", "jsonPreCacheStr: " + jsonPreCacheStr);
                LockScreenSettings.getDataBox().putString("source_pre_cache_web", jsonPreCacheStr);
                updateWebFacadeSupport(webSwitchMap);
            }
            if (!urlAppendMap.isEmpty()) {
                preCacheUrlAppendMap.putAll(urlAppendMap);
                String jsonPreCacheAppend = JSON.toJSONString(urlAppendMap);
                DebugLog.debug("OnlineSyncUtil", "jsonPreCacheAppend: " + jsonPreCacheAppend);
                LockScreenSettings.getDataBox().putString("source_pre_cache_append", jsonPreCacheAppend);
            }
        }
    }

    /**
     * Mirror of loadPreCacheAppend for the web switch map. It reads source_pre_cache_web and
     * merges integers into preCacheWebMap; any parse failure is printed and leaves the map as it
     * was.
     */
    private static void loadPreCacheWebSwitch() {
        String webString = LockScreenSettings.getDataBox().getString("source_pre_cache_web");
        DebugLog.debug("OnlineSyncUtil", "getPreCacheWebSwitch mapString: " + webString);
        if (!TextUtils.isEmpty(webString)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Integer>>() {
                }.getType();
                Map<String, Integer> fromJson = gson.fromJson(webString, type);
                preCacheWebMap.putAll(fromJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replays the last plugin config held by MappingCenter when init runs, so the widget manager
     * gets its cache keys and show interval and the download workers are queued. An empty cache
     * returns without touching the widget manager. onPluginConfigChanged applies later configs in
     * the same way.
     */
    private void initWidgetFromCache(Context context) {
        String cache = getMappingCenter().getPluginConfig();
        DebugLog.debug("OnlineSyncUtil", "initWidgetFromCache: " + cache);
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        WidgetConfig config = WidgetBeanParser.INSTANCE.parseWidgetConfig(cache);
        LeftSlideWidgetManager ws = LeftSlideWidgetManager.INSTANCE;
        ws.updateCacheKeys(config.getLockscreenPlugins(), config.getLeftSlidePlugins());
        ws.setDynamicShowInterval(config.getLockscreenDynamicShowInterval());
        WidgetDownloadWorker.enqueueLockscreen(context, config.getLockscreenPlugins());
        WidgetDownloadWorker.enqueueLeftSlid(context, config.getLeftSlidePlugins());
    }

    /**
     * Creates the shared instance lazily under the class lock. The constructor is public, so other
     * instances can exist, and each has its own flags and its own dump listener.
     */
    public static OnlineSyncUtil getInstance() {
        OnlineSyncUtil onlineSyncUtil;
        synchronized (OnlineSyncUtil.class) {
            if (instance == null) {
                instance = new OnlineSyncUtil();
            }
            onlineSyncUtil = instance;
        }
        return onlineSyncUtil;
    }

    public OnlineSyncUtil() {
        this.loadingBean = false;
        this.requestingConfig = false;
        this.requestingInterval = false;
        this.downloadingWps = new ConcurrentHashMap<>();
        // Registers a listener for the pull_magazine_wps dump channel. The callback only logs and
        // starts no request.
        Dumper.registerListener("pull_magazine_wps", new Dumper.EventCallback() {
            @Override
            public void onEvent(String channel) {
                Dumper.DumperLog.logDebug("OnlineSyncUtil", "onDump:" + channel);
                Dumper.DumperLog.logDebug("OnlineSyncUtil", "pull magazine wps");
            }
        });
    }

    /**
     * Returns true to skip a config request, unless the caller passes the scheduler's launch tag
     * or the last recorded update is older than config_interval, which is two hours when unset.
     * Example: not a launch, last update 30 minutes ago, interval 7,200,000 ms, so timeout is
     * false and the request is intercepted. A stored time of 0, which requestConfig writes after a
     * focus config change, makes the difference the whole current time, so it times out.
     */
    private boolean interceptConfigRequest(String checkWay) {
        boolean launch = TextUtils.equals(checkWay, "taskScheduleSdkInitTag");
        long interval = LockScreenSettings.getDataBox().getLong("config_interval", 7200000L);
        long lastRequestTime = LockScreenSettings.getDataBox().getLong("mgz_online_update_last_time", 0L);
        // Math.abs measures a last time that lies in the future, for example after the clock was
        // set back, by its distance, so it can still time out.
        boolean timeout = Math.abs(System.currentTimeMillis() - lastRequestTime) > interval;
        boolean intercept = !launch && !timeout;
        DebugLog.debug("OnlineSyncUtil", "interceptConfigRequest intercept:" + intercept + " isAppStart:" + launch + " isLastTimeout:" + timeout);
        return intercept;
    }

    /**
     * Purges finished entries first. A source then counts as downloading only if its tag is
     * unexpired and was created for the same source, locale country and language. After a locale
     * change the tokens differ, so the source counts as idle and a new download may start.
     */
    private boolean isDownloading(String sourceName) {
        // Removing entries inside forEach is allowed on ConcurrentHashMap, whose traversal
        // tolerates concurrent modification.
        this.downloadingWps.forEach((s, tag) -> removeFinishedDownload(s, tag));
        String curToken = RequestTag.createToken(sourceName, DeviceUtil.getLocaleCountry(), DeviceUtil.getLocaleLanguage());
        RequestTag requestTag = this.downloadingWps.get(sourceName);
        boolean downloading = requestTag != null && !requestTag.isExpired() && TextUtils.equals(curToken, requestTag.getToken());
        DebugLog.debug("OnlineSyncUtil", "isDownloading:" + downloading + " " + curToken);
        return downloading;
    }

    /**
     * True for ids 500 through 598. For example, 518 passes, while 599 and 666 do not.
     */
    public static boolean isAppIdInServerRange() {
        return mgzAppId >= 500 && mgzAppId < 599;
    }

    /**
     * True only when the stored switch for the source equals 1. Unknown sources and empty names
     * give false.
     */
    public static boolean isNeedPreCacheWeb(String sourceName) {
        if (TextUtils.isEmpty(sourceName)) {
            DebugLog.debug("OnlineSyncUtil", "isNeedPreCacheWeb source isEmpty");
            return false;
        }
        if (preCacheWebMap.isEmpty()) {
            loadPreCacheWebSwitch();
        }
        Integer status = (Integer) preCacheWebMap.get(sourceName);
        return status != null && status.intValue() == 1;
    }

    /**
     * Applies a plugin config pushed by MappingCenter. An empty config clears both cache key
     * lists, sets the dynamic show interval to 0 and queues both workers with empty lists.
     * Otherwise the parsed config is applied exactly as in initWidgetFromCache.
     */
    private static void onPluginConfigChanged(String pluginConfig, String key) {
        DebugLog.debug("OnlineSyncUtil", "checkWpsConfig pluginConfig onChanged:" + pluginConfig + " scene:" + key);
        if (TextUtils.isEmpty(pluginConfig)) {
            LeftSlideWidgetManager ws = LeftSlideWidgetManager.INSTANCE;
            ws.updateCacheKeys(Collections.emptyList(), Collections.emptyList());
            ws.setDynamicShowInterval(0);
            WidgetDownloadWorker.enqueueLockscreen(AppUtils.getAppContext(), Collections.emptyList());
            WidgetDownloadWorker.enqueueLeftSlid(AppUtils.getAppContext(), Collections.emptyList());
            return;
        }
        WidgetConfig config = WidgetBeanParser.INSTANCE.parseWidgetConfig(pluginConfig);
        LeftSlideWidgetManager ws2 = LeftSlideWidgetManager.INSTANCE;
        ws2.updateCacheKeys(config.getLockscreenPlugins(), config.getLeftSlidePlugins());
        ws2.setDynamicShowInterval(config.getLockscreenDynamicShowInterval());
        WidgetDownloadWorker.enqueueLockscreen(AppUtils.getAppContext(), config.getLockscreenPlugins());
        WidgetDownloadWorker.enqueueLeftSlid(AppUtils.getAppContext(), config.getLeftSlidePlugins());
    }

    // Passes only the first element seen for each key.
    static <T> Predicate<T> distinctByKey(final Function<? super T, ?> keyExtractor) {
        // Each predicate returned gets its own concurrent map, so separate calls share no state,
        // and putIfAbsent stays atomic if the stream runs in parallel.
        final Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return o -> markFirstSeen(map, keyExtractor, o);
    }

    /**
     * putIfAbsent returns null only for a key not yet present, so the first element per key yields
     * true and later ones false. Example: keys a, b, a give true, true, false.
     */
    private static boolean markFirstSeen(Map map, Function function, Object o) {
        return map.putIfAbsent(function.apply(o), Boolean.TRUE) == null;
    }

    /**
     * Stores the context used by later downloads, hands the MappingCenter to RequestRuleWork and
     * replays the cached widget config. It must come before requestBean so that handleResponse and
     * downloadWallpapers have a context.
     */
    public void init(Context context) {
        this.context = context;
        RequestRuleWork.sMappingCenter = getMappingCenter();
        initWidgetFromCache(context);
    }

    /**
     * Dedupes the list by magazine_id, keeping the first occurrence, then changes each kept
     * wallpaper in place. It sets type to 1, sets needDownload when no image file exists for its
     * md5 under this source, and sets wallpaperPath to that file path. needDownload is only ever
     * set here, never cleared. Example: ids a, b, a, with only b's file on disk, return a and b,
     * and a is marked for download.
     */
    public List<OnlineWp> markSelfNeedUpdatedWallpapers(List<OnlineWp> wallpapers, String sourceName) {
        DebugLog.debug("OnlineSyncUtil", "markSelfNeedUpdatedWallpapers() start: " + wallpapers.size() + "----requestSource:" + sourceName);
        List<OnlineWp> resultList = new ArrayList<>();
        wallpapers.stream().filter(distinctByKey((Function<OnlineWp, String>) OnlineWp::getMagazine_id)).forEach(resultList::add);
        for (OnlineWp wp : resultList) {
            wp.type = 1;
            if (!isWallpaperDownloaded(wp, sourceName)) {
                wp.needDownload = true;
            }
            wp.wallpaperPath = OnlineWpsPath.getOnlineImgFilePath(wp.img_md5, sourceName);
        }
        DebugLog.debug("OnlineSyncUtil", "markSelfNeedUpdatedWallpapers end: " + resultList.size() + "----requestSource:" + sourceName);
        return resultList;
    }

    /**
     * Fetches the wallpaper list for every configured source through MappingCenter, and the
     * callback below handles the response asynchronously. It returns early while a previous
     * request is in flight, unless that request started more than five minutes ago, and also when
     * every source already has a live download.
     */
    public void requestBean(final String tag) {
        // 300,000 ms is five minutes. After that the flag is dropped, so a callback that never
        // arrives cannot block requestBean for good.
        if (System.currentTimeMillis() - this.lastBeanRequestTime > 300000) {
            this.loadingBean = false;
        }
        DebugLog.debug("OnlineSyncUtil", "requestBean isLoadingBean:" + this.loadingBean);
        if (this.loadingBean) {
            return;
        }
        DebugLog.debug("OnlineSyncUtil", "requestBean isMgzSceneOpened:" + LockScreenSettings.isAppOpened() + " isLoadingBean:" + this.loadingBean);
        Map<SourceKey, MappingConfigBean> sourceMap = getMappingCenter().getMappingConfigMap();
        Set<SourceKey> configKeys = sourceMap.keySet();
        // With no sources configured, the before-request event is still reported once, tagged
        // nosource.
        if (configKeys.isEmpty()) {
            AthenaUtil.trackDataLine(2490, "request_addrlist_before", "source", "nosource");
        } else {
            configKeys.forEach(key -> reportAddrListBefore(key));
        }
        // Intercept only when every configured source is already downloading.
        boolean intercept = false;
        Iterator<SourceKey> it = configKeys.iterator();
        while (it.hasNext()) {
            SourceKey key = it.next();
            String source = key.getSource();
            // An empty source name also counts as not downloading, and it lets the request go
            // through.
            if (TextUtils.isEmpty(source) || !isDownloading(source)) {
                intercept = false;
                break;
            }
            intercept = true;
        }
        if (intercept) {
            Log.d("OnlineSyncUtil", "requestBean intercept for downloading");
            return;
        }
        // The flag and timestamp are set before the request goes out so that later callers see it
        // in flight. Every callback method below clears the flag again.
        this.loadingBean = true;
        this.lastBeanRequestTime = System.currentTimeMillis();
        Log.d("OnlineSyncUtil", "requestBean:" + tag);
        MappingCenter.MappingCallback mappingCallback = new MappingCenter.MappingCallback() {
            // Runs on the IO executor. It turns the response into wallpapers, keeps those that
            // pass the domain white list, and then either stores them directly, downloads missing
            // images, or clears the store for the source. If the wrapper fails, the list stays
            // null and sourceType stays -1, which leads to the no-data branch without clearing the
            // store.
            private void handleResponse(final SysConfigBean sysConfigBean, final ResponseBean responseBean) {
                int sourceType = -1;
                List<OnlineWp> onlineWpList = null;
                try {
                    ResponseBeanWrapper wrapper = new ResponseBeanWrapper(sysConfigBean, responseBean);
                    sourceType = wrapper.getSourceType();
                    onlineWpList = wrapper.getOnlineWpList();
                } catch (Throwable e) {
                    DebugLog.debug("OnlineSyncUtil", "request onSuccess" + e);
                }
                List<OnlineWp> resultList = UrlFilter.filterWhiteList(OnlineSyncUtil.this.context, onlineWpList);
                if (resultList != null && !resultList.isEmpty()) {
                    if (DebugLog.isLoggingEnabled()) {
                        DebugLog.debug("OnlineSyncUtil", "DATA# fetched wp list source:" + responseBean.getRequestSource() + " size:" + resultList.size() + " " + OnlineWp.printIds(resultList));
                    }
                    FirebaseUtil.trackDataLine("response_addrlist_yes_" + responseBean.getRequestSource(), null);
                    AthenaUtil.trackDataLine(2490, "response_addrlist", "source", responseBean.getRequestSource(), "result", "1");
                    List<OnlineWp> updatableWps = OnlineSyncUtil.this.markSelfNeedUpdatedWallpapers(resultList, responseBean.getRequestSource());
                    if (updatableWps != null && !updatableWps.isEmpty()) {
                        boolean downloadNeeded = false;
                        int needDownloadSize = 0;
                        // Sums img_size only over wallpapers that lack a local file. The sum is
                        // then used as the free-space requirement.
                        for (OnlineWp wp : updatableWps) {
                            if (wp.needDownload) {
                                needDownloadSize = (int) (needDownloadSize + wp.img_size);
                                DebugLog.debug("OnlineSyncUtil", "updatableWps. need download:" + wp.toString());
                                downloadNeeded = true;
                            }
                        }
                        // Nothing needs downloading, so the list goes straight into CreativeStore
                        // for this source, and every wallpaper already carries its local path.
                        if (!downloadNeeded && needDownloadSize == 0) {
                            DebugLog.debug("OnlineSyncUtil", "updatableWps. There is no need download wps.");
                            CreativeStore.getInstance().addWallpapers(updatableWps, responseBean.getRequestSource());
                            return;
                        }
                        // When downloads are needed but their sizes add up to 0, 209,715,200 bytes
                        // (200 MiB) are required instead. Without enough space, nothing is
                        // downloaded or stored for this response.
                        boolean storage = StorageUtil.hasEnoughSpace(needDownloadSize == 0 ? 209715200L : needDownloadSize);
                        if (storage) {
                            // With network enhancement on, downloads go to the DownloadWork queue
                            // first. If the queue refuses the job, downloadWallpapers runs
                            // directly instead.
                            if (OnlineConfigManager.isNetworkEnhanceEnabled()) {
                                boolean enqueued = DownloadWork.enqueueDownload(AppUtils.getAppContext(), updatableWps, responseBean.getRequestSource());
                                if (!enqueued) {
                                    OnlineSyncUtil.this.downloadWallpapers(updatableWps, responseBean.getRequestSource());
                                }
                            } else {
                                OnlineSyncUtil.this.downloadWallpapers(updatableWps, responseBean.getRequestSource());
                            }
                        }
                        MappingLog.d("TestModel end!! resultList size: " + resultList.size() + " ,RequestSource: " + responseBean.getRequestSource());
                        return;
                    }
                    CreativeStore.getInstance().addWallpapers(new ArrayList<>(), responseBean.getRequestSource());
                    Log.e("OnlineSyncUtil", "updatableWps. response success but no wps.");
                    return;
                }
                FirebaseUtil.trackDataLine("response_addrlist_no_" + responseBean.getRequestSource(), null);
                AthenaUtil.trackDataLine(2490, "response_addrlist", "source", responseBean.getRequestSource(), "result", "2");
                // On empty data, only a response whose sourceType is 1 clears this source's
                // wallpapers in the store; other types keep what is already stored.
                if (sourceType == 1) {
                    CreativeStore.getInstance().addWallpapers(Collections.emptyList(), responseBean.getRequestSource());
                }
            }

            // Reason -999 is counted as a list request, and -998 or -997 as a token request. Any
            // other reason is only logged.
            @Override
            public void onPreRequest(String url, int reason, String bizName) {
                DebugLog.debug("OnlineSyncUtil", "onPreRequest:" + url);
                DebugLog.debug("OnlineSyncUtil", "DATA# going to fetch wp list source:" + bizName);
                switch (reason) {
                    case -999:
                        FirebaseUtil.trackDataLine("request_addrlist_" + bizName, null);
                        AthenaUtil.trackDataLine(2490, "request_addrlist", "source", bizName);
                        return;
                    case -998:
                    case -997:
                        FirebaseUtil.trackDataLine("request_token_" + bizName, null);
                        AthenaUtil.trackDataLine(2490, "request_token", "source", bizName);
                        return;
                    default:
                        return;
                }
            }

            // Clears the in-flight flag and counts the update on the calling thread, then moves
            // parsing and downloading onto WallpaperExecutors.IO.
            @Override
            public void onSuccess(final SysConfigBean sysConfigBean, MappingConfigBean mappingConfigBean, final ResponseBean responseBean, String url, Map customMap) {
                OnlineSyncUtil.this.loadingBean = false;
                DebugLog.debug("OnlineSyncUtil", "get pics onSuccess sysConfig:" + sysConfigBean + " response:" + responseBean);
                OnlineSyncUtil.this.countWallpaperUpdate(tag);
                Runnable runnable = () -> handleResponse(sysConfigBean, responseBean);
                WallpaperExecutors.IO.execute(runnable);
            }

            // Maps failure types to analytics: blocked before the request, no data after it, or a
            // network error split on sysErrorCode.
            @Override
            public void onFail(String sysErrorCode, String bizSource, int errorCode, String errorMessage, String bean, Map customMap) {
                OnlineSyncUtil.this.loadingBean = false;
                DebugLog.debug("OnlineSyncUtil", "get pics onFail:" + bizSource + " " + errorCode + " code:" + sysErrorCode + " msg:" + errorMessage);
                switch (errorCode) {
                    case MappingCenter.FailType.FAIL_TYPE_CONDITION_BEFORE_REQUEST_RETURN:
                        AthenaUtil.trackDataLine(2490, "request_addrlist_block", "source", bizSource, "reason", "2");
                        return;
                    case MappingCenter.FailType.FAIL_TYPE_CONDITION_AFTER_REQUEST_RETURN:
                        FirebaseUtil.trackDataLine("response_addrlist_no_" + bizSource, null);
                        AthenaUtil.trackDataLine(2490, "response_addrlist", "source", bizSource, "result", "2");
                        return;
                    case MappingCenter.FailType.FAIL_TYPE_NETWORK_ERROR:
                        // A system code of "0" is reported as the request itself failing. Any
                        // other code is reported as a response with an invalid code.
                        if (TextUtils.equals(sysErrorCode, String.valueOf(0))) {
                            FirebaseUtil.trackDataLine("request_addrlist_fail_" + bizSource, null);
                            AthenaUtil.trackDataLine(2490, "request_addrlist_fail", "source", bizSource);
                            return;
                        }
                        FirebaseUtil.trackDataLine("response_addrlist_invalidcode_" + bizSource, null);
                        AthenaUtil.trackDataLine(2490, "response_addrlist", "source", bizSource, "result", "3");
                        return;
                    default:
                        return;
                }
            }

            // Reported as a successful signed token response. Both attached-request callbacks also
            // clear the in-flight flag.
            @Override
            public void onAttachedRequestSuccess(int code, SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean response, String url, Map customMap) {
                OnlineSyncUtil.this.loadingBean = false;
                DebugLog.debug("OnlineSyncUtil", "get pics onAttachedRequestSuccess sysConfig:" + sysConfig);
                FirebaseUtil.trackDataLine("response_token_sign_suc_" + response.getRequestSource(), null);
                AthenaUtil.trackDataLine(2490, "response_token_sign_suc", "source", response.getRequestSource(), "result", "1");
            }

            @Override
            public void onAttachedRequestFail(int sysErrorCode, SysConfigBean sysConfig, MappingConfigBean mappingConfig, ResponseBean response, String url, Map customMap) {
                OnlineSyncUtil.this.loadingBean = false;
                DebugLog.debug("OnlineSyncUtil", "get pics onAttachedRequestFail sysConfig:" + sysConfig);
            }
        };
        // The two tags tested below ask MappingCenter for an immediate request. Every other tag,
        // including an empty or null one, goes through request.
        Map customParams = CustomMapUtil.getRequestParams();
        if (!TextUtils.isEmpty(tag) && (tag.equals("MgzWallpaperActivitySLIDE") || tag.equals(TaskScheduler.RequestTag.TAG_REQUEST_BEAN_NOW.name()))) {
            getMappingCenter().requestNow(tag, mappingCallback, customParams);
        } else {
            getMappingCenter().request(tag, mappingCallback, customParams);
        }
    }

    private static void reportAddrListBefore(SourceKey sourceKey) {
        AthenaUtil.trackDataLine(2490, "request_addrlist_before", "source", sourceKey.getSource());
    }

    /**
     * Builds the multi-line debug dump for saveSourceConfigs, with each label padded to 14
     * characters and followed by its map. Labels are matched by position, so the caller must pass
     * the source type map as typeMap and the override map as overrideMap.
     */
    private static String formatFetchedConfig(Map<String, Integer> intervalMap, Map<String, Integer> swipeIntervalMap, Map<String, Integer> typeMap, Map<String, Integer> totalPvMap, Map<String, Integer> overrideMap, Map<String, Integer> preCacheWebMap, Map<String, String> preCacheUrlAppendMap, Map<String, String> reportMap) {
        return DebugLog.format("fetched_config\n    %-14s = %s\n    %-14s = %s\n    %-14s = %s\n    %-14s = %s\n    %-14s = %s\n    %-14s = %s\n    %-14s = %s\n    %-14s = %s", "interval", intervalMap, "intervalSwipe", swipeIntervalMap, "type", typeMap, "totalMaxPv", totalPvMap, "override", overrideMap, "preCache", preCacheWebMap, "preCacheAppend", preCacheUrlAppendMap, "report", reportMap);
    }

    /**
     * Fetches refresh interval, domain lists, delete ids and version from the interval endpoint.
     * The in-flight flag is reset when it is over five minutes old or when the call is manual. The
     * network call only goes out when the last successful response is over an hour old (3,600,000
     * ms) or the call is manual.
     */
    public void requestInterval(boolean manual) {
        if (System.currentTimeMillis() - this.lastIntervalRequestTime > 300000 || manual) {
            this.requestingInterval = false;
        }
        if (this.requestingInterval) {
            return;
        }
        this.requestingInterval = true;
        this.lastIntervalRequestTime = System.currentTimeMillis();
        long lastRequestTime = LockScreenSettings.getDataBox().getLong("mgz_config_request_time", 0L);
        if (System.currentTimeMillis() - lastRequestTime > 3600000 || manual) {
            final String url = ApiUrls.getIntervalUrl();
            GetRequest request = (GetRequest) OkGo.get(url).setTag(url);
            request.enqueue(new HttpCallback<String>() {
                @Override
                public void onAfter(String str, Exception e) {
                    super.onAfter(str, e);
                    OnlineSyncUtil.this.requestingInterval = false;
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    DebugLog.debug("OnlineSyncUtil", "requestInterval() error: " + e.getMessage());
                    OnlineSyncUtil.this.onIntervalRequestFailed();
                }

                @Override
                public void onSuccess(String str, Call call, Response response) {
                    DebugLog.debug("OnlineSyncUtil", "requestInterval() str : " + str);
                    // The request time is stored before parsing, so even an unusable body restarts
                    // the one-hour wait.
                    LockScreenSettings.getDataBox().putLong("mgz_config_request_time", System.currentTimeMillis());
                    IntervalBean intervalBean;
                    try {
                        intervalBean = JSON.parseObject(str, IntervalBean.class);
                    } catch (Exception e) {
                        DebugLog.error("OnlineSyncUtil", "OnlineSyncUtil requestInterval() error : " + e.getMessage());
                        intervalBean = null;
                    }
                    // Only status 200 with a data block counts. Anything else, including a body
                    // that fails to parse, goes to onIntervalRequestFailed.
                    if (intervalBean != null && intervalBean.getData() != null && intervalBean.getStatus() != null && intervalBean.getStatus().intValue() == 200) {
                        LockScreenSettings.getDataBox().putBoolean("key_need_check_update", TextUtils.equals(intervalBean.getData().getUpgradeSwitch(), "1"));
                        Integer interval = intervalBean.getData().getInterval();
                        Integer guideInterval = intervalBean.getData().getGuideInterval();
                        long storedGuideInterval = LockScreenSettings.getDataBox().getLong("guide_interval", -1L);
                        long storedConfigInterval = LockScreenSettings.getDataBox().getLong("config_interval", -1L);
                        if (interval != null) {
                            // Server intervals are in hours, so 2 becomes 7,200,000 ms, the same
                            // value interceptConfigRequest uses as its default. The value is
                            // written only when it differs from the stored one.
                            long configIntervalMs = interval.intValue() * 3600000;
                            if (storedConfigInterval != configIntervalMs) {
                                LockScreenSettings.getDataBox().putLong("config_interval", configIntervalMs);
                            }
                        }
                        if (guideInterval != null) {
                            long guideIntervalMs = guideInterval.intValue() * 3600000;
                            if (storedGuideInterval != guideIntervalMs) {
                                LockScreenSettings.getDataBox().putLong("guide_interval", guideIntervalMs);
                            }
                        }
                        // A good response turns off the temporary display block, which
                        // resetTempBlock turns back on after three hours without one.
                        OnlineSyncUtil.this.clearTempBlock();
                        SharedPreferencesUtil.putObjectList(OnlineSyncUtil.this.context, "key_check_white_list", intervalBean.getData().getDomainWhiteList());
                        SharedPreferencesUtil.putObjectList(OnlineSyncUtil.this.context, "key_check_black_list", intervalBean.getData().getDomainBlackList());
                        List<IntervalBean.DataDTO.DeleteIdListDTO> removeList = intervalBean.getData().getDeleteIdList();
                        if (removeList != null) {
                            OnlineSyncUtil.this.saveRemoveIds(removeList);
                        }
                        // CreativeStore is reset only after the white list, black list and delete
                        // ids are stored.
                        CreativeStore.getInstance().reset();
                        LockScreenSettings.getDataBox().putInt("MGZ_CONFIG_VERSION", NumberUtil.toInt(intervalBean.getData().getVersion()));
                    } else {
                        OnlineSyncUtil.this.onIntervalRequestFailed();
                    }
                }
            });
        }
    }

    /**
     * Posts device and source details as a JSON body and stores two feature switches from the
     * reply. Calls within five minutes of the last one are dropped unless manual. The timestamp is
     * set before sending, so a failed request also starts the five-minute wait.
     */
    public void requestRibbonSwitch(final boolean manual, final String md5) {
        boolean isRequestTimeout = System.currentTimeMillis() - this.lastRibbonRequestTime > 300000;
        DebugLog.debug("OnlineSyncUtil", "requestRibbonSwitch() isRequestTimeout:" + isRequestTimeout + " ,mLastRequestRibbonSwitchTime:" + this.lastRibbonRequestTime + " ,now:" + System.currentTimeMillis());
        if (!isRequestTimeout && !manual) {
            return;
        }
        this.lastRibbonRequestTime = System.currentTimeMillis();
        final String url = ApiUrls.getScaleUrl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("gaid", Utils.getGAID());
        parms.put("lang", Utils.getLanguage());
        parms.put("brand", Build.BRAND);
        parms.put("model", Build.MODEL);
        // Country falls back to 000 when Utils reports none.
        parms.put("country", TextUtils.isEmpty(Utils.getCountryCode()) ? "000" : Utils.getCountryCode());
        parms.put("timeZone", DeviceUtil.getTimeZone());
        parms.put("currentTime", String.valueOf(System.currentTimeMillis()));
        parms.put("versionCode", String.valueOf(1513015));
        parms.put("versionName", "15.1.2.26111");
        parms.put("sourceNames", SourceUtil.getSourceNames());
        parms.put("channelId", "com.transsion.magazineservice.gp");
        String json = JSON.toJSONString(parms);
        MappingLog.d("requestRibbonSwitch parms: " + parms.toString());
        PostRequest request = (PostRequest) OkGo.post(url).setStringBody(json).setTag(url);
        request.enqueue(new HttpCallback<String>() {
            @Override
            public void onAfter(String str, Exception e) {
                super.onAfter(str, e);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                DebugLog.debug("OnlineSyncUtil", "requestRibbonSwitch() error: " + e.getMessage());
                LockScreenSettings.getDataBox().putString("lockscreen_ribbon_switch_md5", "");
            }

            @Override
            public void onSuccess(String str, Call call, Response response) {
                // Any exception, such as a missing status or data block, is logged and leaves
                // every stored switch unchanged.
                try {
                    RibbonSwitchBean ribbonSwitchBean = JSON.parseObject(str, RibbonSwitchBean.class);
                    DebugLog.debug("OnlineSyncUtil", "requestRibbonSwitch() str : " + str);
                    if (ribbonSwitchBean.getStatus().intValue() == 200) {
                        int matched = ribbonSwitchBean.getData().getMatched();
                        int cctMatched = ribbonSwitchBean.getData().getCctMatched();
                        DebugLog.debug("OnlineSyncUtil", "requestRibbonSwitch matched : " + matched + " cctMatched : " + cctMatched);
                        // Only automatic calls store the md5 passed in; manual calls leave the
                        // stored md5 as it was.
                        if (!manual) {
                            LockScreenSettings.getDataBox().putString("lockscreen_ribbon_switch_md5", md5);
                        }
                        LockScreenSettings.getDataBox().putBoolean("lockscreen_ribbon_function_switch", matched == 1);
                        LockScreenSettings.getDataBox().putBoolean("function_switch_enable_twa_land_page", cctMatched == 1);
                        // The carousel flag defaults to true outside callback mode. A match
                        // outside callback mode with the carousel flag true marks the first ribbon
                        // content as shown.
                        boolean iscallback = CarouselChecker.getInstance().isCallbackMode(AppUtils.getAppContext());
                        boolean carouselClose = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getBoolean("mgz_lockscreen_carousel_enabled", !iscallback);
                        if (matched == 1 && !iscallback && carouselClose) {
                            SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(), true);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.debug("OnlineSyncUtil", "requestRibbonSwitch Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Requests per-source configuration from MappingCenter. The callbacks save settings, reset
     * CreativeStore, record the update time and queue a bean request. In order, the steps before
     * sending are: drop an in-flight flag older than five minutes, return if a request is still in
     * flight, force a timeout after a focus config change, return if interceptConfigRequest says
     * so, then report switch states.
     */
    public void requestConfig(String checkWay) {
        DebugLog.debug("OnlineSyncUtil", "checkWpsConfig:" + checkWay);
        boolean lastRequestingTimeout = System.currentTimeMillis() - this.lastConfigRequestTime > 300000;
        DebugLog.debug("OnlineSyncUtil", "checkWpsConfig lastRequestingTimeout:" + lastRequestingTimeout);
        if (lastRequestingTimeout) {
            this.requestingConfig = false;
        }
        DebugLog.debug("OnlineSyncUtil", "checkWpsConfig isRequestingConfig:" + this.requestingConfig);
        if (this.requestingConfig) {
            return;
        }
        boolean clear = FocusConfigMgr.isFocusConfigChanged();
        if (clear) {
            // Zeroing the last update time makes interceptConfigRequest see a timeout, so a focus
            // config change lets the request through. recordUpdateTime clears the changed flag
            // later.
            LockScreenSettings.getDataBox().putLong("mgz_online_update_last_time", 0L);
        }
        boolean intercept = interceptConfigRequest(checkWay);
        if (intercept) {
            return;
        }
        Pair switchOpenStatus = CarouselChecker.getInstance().getSwitches();
        final boolean mserviceOpen = (Boolean) switchOpenStatus.getFirst();
        final boolean lserviceOpen = (Boolean) switchOpenStatus.getSecond();
        String statusKey = mserviceOpen ? "request_config_mservice_open" : "request_config_mservice_close";
        FirebaseUtil.logEvent(statusKey, null);
        if (CarouselChecker.getInstance().isSupported()) {
            String ls = lserviceOpen ? "request_config_lservice_open" : "request_config_lservice_close";
            FirebaseUtil.logEvent(ls, null);
        } else {
            FirebaseUtil.logEvent("request_config_lservice_close", null);
            FirebaseUtil.logEvent("request_config_lservice_without", null);
        }
        reportTappableTitleStatus();
        AthenaUtil.trackDataLine(2490, "request_config_before", "lservice_status", CarouselChecker.getInstance().isSupported() ? "yes" : "no", "mservice", mserviceOpen ? "open" : "close", "lservice", (CarouselChecker.getInstance().isSupported() && lserviceOpen) ? "open" : "close", "tappable_title", SwitchUtil.getRibbonState(AppUtils.getAppContext()), "ribbon_switch", SwitchUtil.getRibbonStatus(AppUtils.getAppContext()));
        // Set only after every early return above, so an intercepted call never leaves the flag
        // set.
        this.requestingConfig = true;
        this.lastConfigRequestTime = System.currentTimeMillis();
        OnlineConfigManager.getInstance().mayReloadOnlineConfig();
        FirebaseUtil.reset();
        AthenaUtil.trackButtonState();
        // The target nation code is 1 when OobeUtil.isMagazineSupported is true and 2 otherwise.
        // The final lambda sends plugin config changes, with their scene, to
        // onPluginConfigChanged.
        String targetNationCode = OobeUtil.isMagazineSupported() ? "1" : "2";
        getMappingCenter().requestConfig(checkWay, "com.transsion.magazineservice.gp", targetNationCode, new MappingCenter.ConfigCallback() {
            private static void resetRequestTime(SourceKey k) {
                FocusConfigMgr.resetRequestTime("online", k.getSource());
            }

            // Same as onSuccess, except that CreativeStore's cache is not saved after the reset.
            @Override
            public void onSuccessFirst(String appKey) {
                DebugLog.debug("OnlineSyncUtil", "checkWpsConfig onSuccessFirst:" + appKey);
                OnlineSyncUtil.this.requestingConfig = false;
                OnlineSyncUtil.this.reportConfigSources(mserviceOpen, lserviceOpen);
                OnlineSyncUtil.this.saveSourceConfigs();
                CreativeStore.getInstance().reset();
                OnlineSyncUtil.this.recordUpdateTime();
                ChannelManager.getInstance().requestChannelsIfNeeded();
                TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN_NOW);
                CreativeTaskUtil.updateAll();
            }

            // With the config unchanged, per-source settings are not saved again; only missing
            // pre-cache keys are filled. After a focus config change, each source's request time
            // is reset before recordUpdateTime clears the flag. This order matters, because the
            // check would read false after that call.
            @Override
            public void onSuccessNoChange(String appKey) {
                DebugLog.debug("OnlineSyncUtil", "checkWpsConfig onSuccessNoChange:" + appKey);
                OnlineSyncUtil.this.requestingConfig = false;
                OnlineSyncUtil.this.reportConfigSources(mserviceOpen, lserviceOpen);
                OnlineSyncUtil.this.savePreCacheConfig();
                if (FocusConfigMgr.isFocusConfigChanged()) {
                    Map<SourceKey, MappingConfigBean> sourceMap = OnlineSyncUtil.getMappingCenter().getMappingConfigMap();
                    Set<SourceKey> configKeys = sourceMap.keySet();
                    configKeys.forEach(k -> resetRequestTime(k));
                }
                // A successful download writes 1513015 to mgz_first_download_suc_ver. Any other
                // stored value, including the default 0, queues an immediate bean request instead
                // of a normal one.
                long lastDownloadVersion = LockScreenSettings.getDataBox().getLong("mgz_first_download_suc_ver", 0L);
                if (1513015L != lastDownloadVersion) {
                    DebugLog.debug("OnlineSyncUtil", "checkWpsConfig onSuccessNoChange app version changed");
                    TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN_NOW);
                } else {
                    TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN);
                }
                OnlineSyncUtil.this.recordUpdateTime();
            }

            @Override
            public void onSuccess(String appKey) {
                DebugLog.debug("OnlineSyncUtil", "checkWpsConfig onSuccess:" + appKey);
                OnlineSyncUtil.this.requestingConfig = false;
                OnlineSyncUtil.this.reportConfigSources(mserviceOpen, lserviceOpen);
                OnlineSyncUtil.this.saveSourceConfigs();
                CreativeStore.getInstance().reset();
                CreativeStore.getInstance().saveCache();
                OnlineSyncUtil.this.recordUpdateTime();
                ChannelManager.getInstance().requestChannelsIfNeeded();
                TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN_NOW);
                CreativeTaskUtil.updateAll();
            }

            // The update time is not recorded, so interceptConfigRequest keeps comparing against
            // the previous success. A normal bean request is still queued.
            @Override
            public void onFail(int sysErrorCode, int errorCode, String type, String source, String message) {
                DebugLog.debug("OnlineSyncUtil", "checkWpsConfig onFail:" + sysErrorCode + " type:" + errorCode);
                OnlineSyncUtil.this.requestingConfig = false;
                OnlineSyncUtil.this.reportConfigFailure(sysErrorCode, errorCode, mserviceOpen, lserviceOpen, type);
                DebugLog.debug("OnlineSyncUtil", "config onFail：" + type);
                TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN);
            }

            @Override
            public void onPreRequest(String source) {
                DebugLog.debug("OnlineSyncUtil", "checkWpsConfig onPreRequest:" + source);
                DebugLog.debug("OnlineSyncUtil", "DATA# going to fetch config");
                FirebaseUtil.logEvent("request_config", null);
                AthenaUtil.trackDataLine(2490, "request_config");
            }

            // Resets and saves CreativeStore, removes the stored channel list and records the
            // update time. Later non-launch config requests are therefore intercepted until
            // config_interval passes.
            @Override
            public void onClearDatas() {
                DebugLog.debug("OnlineSyncUtil", "checkWpsConfig onClearData:");
                OnlineSyncUtil.this.requestingConfig = false;
                FirebaseUtil.trackDataLine("response_config_no", null);
                AthenaUtil.trackDataLine(2490, "response_config", "result", "2", "mservice", mserviceOpen ? "open" : "close", "lservice", (CarouselChecker.getInstance().isSupported() && lserviceOpen) ? "open" : "close");
                CreativeStore.getInstance().reset();
                CreativeStore.getInstance().saveCache();
                LockScreenSettings.getDataBox().removeValue("mgz_channel_list");
                OnlineSyncUtil.this.recordUpdateTime();
                CreativeTaskUtil.updateAll();
            }
        }, (pluginConfig, scene) -> onPluginConfigChanged(pluginConfig, scene));
    }

    /**
     * lservice is reported open only when the carousel is supported and its switch is on.
     */
    private static void reportResponseConfig(boolean mserviceOpen, boolean lserviceOpen, SourceKey k) {
        FirebaseUtil.trackDataLine("response_config_yes_" + k.getSource(), null);
        AthenaUtil.trackDataLine(2490, "response_config", "result", "1", "source", k.getSource(), "mservice", mserviceOpen ? "open" : "close", "lservice", (CarouselChecker.getInstance().isSupported() && lserviceOpen) ? "open" : "close");
    }

    /**
     * Also clears the focus-config changed flag, which ends the forced request set up in
     * requestConfig.
     */
    private void recordUpdateTime() {
        // interceptConfigRequest compares this stored time against config_interval. After this
        // call, non-launch config requests are intercepted until that interval passes.
        LockScreenSettings.getDataBox().putLong("mgz_online_update_last_time", System.currentTimeMillis());
        FocusConfigMgr.clearChangedFlag();
    }

    /**
     * Reads every source's mapping rules and writes one JSON map per setting into the data box.
     * Defaults for missing keys: interval 1, swipe interval equal to the interval, totalMaxPv
     * Integer.MAX_VALUE, override 0, type 0, pre-cache switch 0, suffix and report empty. A source
     * whose rules fail to parse is skipped, and the rest still go through.
     */
    private void saveSourceConfigs() {
        // LinkedHashMap keeps the stored interval JSON in source iteration order.
        Map<String, Integer> intervalMap = new LinkedHashMap<>();
        Map<String, Integer> intervalSwipeMap = new LinkedHashMap<>();
        Map<String, Integer> preCache = new HashMap<>();
        Map<String, String> preCacheAppend = new HashMap<>();
        Map<String, Integer> totalPvMap = new HashMap<>();
        Map<String, Integer> authorizeTypeMap = new HashMap<>();
        Map<String, Integer> sourceTypeMap = new HashMap<>();
        Map<String, String> reportMap = new HashMap<>();
        Map<SourceKey, MappingConfigBean> sourceMap = getMappingCenter().getMappingConfigMap();
        for (Map.Entry<SourceKey, MappingConfigBean> entry : sourceMap.entrySet()) {
            try {
                String sourceName = entry.getKey().getSource();
                String jsonMapping = getMappingCenter().getMappingRules(sourceName);
                if (!TextUtils.isEmpty(jsonMapping)) {
                    JSONObject allObject = new JSONObject(jsonMapping);
                    int interval = allObject.optInt("source_interval", 1);
                    intervalMap.put(sourceName, Integer.valueOf(interval));
                    // Example: rules with source_interval 3 and no swipe key give 3 in both maps.
                    intervalSwipeMap.put(sourceName, Integer.valueOf(allObject.optInt("source_interval_swipe", interval)));
                    totalPvMap.put(sourceName, Integer.valueOf(allObject.optInt("totalMaxPv", Integer.MAX_VALUE)));
                    authorizeTypeMap.put(sourceName, Integer.valueOf(allObject.optInt("sourceOverride", 0)));
                    sourceTypeMap.put(sourceName, Integer.valueOf(allObject.optInt("sourceType", 0)));
                    preCache.put(sourceName, Integer.valueOf(allObject.optInt("pre_cache_web", 0)));
                    preCacheAppend.put(sourceName, allObject.optString("pre_cache_url_append"));
                    reportMap.put(sourceName, allObject.optString("sourceReport"));
                }
            } catch (Exception e) {
                Log.e("checkWpsConfig", "parseMappingRules Exception: " + e);
            }
        }
        DebugLog.debugLazy("OnlineSyncUtil", () -> formatFetchedConfig(intervalMap, intervalSwipeMap, sourceTypeMap, totalPvMap, authorizeTypeMap, preCache, preCacheAppend, reportMap));
        // Each key is written only when some source produced a value. With no rules at all, the
        // settings stored earlier stay in place.
        if (!intervalMap.isEmpty()) {
            String jsonInterval = JSON.toJSONString(intervalMap);
            LockScreenSettings.getDataBox().putString("source_interval", jsonInterval);
        }
        if (!intervalSwipeMap.isEmpty()) {
            String jsonIntervalSwipe = JSON.toJSONString(intervalSwipeMap);
            LockScreenSettings.getDataBox().putString("source_interval_swipe", jsonIntervalSwipe);
        }
        if (!totalPvMap.isEmpty()) {
            String jsonTotalPv = JSON.toJSONString(totalPvMap);
            LockScreenSettings.getDataBox().putString("source_total_max_pv", jsonTotalPv);
        }
        if (!sourceTypeMap.isEmpty()) {
            String jsonSourceType = JSON.toJSONString(sourceTypeMap);
            LockScreenSettings.getDataBox().putString("source_type", jsonSourceType);
        }
        if (!authorizeTypeMap.isEmpty()) {
            String jsonAuthorizeType = JSON.toJSONString(authorizeTypeMap);
            LockScreenSettings.getDataBox().putString("source_override", jsonAuthorizeType);
        }
        if (!preCache.isEmpty()) {
            preCacheWebMap.putAll(preCache);
            String jsonPreCacheStr = JSON.toJSONString(preCache);
            LockScreenSettings.getDataBox().putString("source_pre_cache_web", jsonPreCacheStr);
            // The web facade flag is worked out from only the sources in this config, not from the
            // merged static map.
            updateWebFacadeSupport(preCache);
        }
        if (!preCacheAppend.isEmpty()) {
            preCacheUrlAppendMap.putAll(preCacheAppend);
            String jsonPreCacheAppend = JSON.toJSONString(preCacheAppend);
            LockScreenSettings.getDataBox().putString("source_pre_cache_append", jsonPreCacheAppend);
        }
        if (!reportMap.isEmpty()) {
            String jsonReportStr = JSON.toJSONString(reportMap);
            LockScreenSettings.getDataBox().putString("source_report", jsonReportStr);
        }
    }

    /**
     * Turns the temporary display block flag back on, and resets CreativeStore, only when the flag
     * was off. The flag defaults to true, and repeated calls do not reset the store again.
     */
    private void resetTempBlock() {
        boolean mgz_temp_block_display_source = LockScreenSettings.getDataBox().getBoolean("mgz_temp_block_display_source", true);
        if (!mgz_temp_block_display_source) {
            LockScreenSettings.getDataBox().putBoolean("mgz_temp_block_display_source", true);
            CreativeStore.getInstance().reset();
        }
    }

    /**
     * Turned off by each good interval response. resetTempBlock turns it back on.
     */
    private void clearTempBlock() {
        LockScreenSettings.getDataBox().putBoolean("mgz_temp_block_display_source", false);
    }

    /**
     * errorCode 101 is reported as a no-config response. Code 102 is reported either as a failed
     * request, when sysErrorCode is 0, or as an invalid response code. Both codes also record the
     * failure type, and other codes report nothing.
     */
    private void reportConfigFailure(int sysErrorCode, int errorCode, boolean mserviceOpen, boolean lserviceOpen, String type) {
        switch (errorCode) {
            case 101:
                FirebaseUtil.trackDataLine("response_config_no", null);
                AthenaUtil.trackDataLine(2490, "response_config", "result", "2", "mservice", mserviceOpen ? "open" : "close", "lservice", (CarouselChecker.getInstance().isSupported() && lserviceOpen) ? "open" : "close");
                AthenaUtil.trackConfigFailType(type);
                return;
            case 102:
                if (sysErrorCode == 0) {
                    FirebaseUtil.trackDataLine("request_config_fail", null);
                    AthenaUtil.trackDataLine(2490, "request_config_fail");
                } else {
                    FirebaseUtil.trackDataLine("response_config_invalidcode_", null);
                    AthenaUtil.trackDataLine(2490, "response_config", "result", "3", "mservice", mserviceOpen ? "open" : "close", "lservice", (CarouselChecker.getInstance().isSupported() && lserviceOpen) ? "open" : "close");
                }
                AthenaUtil.trackConfigFailType(type);
                return;
            default:
                return;
        }
    }

    /**
     * Reports one positive config event per configured source, or a single no-config event when
     * there are none.
     */
    private void reportConfigSources(boolean mserviceOpen, boolean lserviceOpen) {
        Map<SourceKey, MappingConfigBean> sourceMap = getMappingCenter().getMappingConfigMap();
        Set<SourceKey> configKeys = sourceMap.keySet();
        if (configKeys.isEmpty()) {
            FirebaseUtil.trackDataLine("response_config_no", null);
            AthenaUtil.trackDataLine(2490, "response_config", "result", "2", "mservice", mserviceOpen ? "open" : "close", "lservice", (CarouselChecker.getInstance().isSupported() && lserviceOpen) ? "open" : "close");
            return;
        }
        configKeys.forEach(key -> reportResponseConfig(mserviceOpen, lserviceOpen, key));
    }

    /**
     * Stores a map from source name to id list, splitting each comma-separated value, so "a,b"
     * becomes ["a","b"]. Entries with an empty key or value are skipped, and a later entry for the
     * same source replaces an earlier one. The whole map overwrites config_remove_id, even when it
     * is empty.
     */
    private void saveRemoveIds(final List<IntervalBean.DataDTO.DeleteIdListDTO> removeList) {
        final Map<String, List<String>> removeIdMap = new HashMap<>();
        for (IntervalBean.DataDTO.DeleteIdListDTO idBean : removeList) {
            String sourceName = idBean.getKey();
            String removeId = idBean.getValue();
            DebugLog.debug("OnlineSyncUtil", "removeWp removeId: " + removeId);
            if (!TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(removeId)) {
                removeIdMap.put(sourceName, Arrays.asList(removeId.split(",")));
            }
        }
        LockScreenSettings.getDataBox().putString("config_remove_id", JSON.toJSONString(removeIdMap));
    }

    /**
     * Logs an event only when the tappable title is off and the ribbon function is enabled.
     * Whether the open or close event is logged then depends on SwitchUtil.isRibbonSwitchOn.
     */
    private void reportTappableTitleStatus() {
        boolean isCallback = CarouselChecker.getInstance().isCallbackMode(AppUtils.getAppContext());
        boolean carouselClose = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getBoolean("mgz_lockscreen_carousel_enabled", !CarouselChecker.getInstance().isSet(AppUtils.getAppContext()));
        // 0 when in callback mode or when the carousel flag is false. The carousel flag's default
        // comes from the third-party wallpaper setting.
        int tappableTitleOpen = (isCallback || !carouselClose) ? 0 : 1;
        boolean ribbonClose = SwitchUtil.isRibbonSwitchOn(AppUtils.getAppContext());
        boolean scaleClose = !SwitchUtil.isRibbonFunctionEnabled(AppUtils.getAppContext());
        if (tappableTitleOpen == 0 && !scaleClose) {
            if (ribbonClose) {
                FirebaseUtil.logEvent("request_config_tappable_title_open", null);
            } else {
                FirebaseUtil.logEvent("request_config_tappable_title_close", null);
            }
        }
    }

    /**
     * Builds the single MappingCenter on first use, with the fixed version values used elsewhere
     * in this class, the source URL and mgzAppId. The network-enhance setting is read only here,
     * so later changes in OnlineConfigManager never reach the cached instance.
     */
    public static MappingCenter getMappingCenter() {
        MappingCenter center;
        synchronized (OnlineSyncUtil.class) {
            if (mappingCenter == null) {
                int versionCode = MappingCenter.getVersionCode();
                // The flag passed below is false only when both the library version code and
                // mgzAppId are in appIdRange.
                boolean bothInRange = appIdRange.contains(versionCode) && appIdRange.contains(mgzAppId);
                mappingCenter = new MappingCenter(1513015, "15.1.2.26111", "online", mgzAppId, ApiUrls.getSourceUrl(), !bothInRange, OnlineConfigManager.isApiSourceV4Enabled());
                boolean networkEnhanceEnable = OnlineConfigManager.isNetworkEnhanceEnabled();
                mappingCenter.setNetworkEnhanceEnabled(networkEnhanceEnable);
            }
            center = mappingCenter;
        }
        return center;
    }

    /**
     * The only test is whether the md5-named file exists under this source. Its size and content
     * are not checked.
     */
    private boolean isWallpaperDownloaded(OnlineWp wp, String requestSource) {
        String path = OnlineWpsPath.getOnlineImgFilePath(wp.img_md5, requestSource);
        return new File(path).exists();
    }

    /**
     * Used as the forEach action in isDownloading. Entries with a live tag stay.
     */
    private void removeFinishedDownload(String s, RequestTag tag) {
        if (tag == null || tag.isExpired()) {
            this.downloadingWps.remove(s);
        }
    }

    /**
     * Starts one download per source. It returns on an empty source, or when isDownloading finds a
     * live tag for the current locale. Otherwise it registers a fresh tag in downloadingWps before
     * calling OnlineUpdater, so overlapping calls see it. Either callback removes the entry, which
     * allows the next download.
     */
    private void downloadWallpapers(final List<OnlineWp> wallpapers, final String source) {
        Log.d("OnlineSyncUtil", "downloadWps source:" + source);
        if (TextUtils.isEmpty(source)) {
            Log.e("OnlineSyncUtil", "downloadWps:source name is null.");
            return;
        }
        if (isDownloading(source)) {
            return;
        }
        FirebaseUtil.logEvent("request_pic_" + source, null);
        AthenaUtil.trackDataLine(2490, "request_pic", "source", source);
        RequestTag requestTag = new RequestTag(RequestTag.createToken(source, DeviceUtil.getLocaleCountry(), DeviceUtil.getLocaleLanguage()), RequestTag.TriggerMode.AUTO, RequestTag.TaskAction.MGZ_WP_DOWNLOAD);
        this.downloadingWps.put(source, requestTag);
        OnlineUpdater.getInstance().downloadWallpapers(this.context, source, requestTag, wallpapers, new DownloadCallback() {
            @Override
            public void onSuccess(int size, int successCount) {
                DebugLog.debug("OnlineSyncUtil", "downloadWps. onSuccess " + requestTag.getToken());
                OnlineSyncUtil.this.downloadingWps.remove(source);
                // Stores the same version constant this class passes as versionCode.
                // onSuccessNoChange compares against it to pick the bean request kind.
                LockScreenSettings.getDataBox().putLong("mgz_first_download_suc_ver", 1513015L);
                CreativeStore.getInstance().addWallpapers(wallpapers, source);
                FirebaseUtil.logEvent("download_pic_suc_" + source, null);
                Pair serviceOpenStatus = CarouselChecker.getInstance().getSwitches();
                boolean mserviceOpen = (Boolean) serviceOpenStatus.getFirst();
                boolean lserviceOpen = (Boolean) serviceOpenStatus.getSecond();
                AthenaUtil.trackDataLine(2490, "download_pic", "source", source, "result", "1", "mservice", mserviceOpen ? "open" : "close", "lservice", (CarouselChecker.getInstance().isSupported() && lserviceOpen) ? "open" : "close");
                // Example: size 10 with 10 successes logs the 100 percent event, 5 successes log
                // the 50 percent event (5 × 2 ≥ 10), and 4 successes log nothing.
                if (successCount >= size) {
                    FirebaseUtil.logEvent("download_pic_suc_percent_100", null);
                } else if (successCount * 2 >= size) {
                    FirebaseUtil.logEvent("download_pic_suc_percent_50", null);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                DebugLog.debug("OnlineSyncUtil", "downloadWps. onFailure " + requestTag.getToken() + " msg:" + errMsg);
                OnlineSyncUtil.this.downloadingWps.remove(source);
                AthenaUtil.trackDataLine(2490, "download_pic", "source", source, "result", "2");
            }
        });
    }

    /**
     * Keeps a per-day counter in the form date#count, and only for the MgzWallpaperActivitySLIDE
     * tag. Example: a stored D#3 with today D gives D#4, while a different day restarts at
     * today#1. A value that does not split into exactly two parts, or a count that is not a
     * number, clears the record.
     */
    private void countWallpaperUpdate(String tag) {
        Log.d("OnlineSyncUtil", "countWpUpdated#tag:" + tag);
        if (!TextUtils.isEmpty(tag) && tag.equals("MgzWallpaperActivitySLIDE")) {
            String lastUpdateCount = LockScreenSettings.getDataBox().getString("mgz_update_wp_count", "");
            if (TextUtils.isEmpty(lastUpdateCount)) {
                String today = DateUtil2.getSysDate() + "#1";
                LockScreenSettings.getDataBox().putString("mgz_update_wp_count", today);
                Log.d("OnlineSyncUtil", "countWpUpdated#" + today);
                return;
            }
            String[] lastUpdate = lastUpdateCount.split("#");
            if (lastUpdate.length != 2) {
                LockScreenSettings.getDataBox().putString("mgz_update_wp_count", "");
                Log.d("OnlineSyncUtil", "countWpUpdated#array error clear");
                return;
            }
            try {
                String lastDate = lastUpdate[0];
                int lastCount = Integer.parseInt(lastUpdate[1]);
                String today = DateUtil2.getSysDate();
                String countMsg = today.equals(lastDate) ? today + "#" + (lastCount + 1) : today + "#1";
                LockScreenSettings.getDataBox().putString("mgz_update_wp_count", countMsg);
                Log.d("OnlineSyncUtil", "countWpUpdated#" + countMsg);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LockScreenSettings.getDataBox().putString("mgz_update_wp_count", "");
                Log.d("OnlineSyncUtil", "countWpUpdated#exception clear");
            }
        }
    }

    /**
     * When the last successful interval response is at least three hours old (10,800,000 ms), or
     * none was ever stored, the temporary display block is turned back on. Example: a success 4
     * hours ago gives a diff of 14,400,000 ms, so resetTempBlock runs.
     */
    public void onIntervalRequestFailed() {
        long lastRequestTime = LockScreenSettings.getDataBox().getLong("mgz_config_request_time", 0L);
        long diff = Math.abs(System.currentTimeMillis() - lastRequestTime);
        Log.d("OnlineSyncUtil", "offline duration:" + TimeFormatUtil.formatDuration(diff));
        if (diff >= 10800000) {
            resetTempBlock();
        }
    }

    /**
     * Turns PreloadManager support on only if every source's switch equals 1. Example: {a:1, b:1}
     * gives true, and {a:1, b:0} gives false. An empty map also gives false, because the loop
     * never sets the flag.
     */
    private static void updateWebFacadeSupport(Map<String, Integer> webSwitchMap) {
        boolean allCanPreCacheWeb = false;
        Iterator<Map.Entry<String, Integer>> it = webSwitchMap.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Integer i = it.next().getValue();
            if (i.intValue() != 1) {
                allCanPreCacheWeb = false;
                break;
            } else {
                allCanPreCacheWeb = true;
            }
        }
        DebugLog.debug("OnlineSyncUtil", "updateWebFacadeSupport isSupportAll=" + allCanPreCacheWeb);
        PreloadManager.setSupported(allCanPreCacheWeb);
    }
}
