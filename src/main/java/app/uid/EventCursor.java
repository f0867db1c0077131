/*
 * Wraps an Android Cursor: call next() until it returns false, read each row with get(), then
 * close().
 */
package app.uid;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Walks stored events one record at a time.
 */
public class EventCursor implements Closeable {
    private final Cursor cursor;

    EventCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean next() {
        return cursor.moveToNext();
    }

    /**
     * Valid only after next() has returned true.
     */
    public EventRecord get() {
        return EventRecord.from(cursor);
    }

    @Override
    public void close() {
        cursor.close();
    }
}
