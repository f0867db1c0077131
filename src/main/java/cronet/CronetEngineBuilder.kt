/*
 * Extends Cronet's engine builder so every overridden setter returns this subclass, letting
 * chained calls keep access to setStaleDnsOptions2. That method only stores two flags. build()
 * later turns them into DnsOptions before delegating to the base build, then attaches any stored
 * request-finished listener to the new engine. Stale DNS settings therefore take effect only if
 * they are set before build() is called.
 */
package cronet

import android.content.Context
import org.chromium.net.CronetEngine
import org.chromium.net.DnsOptions
import org.chromium.net.RequestFinishedInfo
import java.util.Date

/**
 * A [CronetEngine.Builder] whose setters return this type and which can enable stale DNS.
 */
class CronetEngineBuilder(context: Context) : CronetEngine.Builder(context) {

    /**
     * Read only in build(); when false, no DnsOptions are applied and persistHostCache has no
     * effect.
     */
    private var staleDnsEnabled = false
    private var persistHostCache = false
    private var requestFinishedListener: RequestFinishedInfo.Listener? = null

    override fun addPublicKeyPins(hostName: String?, pinsSha256: Set<ByteArray>?, includeSubdomains: Boolean, expirationDate: Date?): CronetEngineBuilder {
        super.addPublicKeyPins(hostName, pinsSha256, includeSubdomains, expirationDate)
        return this
    }

    override fun addQuicHint(host: String?, port: Int, alternatePort: Int): CronetEngineBuilder {
        super.addQuicHint(host, port, alternatePort)
        return this
    }

    /**
     * The DNS options must be handed to the base builder before super.build(), because the engine
     * is created from whatever configuration the builder holds at that moment.
     */
    override fun build(): CronetEngine {
        if (staleDnsEnabled) {
            val dnsOptions = DnsOptions.builder()
                .enableStaleDns(true)
                .persistHostCache(persistHostCache)
            // The stale-DNS timings are fixed here: a 500 ms fresh lookup timeout and a 200 ms
            // maximum expired delay, with cross-network use and the stale fallback on unresolved
            // names both on. Callers can only toggle the feature and host-cache persistence.
            dnsOptions.setStaleDnsOptions(
                DnsOptions.StaleDnsOptions.builder()
                .setFreshLookupTimeoutMillis(500L)
                .setMaxExpiredDelayMillis(200L)
                .allowCrossNetworkUsage(true)
                .useStaleOnNameNotResolved(true)
           )
            setDnsOptions(dnsOptions)
        }

        val engine = super.build()
        // The listener can only be registered on an engine instance, so it is added after
        // creation; when it is null nothing is registered.
        requestFinishedListener?.let { listener ->
            engine.addRequestFinishedListener(listener)
        }
        return engine
    }

    override fun enableBrotli(enable: Boolean): CronetEngineBuilder {
        super.enableBrotli(enable)
        return this
    }

    /**
     * Enables Cronet's stale DNS resolution.
     *
     * @param staleDnsEnabled Whether to enable stale DNS resolution.
     * @param persistHostCache Whether to persist the DNS cache.
     *
     * @return The [CronetEngineBuilder] instance for chaining calls.
     */
    fun setStaleDnsOptions2(staleDnsEnabled: Boolean, persistHostCache: Boolean): CronetEngineBuilder {
        // Calling this again overwrites both flags, and nothing is applied until build().
        this.staleDnsEnabled = staleDnsEnabled
        this.persistHostCache = persistHostCache
        return this
    }

    override fun enableHttp2(enable: Boolean): CronetEngineBuilder {
        super.enableHttp2(enable)
        return this
    }

    override fun enableHttpCache(cacheMode: Int, maxSize: Long): CronetEngineBuilder {
        super.enableHttpCache(cacheMode, maxSize)
        return this
    }

    override fun enableNetworkQualityEstimator(enable: Boolean): CronetEngineBuilder {
        super.enableNetworkQualityEstimator(enable)
        return this
    }

    override fun enablePublicKeyPinningBypassForLocalTrustAnchors(enable: Boolean): CronetEngineBuilder {
        super.enablePublicKeyPinningBypassForLocalTrustAnchors(enable)
        return this
    }

    override fun enableQuic(enable: Boolean): CronetEngineBuilder {
        super.enableQuic(enable)
        return this
    }

    override fun setLibraryLoader(loader: CronetEngine.Builder.LibraryLoader?): CronetEngineBuilder {
        super.setLibraryLoader(loader)
        return this
    }

    override fun setStoragePath(path: String?): CronetEngineBuilder {
        super.setStoragePath(path)
        return this
    }

    override fun setThreadPriority(priority: Int): CronetEngineBuilder {
        super.setThreadPriority(priority)
        return this
    }

    override fun setUserAgent(userAgent: String?): CronetEngineBuilder {
        super.setUserAgent(userAgent)
        return this
    }

}
