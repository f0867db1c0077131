/*
 * Carries the metadata HttpClientManager attaches to OkHttp requests: a token, the trigger mode,
 * the required task action used as the pending-call key, and a creation time for expiry.
 */
package app.download;

import android.os.SystemClock;
import android.util.Log;

/**
 * Object binding http requests
 *
 */

public class RequestTag {

    private final String token;
    public TaskAction action;
    private long createdAt = 0L;

    /**
     * Identify for how the task was triggered.
     */
    public TriggerMode mode;


    public RequestTag(String token, TriggerMode mode, TaskAction action) {
        this.token = token;
        this.mode = mode;
        this.action = action;
        this.createdAt = SystemClock.elapsedRealtime();
        if (action == null) {
            throw new NullPointerException("action is empty.");
        }
    }

    /**
     * Joins the parts with underscores and logs the result; for example, ("7", "cover", "ab12")
     * gives "token_7_cover_ab12".
     */
    public static String createToken(String itemId, String name, String urlHash) {
        String token = "token_" + itemId + "_" + name + "_" + urlHash;

        Log.d(RequestTag.class.getSimpleName(), "createToken:" + token);

        return token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Uses elapsedRealtime so changes to the wall clock don't matter; a tag created at 1,000 ms is
     * expired once now passes 121,000 ms.
     */
    public boolean isExpired() {
        long eclipse = 120000L;
        long now = SystemClock.elapsedRealtime();
        return (now - createdAt) > eclipse;
    }

    public enum TaskAction {
        /**
         * magazine download task
         */
        MGZ_WP_DOWNLOAD,

        /**
         * magazine apk update
         */
        MGZ_APK_UPDATE,

        /**
         * track event
         */
        TRACK_EVENT,

    }

    public enum TriggerMode {
        AUTO,
        MANUAL
    }
}
