/*
 * Exposes as impl a java.util.Random created lazily per thread, so each thread gets its own.
 */
package app.random

import java.util.Random

class ThreadLocalRandomProvider : AbstractRandom() {

    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override val impl: Random
        get() = implStorage.get()
}
