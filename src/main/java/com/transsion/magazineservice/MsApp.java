/*
 * Application entry point that sets up the app's shared services once per process and forwards
 * configuration changes. onCreate skips all setup in isolated processes. Otherwise it initializes
 * the utilities and the mapping SDK and installs one of two HTTP setups. It then initializes the
 * creative store cache, lock screen settings, broadcast dispatcher, analytics and clean manager
 * before the timing record ends. Response headers seen by the installed header interceptor reach
 * onHeaderChanged, which may schedule a config refresh. The focus config manager created last in
 * onCreate receives every later configuration change.
 */
package com.transsion.magazineservice;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Process;
import android.text.TextUtils;

import com.transsion.jsonMapping.MappingSdk;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.jsonMapping.utils.Utils;
import com.transsion.magazineservice.creative.CleanManager;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.creative.CreativeTaskUtil;
import com.transsion.magazineservice.creative.FocusConfigMgr;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import analytics.util.AthenaUtil;
import analytics.util.OnlineConfigManager;

import app.log.DebugLog;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;
import app.webview.PreloadManager;
import app.broadcast.BroadcastDispatcher;
import app.network.NetworkCenter;

import reflect.FrameworkInvoke;

import java.util.Map;
import java.util.logging.Level;

import app.interceptor.HeaderChangeInterceptor;

import app.network2.OkGo;
import httplog.RequestLogInterceptor;

public class MsApp extends Application {

    private static final String TAG = "MsApp";

    private FocusConfigMgr focusConfigMgr;

    @Override
    public void onCreate() {
        super.onCreate();

        // Isolated processes get none of the setup below.
        if (Process.isIsolated()) {
            return;
        }

        // The timing record covers the setup steps up to updateWebFacadeSupport; the GAID call,
        // preload setup and focus registration fall outside it.
        DebugLog.TimingRecord startTime = DebugLog.startTiming("MsApp onCreate");

        FrameworkInvoke.disableSFinishers();

        AppUtils.init(this);
        MappingSdk.init(this);

        // Exactly one HTTP setup runs. With network enhance on, HeaderChangeInterceptor is not added
        // here, so onHeaderChanged gets no calls registered by this class.
        if (OnlineConfigManager.isNetworkEnhanceEnabled()) {
            NetworkCenter.getInstance().initialize(this);
        } else {
            initInterceptors();
        }

        CreativeStore.getInstance().initCache(this);
        LockScreenSettings.initSettings();
        BroadcastDispatcher.init();
        AthenaUtil.init(this, "prev", false);
        CleanManager.init();
        updateWebFacadeSupport();

        DebugLog.endTiming(startTime);

        Utils.getGAID();

        PreloadManager.setup(DebugLog.isEnabled(), this, WallpaperExecutors.PRELOAD_EXECUTOR);
        // register returns the manager, and the reference is kept so onConfigurationChanged can
        // forward to it.
        focusConfigMgr = new FocusConfigMgr().register(this);
    }

    private void initInterceptors() {
        // The interceptor hands each header change to onHeaderChanged; it is added before the log
        // interceptor.
        OkGo.getInstance().addInterceptor(new HeaderChangeInterceptor(this::onHeaderChanged));

        // 日志拦截器
        RequestLogInterceptor logInterceptor = new RequestLogInterceptor("MappingInterceptor");
        // 设置打印级别
        logInterceptor.setPrintLevel(RequestLogInterceptor.PrintLevel.BODY);
        logInterceptor.setLogLevel(Level.INFO);
        OkGo.getInstance().addInterceptor(logInterceptor);
    }

    /**
     * Runs on WallpaperExecutors.EXECUTOR, posted by onHeaderChanged whenever the X-Config-Md5
     * header is reported.
     */
    private static void refreshConfig() {
        OnlineSyncUtil.getInstance().requestInterval(true);
    }

    /**
     * This runs for response headers seen by HeaderChangeInterceptor. A changed config hash starts a
     * config refresh on WallpaperExecutors.EXECUTOR. The ribbon switch header passes its value on
     * unchanged.
     */
    private void onHeaderChanged(String header, String value) {
        DebugLog.debug(TAG, "changeHeader=" + header);
        // Both checks run independently, so a header matching neither is only logged.
        if (TextUtils.equals(header, "X-Config-Md5")) {
            WallpaperExecutors.EXECUTOR.execute(MsApp::refreshConfig);
        }
        if (TextUtils.equals(header, "x-ribbonSwitch")) {
            CreativeTaskUtil.updateFor(value);
        }

    }

    private void updateWebFacadeSupport() {
        Map<SourceKey, MappingConfigBean> mappingConfigMap = OnlineSyncUtil.getMappingCenter().getMappingConfigMap();
        // Starts false, so an empty map, or one holding only null keys, leaves web preloading
        // unsupported.
        boolean isSupportAll = false;
        // supported only when every source supports it
        for (SourceKey sourceKey : mappingConfigMap.keySet()) {
            if (sourceKey == null) {
                continue;
            }
            // A source that needs pre-caching keeps the flag set only until a later source says
            // no, and the first such source ends the loop. Example: sources A true, B false, C
            // true give false at B without checking C.
            if (OnlineSyncUtil.isNeedPreCacheWeb(sourceKey.getSource())) {
                isSupportAll = true;
            } else {
                isSupportAll = false;
                break;
            }
        }
        DebugLog.debug(TAG, "setWebFacadeSupport isSupportAll=" + isSupportAll);
        PreloadManager.setSupported(isSupportAll);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null when onCreate returned early in an isolated process, so changes there are not
        // forwarded.
        if (focusConfigMgr != null) {
            focusConfigMgr.onConfigChanged(newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
