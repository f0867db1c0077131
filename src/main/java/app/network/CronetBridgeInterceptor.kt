/*
 * OkHttp interceptor that hands each request to a Cronet-backed interceptor when a Cronet engine
 * can be built, and otherwise passes it down the normal chain.
 */
package app.network

import android.content.Context
import app.log.DebugLog
import cronet.CronetSuppressingInterceptor
import okhttp3.Interceptor
import okhttp3.Response

class CronetBridgeInterceptor(
    private val networkCenter: NetworkCenter,
    ctx: Context
) : Interceptor{
    /**
     * The lazy block runs at most once, on the first request. A null engine result is cached too,
     * so later requests never retry engine creation.
     */
    private val bridgeLazy = lazy {
        networkCenter.createCronetEngine(ctx)?.let { instance->
            CronetSuppressingInterceptor.Builder(instance)
                .setHostOverrides(WidgetConfig.quicHosts())
                .setFailureThreshold(10)
                .build()
        }
    }
    private val bridge by bridgeLazy

    override fun intercept(chain: Interceptor.Chain): Response {
        return bridge?.let {
            it.intercept(chain).apply {
                DebugLog.debug("CronetBridgeInterceptor", "protocol: $protocol, url: ${request.url}")
            }
        } ?: run {
            chain.proceed(chain.request()).apply {
                DebugLog.debug("CronetBridgeInterceptor Fallback", "protocol: $protocol, url: ${request.url}")
            }
        }
    }

}
