/*
 * Pairs a server time with an elapsed-realtime reading and a boot id, built either from values or
 * from JSON.
 */
package app.event;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTimeRecord implements Serializable {
    public long serverTime;
    public long elapsedRealtime;
    public String bootId;

    public ServerTimeRecord(long serverTime, long elapsedRealtime, String bootId) {
        this.serverTime = serverTime;
        this.elapsedRealtime = elapsedRealtime;
        this.bootId = bootId;
    }

    /**
     * All three keys must be present and convertible, or JSONException is thrown.
     */
    public ServerTimeRecord(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        this.serverTime = jo.getLong("serverTime");
        this.elapsedRealtime = jo.getLong("elapsedRealtime");
        this.bootId = jo.getString("bootId");
    }
}
