package suppression

/**
 * Holds the platform's ThrowableSuppressor; its createStrategy() gives the default RandomSource.
 */
object RandomFactory {
    @JvmField
    val instance: ThrowableSuppressor = object : app.compat.ThrowableSuppressor() {}
}
