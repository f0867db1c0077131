/*
 * The sending side of a channel: close with an optional cause, send with a continuation, trySend,
 * close handlers and a closed check. SendChannelDefaults supplies the null cause when it is
 * omitted.
 */
package app.channels;

public interface SendChannel {
    boolean close(Throwable cause);

    Object send(Object element, kotlin.coroutines.Continuation continuation);

    Object trySend(Object element);

    void invokeOnClose(kotlin.jvm.functions.Function1 handler);

    boolean isClosedForSend();

    public abstract class SendChannelDefaults {
        // bit 1 of i makes the cause default to null
        public static boolean closeWithDefaults(SendChannel sendChannel, Throwable th, int i, Object obj) {
            // A non-null obj throws, so only static calls with default arguments are supported.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            }
            if ((i & 1) != 0) {
                th = null;
            }
            return sendChannel.close(th);
        }
    }
}
