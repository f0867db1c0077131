package cronet

import app.retry.RetryClassifier
import com.google.net.cronet.okhttptransport.CronetInterceptor
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.chromium.net.CronetEngine

/**
 * An interceptor that sends requests through a [CronetInterceptor] and falls back to the
 * rest of the chain, optionally rewriting the host, when Cronet fails.
 * Once too many failures have been counted, Cronet is skipped.
 */
class CronetSuppressingInterceptor private constructor(builder: Builder) : Interceptor {


    /**
     * A builder for creating instances of [CronetSuppressingInterceptor].
     */
    class Builder(engine: CronetEngine) {

        /**
         * Built once per Builder: every interceptor from the same Builder shares this interceptor
         * and the failure counter.
         */
        private val interceptor: CronetInterceptor = CronetInterceptor.newBuilder(engine).build()
        private val tracker: FailureCounter = FailureCounter()
        private var hostOverrides: Map<String, String>? = null

        /**
         * Sets the number of failures after which the interceptor stops using [CronetInterceptor].
         */
        fun setFailureThreshold(threshold: Int): Builder {
            // Changes the shared counter, so interceptors already built see the new threshold too.
            tracker.setThreshold(threshold)
            return this
        }

        /**
         * Sets hosts to rewrite when a request falls back to the rest of the chain.
         */
        fun setHostOverrides(hostOverrides: Map<String, String>?): Builder {
            this.hostOverrides = hostOverrides
            return this
        }

        /**
         * Builds a [CronetSuppressingInterceptor] instance.
         */
        fun build(): CronetSuppressingInterceptor {
            return CronetSuppressingInterceptor(this)
        }

        fun getCronetInterceptor(): CronetInterceptor {
            return interceptor
        }

        fun getTracker(): FailureCounter {
            return tracker
        }

        fun getHostOverrides(): Map<String, String>? {
            return hostOverrides
        }
    }


    private val cronetInterceptor: CronetInterceptor = builder.getCronetInterceptor()
    private val tracker: FailureCounter = builder.getTracker()
    private val hostOverrides: Map<String, String>? = builder.getHostOverrides()

    /**
     * Rewrites the request host if it matches any entry in [hostOverrides].
     */
    private fun rewriteHost(request: Request): Request {
        val url = request.url
        val host = url.host
        // Exact match on the URL host; a null map or no match returns the request unchanged.
        val newHost = hostOverrides?.get(host)

        return if (newHost != null) {
            val newUrl = url.newBuilder().host(newHost).build()
            request.newBuilder().url(newUrl).build()
        } else {
            request
        }
    }

    /**
     * A shorthand to proceed the chain with a potentially rewritten request.
     */
    private fun proceedRewritten(chain: Interceptor.Chain): Response {
        return chain.proceed(rewriteHost(chain.request()))
    }

    /**
     * Delegates to [tracker] to clear the failure count.
     */

    private fun resetFailures() {
        tracker.reset()
    }

    /**
     * Delegates to [tracker] to record a failure.
     */
    private fun recordFailure() {
        tracker.recordFailure()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Once tripped, every request skips Cronet; only a Cronet success resets the count here,
        // so this class never clears the trip itself.
        if (tracker.isTripped()) {
            return chain.proceed(rewriteHost(chain.request()))
        }

        return try {
            val resp = cronetInterceptor.intercept(chain)
            // Only a successful Cronet response is returned; any other status falls back to the
            // chain.
            if (resp.isSuccessful) {
                resetFailures()
                return resp
            }
            // Non-retryable error responses still fall back but do not count toward the threshold.
            if (RetryClassifier.isRetryableResponse(resp)) {
                recordFailure()
            }
            resp.close()
            proceedRewritten(chain)
        } catch (e: Exception) {
            // A code of -1 leaves the count unchanged; the request falls back either way.
            if (RetryClassifier.failureCode(e) != -1) {
                recordFailure()
            }
            proceedRewritten(chain)
        }
    }
}
