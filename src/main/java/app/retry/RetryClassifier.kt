package app.retry

import okhttp3.Response
import org.chromium.net.NetworkException
import java.io.IOException

/**
 * Tells which Cronet failures count against it (cronet.CronetSuppressingInterceptor).
 */
object RetryClassifier {

    /**
     * Answers that say the server or the path failed: 5xx, 408 (timeout) and 429 (too many).
     */
    @JvmStatic
    fun isRetryableResponse(response: Response): Boolean =
        response.code >= 500 || response.code == 408 || response.code == 429

    /**
     * Cronet's error code for a network failure, 0 for another failure, and -1 for a call that
     * was cancelled, which is no failure of the transport.
     */
    @JvmStatic
    fun failureCode(e: Exception): Int = when {
        e is NetworkException -> e.errorCode
        e is IOException && e.message == "Canceled" -> -1
        else -> 0
    }
}
