/*
 * Holds one stored event and turns it into the JSON line that an upload file carries. from()
 * builds a record from a database cursor row, reading the columns tid, name, data, time, type and
 * _id.
 */
package app.uid;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event as it is stored; type 1 and 2 are stored with priority.
 */
public class EventRecord {
    /**
     * Stays 0 unless from() copies the row's _id, so a record made by the constructor puts id 0 in
     * toJson.
     */
    public long id;
    public final long tid;
    public final String name;
    public final String data;
    public final long time;
    private final int type;

    public EventRecord(long tid, String name, String data, long time, int type) {
        this.tid = tid;
        this.name = name;
        this.data = data;
        this.time = time;
        this.type = type;
    }

    static EventRecord from(Cursor cursor) {
        EventRecord record = new EventRecord(cursor.getLong(cursor.getColumnIndexOrThrow("tid")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("data")),
                cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        record.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        return record;
    }

    public int getType() {
        return type;
    }

    /** The line this event takes in an upload file. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("tid", tid);
        json.put("event", name);
        json.put("ts", time);
        // data is parsed rather than copied as text, so the line nests it as an object; text that
        // is not a JSON object throws JSONException here.
        json.put("data", new JSONObject(data));
        return json;
    }
}
