package app.config;

import org.json.JSONObject;

/**
 * Where and with what head one app id's events are posted.
 */
public class FetchResult {
    public final long appId;
    public final String url;
    public final JSONObject head;

    public FetchResult(long appId, String url, JSONObject head) {
        this.appId = appId;
        this.url = url;
        this.head = head;
    }
}
