package suppression

import app.random.RandomSource
import app.random.ThreadLocalRandomProvider
import java.lang.reflect.Method

/**
 * Platform-dependent helpers for suppressed exceptions and random sources.
 */
abstract class ThrowableSuppressor {
    /**
     * Appends an exception to the suppressed exception list of a given exception.
     * Does nothing when the platform has no addSuppressed method.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Reflection keeps this usable where Throwable lacks addSuppressed; a null method makes
        // the call a no-op.
        SuppressedMethods.addSuppressedMethod ?.invoke(cause, exception)
    }

    /**
     * Returns a [RandomSource] backed by [ThreadLocalRandomProvider].
     */
    open fun createStrategy(): RandomSource {
        return ThreadLocalRandomProvider()
    }

    /**
     * Uses reflection to find addSuppressed and getSuppressed methods.
     */
    private object SuppressedMethods {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            // Runs once, on first use of SuppressedMethods; public methods include inherited ones.
            val throwableMethods: Array<Method> = Throwable::class.java.methods
            var add: Method? = null
            var get: Method? = null

            for (method in throwableMethods) {
                // Only an addSuppressed taking exactly one Throwable is kept, and only the first;
                // getSuppressed is matched by name alone.
                if (add == null &&
                    method.name == "addSuppressed" &&
                    method.parameterTypes.singleOrNull() == Throwable::class.java) {
                    add = method
                } else if (get == null &&
                    method.name == "getSuppressed") {
                    get = method
                }
            }
            this.addSuppressedMethod = add
            this.getSuppressedMethod = get
        }
    }
}
