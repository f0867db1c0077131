/*
 * Shares one OkHttp client backed by a 40 MiB disk cache in the app cache directory, and sends
 * async and sync requests through it. initClient creates the client lazily under a lock, with
 * BackendRedirect.INSTANCE as an application interceptor and CacheControlInterceptor as a network
 * interceptor. buildClient derives a per-call client from that shared client. scanCacheFilesAsync
 * records which cache entries exist on disk, so callers can check for a cached URL without a
 * network call. Responses that carry no cache policy are rewritten to stay cacheable for 12 hours
 * before the cache stores them.
 */
package app.webcache

import android.text.TextUtils
import app.log2.UrlUtils
import app.log2.UrlUtils.runOnExecutor
import app.log2.WebViewLogger
import app.log2.WebViewLogger.logInfo
import app.utils2.AppUtils
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import app.network.BackendRedirect
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object CacheManager {

    /**
     * Holds the cache entry keys found by the last scanCacheFilesAsync run. Each scan replaces the
     * whole list, so entries written after a scan are absent until the next one.
     */
    private val cacheNames = WebViewLogger.newSyncList<String>()

    private val cacheDir = File(AppUtils.getAppContext().cacheDir, "web_cache_dir")

    /**
     * The disk cache is capped at 40 * 1024 * 1024 bytes, which is 40 MiB.
     */
    private val cache = Cache(cacheDir, 40 * 1024 * 1024)

    private var client: OkHttpClient? = null

    private fun buildClient(): OkHttpClient {
        //如果之前没初始化，先进行初始化
        initClient()
        // The `!!` relies on initClient having set client. Each call builds a new client that
        // keeps the shared client's settings and uses the same Cache.
        return client!!.newBuilder().cache(cache).build()
    }

    private fun closeResponse(response: Response) {
        try {
            response.close()
        } catch (e: Exception) {
            WebViewLogger.logDebug("closeResponse", e)
        }
    }

    /**
     * The callback runs on an OkHttp dispatcher thread and receives null on failure. Exceptions it
     * throws are logged, not rethrown. The response is closed right after cb returns, so cb must
     * read the body before returning.
     */
    fun requestAsync(req: Request, cb: (Response?) -> Unit) {
        buildClient().newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                try {
                    cb(null)
                } catch (ex: Exception) {
                    WebViewLogger.logDebug(req.url.toString(), ex)
                }
                WebViewLogger.logDebug(req.url.toString(), e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    cb(response)
                } catch (e: Exception) {
                    WebViewLogger.logDebug(req.url.toString(), e)
                } finally {
                    // Closing here also discards any part of the body the callback left unread.
                    closeResponse(response)
                }
            }
        })
    }

    @Throws(IOException::class)
    fun requestSync(req: Request): Response {
        // The caller owns the returned Response and must close it. Network failures surface as
        // IOException.
        return buildClient().newCall(req).execute()
    }

    fun getCacheNames(): MutableList<String> {
        return cacheNames
    }

    fun scanCacheFilesAsync() {
        runOnExecutor {
            val start = System.currentTimeMillis()
            logInfo("开始尝试获取缓存文件列表...")
            // OkHttp stores each entry as "<key>.0" (metadata) and "<key>.1" (body). Keeping the
            // ".0" files and stripping that suffix therefore yields one key per entry, so "abc.0"
            // becomes "abc".
            val cacheFileNames = cacheDir.listFiles()?.filter {
                it.name.contains(".0")
            }?.map {
                it.name.replace(".0", "")
            }
            // listFiles returns null when the directory is missing or unreadable, and the previous
            // list is then kept.
            if (cacheFileNames == null) return@runOnExecutor
            getCacheNames().clear()
            getCacheNames().addAll(cacheFileNames)
            WebViewLogger.logCost(
                "成功获取到本地缓存文件数:${cacheFileNames.size}",
                start
            )
        }
    }

    class CacheControlInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var response = chain.proceed(request)
            if (!TextUtils.isEmpty(response.header("cache-control"))) return response
            if (!TextUtils.isEmpty(response.header("Cache-Control"))) return response
            val url = request.url.toString()
            if (UrlUtils.isTrackerUrl(url)) return response
            // 43200 s is 12 hours.
            logInfo("资源[$url]没有缓存策略,设置默认缓存时间43200s")
            // Dropping Age and Date stops the server's values from shortening or voiding the new
            // max-age when the cache computes freshness.
            response = response.newBuilder()
                // 干掉服务端设置的过期时间  干掉服务端设置的Date时间
                .removeHeader("age").removeHeader("Age")
                .removeHeader("date").removeHeader("Date")
                .removeHeader("cache-control").removeHeader("Cache-Control")
                .addHeader("Cache-Control", "public, max-age=43200")
                .build()
            return response
        }
    }

    /**
     * Returns true if a client already existed and false when this call created it. The lock
     * ensures that concurrent first calls create only one client.
     */
    fun initClient(): Boolean {
        synchronized(this) {
            if (client != null) return true
            val builder = OkHttpClient.Builder().addInterceptor(BackendRedirect.INSTANCE).cache(cache)
                .addNetworkInterceptor(CacheControlInterceptor())

            client = builder.build()
        }
        return false
    }
}
