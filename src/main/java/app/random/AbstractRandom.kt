package app.random

import java.util.Random

/**
 * RandomSource that draws every number from the java.util.Random that impl gives.
 */
abstract class AbstractRandom : RandomSource() {
    abstract val impl: Random

    override fun nextInt(): Int = impl.nextInt()

    override fun nextInt(bound: Int): Int = impl.nextInt(bound)
}
