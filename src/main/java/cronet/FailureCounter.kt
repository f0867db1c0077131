package cronet

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts failures and triggers a callback when a specified threshold is reached.
 *
 * The failure count is kept in an [AtomicInteger].
 */
class FailureCounter {

    private val failureCount = AtomicInteger(0)
    /**
     * Plain field, not atomic; a threshold of 0 or less trips before any failure.
     */
    private var threshold = 10

    /**
     * Checks if the failure count has reached the configured threshold.
     *
     * @return `true` if the number of failures is equal to or exceeds the threshold, `false` otherwise.
     */
    fun isTripped(): Boolean {
        // Example: with the default 10, the tenth recorded failure trips the counter.
        return failureCount.get() >= threshold
    }

    /**
     * Resets the failure count to zero.
     */
    fun reset() {
        failureCount.set(0)
    }

    /**
     * Sets the failure threshold.
     *
     * @param threshold The failure count at which the counter is tripped and the callback is triggered.
     */
    fun setThreshold(threshold: Int) {
        this.threshold = threshold
    }

    /**
     * Records a failure, increments the failure count, and triggers the [downCallBack] callback if the
     * failure count reaches or exceeds the configured threshold.
     *
     * @param downCallBack The callback to be invoked when the threshold is reached. Defaults to a no-op
     *   function.
     */
    fun recordFailure(downCallBack: () -> Unit = {}) {
        // The callback runs on every failure at or past the threshold, not only on the first
        // crossing.
        if (failureCount.incrementAndGet() >= threshold) {
            downCallBack()
        }
    }
}
