/*
 * Holds one session's batch of events with a time, count and event keys; the nested EventKey
 * identifies an event by sequence number and timestamp.
 */
package app.event;

import java.util.List;

public class EventBatch {
    public String sessionId;
    public List events;
    public long time;
    public int count;
    public List eventKeys;

    EventBatch() {
    }

    EventBatch(String sessionId) {
        this.sessionId = sessionId;
    }

    public static class EventKey {
        public long timestamp;
        public int type;
        public int seq;

        EventKey(int type, int seq, long timestamp) {
            this.type = type;
            this.seq = seq;
            this.timestamp = timestamp;
        }

        /**
         * The type is left out of the key, so seq 7 at timestamp 1000 gives "7-1000" whatever its
         * type.
         */
        public String buildKey() {
            return seq + "-" + timestamp;
        }
    }
}
