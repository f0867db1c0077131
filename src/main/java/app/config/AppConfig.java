package app.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Build-time configuration of the app: debug build, test server, and values looked up by key.
 */
public abstract class AppConfig {

    public static final boolean isDebug = false;

    public static final boolean useTestServer = false;

    // "22000": the app id that the online source config is requested with.
    private static final Map<String, String> VALUES;

    static {
        Map<String, String> values = new HashMap<>();
        values.put("22000", "2490");
        VALUES = Collections.unmodifiableMap(values);
    }

    public static String getValue(String key) {
        return VALUES.get(key);
    }

    /**
     * Request values are never null: a missing value goes out as an empty string.
     */
    public static String convert(String value) {
        return value == null ? "" : value;
    }
}
