/*
 * Routes suppressed-exception attachment to the platform Throwable.addSuppressed when the runtime
 * reports API level KitKat or newer, and otherwise to the base suppressor's implementation.
 */
package app.compat

import android.os.Build
import suppression.ThrowableSuppressor as BaseThrowableSuppressor

abstract class ThrowableSuppressor : BaseThrowableSuppressor() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
            return
        }
        super.addSuppressed(cause, exception)
    }

    private fun isSdkAtLeast(targetSdk: Int): Boolean {
        val current = SdkVersion.sdkInt
        // An unreadable SDK level (null) counts as new enough, so the native addSuppressed path is
        // chosen whenever the reflective lookup fails.
        return current == null || current >= targetSdk
    }

    // Read reflectively; null when the field cannot be read or is not positive
    private object SdkVersion {
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
