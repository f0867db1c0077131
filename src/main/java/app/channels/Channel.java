/*
 * Joins the send and receive sides into one channel type. The Defaults companion exposes the
 * buffer size used when a default capacity is requested.
 */
package app.channels;

import kotlinx.coroutines.internal.SystemPropsKt;

public interface Channel extends SendChannel, ReceiveChannel {
    public static final Companion Defaults = Companion.INSTANCE;

    public static final class Companion {
        static final Companion INSTANCE = new Companion();
        // buffer size read from a system property, 64 unless set
        private static final int DEFAULT_BUFFER = SystemPropsKt.systemProp("kotlinx.coroutines.channels.defaultBuffer", 64, 1, Integer.MAX_VALUE - 1);

        private Companion() {
        }

        /**
         * The value is clamped by systemProp to the range 1 to Integer.MAX_VALUE - 1.
         */
        public final int getDEFAULT_BUFFER() {
            return DEFAULT_BUFFER;
        }
    }
}
