package app.config;

import java.nio.charset.StandardCharsets;

/**
 * The event SDK's fixed names and the channel the app was started with.
 */
public abstract class ChannelUtils {
    /** Under the files dir: event files waiting for upload. */
    public static final String eventDirName = "athena_events";
    /** Under the files dir: event files still being written. */
    public static final String tempDirName = "athena_temp";
    /** AES/CBC initial vector, 16 bytes. */
    public static final byte[] iv = "athena-event-iv0".getBytes(StandardCharsets.US_ASCII);

    private static volatile String channel = "";

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        ChannelUtils.channel = channel == null ? "" : channel;
    }
}
