/*
 * Singleton that configures the shared OkGo HTTP client. initialize sets 60-second timeouts and
 * adds interceptors in order: header-change handling first, then body logging when debug logging
 * is on, then the Cronet bridge. The bridge calls back into createCronetEngine to build its
 * engine, and a null result there makes every request use the plain OkHttp path.
 */
package app.network

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.interceptor.HeaderChangeInterceptor
import app.log.DebugLog
import app.network2.OkGo
import com.transsion.magazineservice.creative.CreativeTaskUtil
import com.transsion.magazineservice.creative.OnlineSyncUtil
import com.transsion.magazineservice.wallpaper.WallpaperExecutors
import cronet.CronetEngineBuilder
import okhttp3.logging.HttpLoggingInterceptor
import org.chromium.net.CronetEngine

class NetworkCenter private constructor(){
    companion object {
        private const val TAG = "MgzNetWork"

        private val instanceLazy = lazy {
            NetworkCenter()
        }
        @JvmStatic
        val instance by instanceLazy

        /**
         * A changed config-digest header triggers a config refresh on the wallpaper executor, off
         * the calling thread. A ribbon-switch header passes its new value on; other keys are only
         * logged.
         */
        private fun onHeaderChanged(key: String?, value: String?) {
            DebugLog.debug(TAG, "changeHeader=${key}")
            if (TextUtils.equals(key, "X-Config-Md5")) {
                WallpaperExecutors.executor.execute {
                    refreshConfig()
                }
            }

            if (TextUtils.equals(key, "x-ribbonSwitch")) {
                CreativeTaskUtil.updateFor(value)
            }
        }
        private fun refreshConfig() {
            OnlineSyncUtil.getInstance().requestInterval(true)
        }
        private fun logDebug(log: String) {
            Log.d(TAG, log)
        }
    }

    private fun addBridgeInterceptor(
        context: Context,
        okGo: OkGo
    ) {
        DebugLog.debug(TAG, "addCronetIfNeededAllowIgnore")
        okGo.builder.addInterceptor(
            CronetBridgeInterceptor(
                networkCenter = this@NetworkCenter,
                ctx = context
            )
        )
    }

    private fun addLoggingInterceptor(okGo: OkGo) {
        if (DebugLog.isEnabled()) {
            HttpLoggingInterceptor(::logDebug::invoke).let {
                it.level = HttpLoggingInterceptor.Level.BODY
                okGo.addInterceptor(it)
            }
        }
    }
    /**
     * Enables HTTP/2, Brotli and QUIC, and adds a QUIC hint on port 443 for each configured host.
     * It stores a 50 MiB disk cache (52,428,800 bytes) under the app cache directory. Any
     * exception during building yields null instead of propagating.
     */
    fun createCronetEngine(ctx: Context): CronetEngine? = runCatching {
        CronetEngineBuilder(ctx)
            .enableHttp2(true)
            .enableBrotli(true)
            .apply {
                enableQuic(true)
                WidgetConfig.quicHosts().keys.forEach { host ->
                    DebugLog.debug(TAG, "addQuicHint $host")
                    addQuicHint(host, 443, 443)
                }
            }
            .setStoragePath(ctx.cacheDir.path)
            .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, 50L * 1024 * 1024)
            .setStaleDnsOptions2(true, true)
            .build()
    }.getOrNull()
    /**
     * The timeout values are in milliseconds, so 60000 means 60 seconds for connect, write and
     * read.
     */
    fun initialize(ctx: Context) {
        OkGo.getInstance().apply {
            setConnectTimeout(60000L)
            setWriteTimeout(60000L)
            setReadTimeout(60000L)
            addInterceptor(HeaderChangeInterceptor(::onHeaderChanged::invoke))
            addLoggingInterceptor(this)
            addBridgeInterceptor(ctx, this)
        }
    }
}
