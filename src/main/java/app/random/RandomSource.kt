/*
 * Declares an integer random source whose companion object is itself a default instance,
 * forwarding both calls to one strategy that RandomFactory creates when the companion initialises.
 */
package app.random

import java.io.Serializable
import suppression.RandomFactory

abstract class RandomSource {

    abstract fun nextInt(): Int

    abstract fun nextInt(bound: Int): Int

    companion object Default : RandomSource(), Serializable {

        private val DEFAULT_INSTANCE: RandomSource = RandomFactory.instance.createStrategy()

        override fun nextInt(): Int {
            return DEFAULT_INSTANCE.nextInt()
        }

        override fun nextInt(bound: Int): Int {
            return DEFAULT_INSTANCE.nextInt(bound)
        }
    }
}
