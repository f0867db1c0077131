/*
 * Keeps the event SDK's data in three SQLite tables, created at schema version 1. Each call picks
 * its table through TableType. Every public method except clear() goes through run(), which opens
 * the writable database and wraps any RuntimeException in a TrackException that carries the
 * operation's name. Lists of ids become IN clauses with one placeholder per id, and config rows
 * are written through upsert(). insert() notifies every registered listener of the tid it wrote,
 * while the read methods hand their results to the listener passed in that call.
 */
package app.uid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.SceneConfig;
import app.config.SceneItem;
import app.event.AppHost;
import app.monitor.TrackException;
import com.transsion.athena.data.AppIdData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event SDK's SQLite store: the tracked events, one config row per app id (0 = global) and
 * each tid's switch. Every value goes into its SQL as a parameter. A failure comes back as a
 * {@link TrackException}.
 */
public class EventDatabase extends SQLiteOpenHelper {

    /**
     * Maps each kind of data to its table name. Callers must pass the type whose columns a method
     * uses; for example, saveTidConfig writes the tid and enabled columns, which only tid_config
     * has.
     */
    public enum TableType {
        EVENTS("events"), APPID_CONFIG("appid_config"), TID_CONFIG("tid_config");

        final String table;

        TableType(String table) {
            this.table = table;
        }
    }

    private interface Work<T> {
        T run(SQLiteDatabase db);
    }

    /**
     * Copy-on-write, so a listener can register while insert() is iterating without causing a
     * ConcurrentModificationException.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public EventDatabase(Context context, String name) {
        // Creating the helper does not create the file; the first getWritableDatabase() call
        // inside run() does that and runs onCreate.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A state of 0 means the event is not uploaded yet; queryForUpload reads only these rows,
        // and markUploaded and updateEventState change the value.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER, name TEXT, "
                + "data TEXT, time INTEGER, type INTEGER, priority INTEGER, state INTEGER DEFAULT 0)");
        // pull_interval has no default, unlike the other numeric columns, so a row created only
        // through saveAppId keeps it null.
        db.execSQL("CREATE TABLE appid_config (appid INTEGER PRIMARY KEY, app_info TEXT, type INTEGER DEFAULT 0, "
                + "version INTEGER DEFAULT 0, next_check INTEGER DEFAULT 0, retry INTEGER DEFAULT 0, "
                + "pull_interval INTEGER, state INTEGER DEFAULT 0, config TEXT)");
        db.execSQL("CREATE TABLE tid_config (tid INTEGER PRIMARY KEY, enabled INTEGER, config TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * SQLiteException is a RuntimeException, so a failed open, a constraint failure from
     * insertOrThrow or a missing column in getColumnIndexOrThrow all reach the caller as
     * TrackException.
     */
    private <T> T run(String what, Work<T> work) throws TrackException {
        try {
            return work.run(getWritableDatabase());
        } catch (RuntimeException e) {
            throw new TrackException(what, e);
        }
    }

    /**
     * Appends each id's string form to args in order, so args must already hold the values for any
     * earlier placeholders. For example, ids [2490, 2491] give "tid IN (?,?)" and add "2490" and
     * "2491". An empty list gives "tid IN ()", which SQLite treats as matching no row.
     */
    private static String in(String column, List ids, List<String> args) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < ids.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(ids.get(i)));
        }
        return sb.append(')').toString();
    }

    /**
     * The finally block closes the cursor even when EventRecord.from throws, so no caller is left
     * holding an open cursor.
     */
    private static List<EventRecord> records(Cursor cursor) {
        List<EventRecord> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(EventRecord.from(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores the event with the given priority; gives how many events its tid now has stored.
     */
    public int insert(TableType type, EventRecord record, int insertType) throws TrackException {
        // The write and the count share one run() call. The count covers every stored event of
        // that tid in the table, not just the new row.
        int count = run("insert", db -> {
            ContentValues values = new ContentValues();
            values.put("tid", record.tid);
            values.put("name", record.name);
            values.put("data", record.data);
            values.put("time", record.time);
            values.put("type", record.getType());
            // load() filters on this priority column.
            values.put("priority", insertType);
            // The new row id goes back into record.id, which deleteEvent can later use.
            record.id = db.insertOrThrow(type.table, null, values);
            return (int) DatabaseUtils.queryNumEntries(db, type.table, "tid=?", new String[]{String.valueOf(record.tid)});
        });
        // Listeners hear only after a successful insert, because a TrackException leaves the
        // method before this loop.
        for (ChangeListener listener : listeners) {
            listener.onTidChange(record.tid);
        }
        return count;
    }

    /**
     * Hands each event of the given priority to the listener; gives their count.
     */
    public int load(TableType type, int listType, ChangeListener listener) throws TrackException {
        // The whole result is read and the cursor closed before the first callback, in _id order,
        // which is insertion order.
        List<EventRecord> list = run("load", db -> records(db.query(type.table, null, "priority=?",
                new String[]{String.valueOf(listType)}, null, null, "_id")));
        for (EventRecord record : list) {
            listener.onTidChange(record);
        }
        return list.size();
    }

    /**
     * Adds every stored event to the list and then hands the list to the listener.
     */
    public int loadList(TableType type, ArrayList eventList, ChangeListener listener) throws TrackException {
        // Appends to the caller's list instead of replacing it, so the count returned includes any
        // entries already in eventList.
        eventList.addAll(run("loadList", db -> records(db.query(type.table, null, null, null, null, null, "_id"))));
        if (listener != null) {
            listener.onTidChange(eventList);
        }
        return eventList.size();
    }

    /**
     * The events of tid after lastId recorded until the given time, rows first (inclusive) to last
     * (exclusive) of them, oldest first.
     */
    public EventCursor query(TableType type, long lastId, long tid, String time, int first, int last) throws TrackException {
        // first and last choose a window: first 20 and last 50 give LIMIT 30 OFFSET 20, rows 20 to
        // 49 of the matches. When last is below first, the LIMIT is negative, which SQLite reads
        // as no limit. The CASTs turn the bound text into integers. The caller owns the returned
        // EventCursor and must close it.
        return run("query", db -> new EventCursor(db.rawQuery("SELECT * FROM " + type.table
                        + " WHERE _id>? AND tid=? AND time<=? ORDER BY _id LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
                new String[]{String.valueOf(lastId), String.valueOf(tid), time,
                        String.valueOf(last - first), String.valueOf(first)})));
    }

    /**
     * Drops the events of tid up to lastRecordId recorded until the given time.
     */
    public int delete(TableType type, long lastRecordId, long tid, String time) throws TrackException {
        // Unlike query(), the bound on _id here is inclusive, so passing the last id read also
        // drops that row. Returns the number of rows deleted.
        return run("delete", db -> db.delete(type.table, "_id<=? AND tid=? AND time<=?",
                new String[]{String.valueOf(lastRecordId), String.valueOf(tid), time}));
    }

    public void deleteEvent(TableType type, int eventId) throws TrackException {
        // eventId is the row _id that insert() stored in record.id.
        run("deleteEvent", db -> db.delete(type.table, "_id=?", new String[]{String.valueOf(eventId)}));
    }

    /**
     * Gives the events of the given tids that are not uploaded yet, after lastId and recorded until
     * the given time, one by one to the listener.
     */
    public void queryForUpload(TableType type, List appIds, long lastId, String time, ChangeListener listener) throws TrackException {
        // Order matters: lastId and time fill the first two placeholders, then in() appends the
        // ids for the IN clause.
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(lastId));
        args.add(time);
        // The values in appIds are matched against the tid column.
        String where = "state=0 AND _id>? AND time<=? AND " + in("tid", appIds, args);
        List<EventRecord> list = run("queryForUpload", db -> records(db.query(type.table, null, where,
                args.toArray(new String[0]), null, null, "_id")));
        for (EventRecord record : list) {
            listener.onTidChange(record);
        }
    }

    public void markUploaded(TableType type, List appIds, String time) throws TrackException {
        List<String> args = new ArrayList<>();
        args.add(time);
        // Has no _id bound, so it sets state 1 on every event of those tids up to time, including
        // rows stored after queryForUpload read its batch.
        String where = "time<=? AND " + in("tid", appIds, args);
        ContentValues values = new ContentValues();
        values.put("state", 1);
        run("markUploaded", db -> db.update(type.table, values, where, args.toArray(new String[0])));
    }

    public void updateEventState(TableType type, String eventId, long state) throws TrackException {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Matches the name column, so every event stored under that name gets the new state, not a
        // single row.
        run("updateEventState", db -> db.update(type.table, values, "name=?", new String[]{eventId}));
    }

    /**
     * Drops every event of the given tids and tells the listener which ("2490,2491").
     */
    public void cleanup(TableType type, List appIds, ChangeListener listener) throws TrackException {
        // args receives only the ids, so the string passed to the listener names exactly the tids
        // that were matched. The listener runs only after the delete succeeded.
        List<String> args = new ArrayList<>();
        String where = in("tid", appIds, args);
        run("cleanup", db -> db.delete(type.table, where, args.toArray(new String[0])));
        if (listener != null) {
            listener.onTidChange(String.join(",", args));
        }
    }

    /**
     * Tries an update first and inserts only when no row matched. The key is put into values only
     * on the insert path, so callers build values without it and the update never rewrites the
     * key.
     */
    private static void upsert(SQLiteDatabase db, String table, String key, long id, ContentValues values) {
        if (db.update(table, values, key + "=?", new String[]{String.valueOf(id)}) == 0) {
            values.put(key, id);
            db.insertOrThrow(table, null, values);
        }
    }

    public void saveAppId(TableType type, AppIdData appIdData) throws TrackException {
        ContentValues values = new ContentValues();
        values.put("app_info", appIdData.json);
        run("saveAppId", db -> {
            upsert(db, type.table, "appid", appIdData.index, values);
            return null;
        });
    }

    /**
     * Stores a config; with updateTimes also its next fetch time and retries.
     */
    public void saveGlobalConfig(TableType type, SceneConfig config, boolean updateTimes) throws TrackException {
        ContentValues values = new ContentValues();
        // config.getDimension() fills the version column.
        values.put("version", config.getDimension());
        values.put("pull_interval", config.getPullInterval());
        values.put("state", config.getState());
        values.put("config", config.getJson());
        // Without updateTimes, an existing row keeps its next_check and retry, and a new row takes
        // their schema default of 0.
        if (updateTimes) {
            values.put("next_check", config.getNextCheck());
            values.put("retry", config.getRetryCount());
        }
        run("saveGlobalConfig", db -> {
            upsert(db, type.table, "appid", config.appId, values);
            return null;
        });
    }

    public void saveTidConfig(TableType type, SceneItem item) throws TrackException {
        ContentValues values = new ContentValues();
        // SQLite has no boolean type, so enabled is stored as 1 or 0.
        values.put("enabled", item.enabled ? 1 : 0);
        values.put("config", item.json);
        run("saveTidConfig", db -> {
            upsert(db, type.table, "tid", item.tid, values);
            return null;
        });
    }

    public void deleteAppIds(TableType type, List appIds) throws TrackException {
        List<String> args = new ArrayList<>();
        String where = in("appid", appIds, args);
        // Removes only the config rows; events stored for those ids stay until cleanup() runs.
        run("deleteAppIds", db -> db.delete(type.table, where, args.toArray(new String[0])));
    }

    public void updateAppIds(TableType type, List appIds, int configType) throws TrackException {
        ContentValues values = new ContentValues();
        values.put("type", configType);
        // Runs one UPDATE per id, and an id that has no row is skipped rather than inserted.
        run("updateAppIds", db -> {
            for (Object appId : appIds) {
                db.update(type.table, values, "appid=?", new String[]{String.valueOf(appId)});
            }
            return null;
        });
    }

    /**
     * Every stored app id (0 = global) with its config.
     */
    public List getAppIdConfigs(TableType type) throws TrackException {
        // Rows come in ascending appid order.
        return run("getAppIdConfigs", db -> {
            List<SceneConfig> list = new ArrayList<>();
            try (Cursor c = db.query(type.table, null, null, null, null, null, "appid")) {
                while (c.moveToNext()) {
                    // A null pull_interval, as left by a row that saveAppId created, reads as
                    // SceneConfig.DEFAULT_PULL_INTERVAL instead of 0.
                    int pull = c.getColumnIndexOrThrow("pull_interval");
                    list.add(new SceneConfig(c.getInt(c.getColumnIndexOrThrow("appid")),
                            c.getInt(c.getColumnIndexOrThrow("version")),
                            c.getLong(c.getColumnIndexOrThrow("next_check")),
                            c.getInt(c.getColumnIndexOrThrow("retry")),
                            c.isNull(pull) ? SceneConfig.DEFAULT_PULL_INTERVAL : c.getLong(pull),
                            c.getInt(c.getColumnIndexOrThrow("state")),
                            c.getString(c.getColumnIndexOrThrow("config"))));
                }
            }
            return list;
        });
    }

    /**
     * Only insert() calls these listeners.
     */
    public void registerListener(ChangeListener listener) throws TrackException {
        listeners.add(listener);
    }

    public void clear() {
        // Empties all three tables but keeps their schema. Unlike the other methods, it logs a
        // failure instead of throwing.
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (TableType type : TableType.values()) {
                db.delete(type.table, null, null);
            }
        } catch (RuntimeException e) {
            AppHost.logger.error(e);
        }
    }

    /**
     * Closes the database so that everything written is on disk; the next call opens it again.
     */
    public void flush(boolean close) {
        // With close false this does nothing.
        if (close) {
            close();
        }
    }
}
