/*
 * Abstract key-value store: subclasses supply typed reads, writes, removal and change watching,
 * while the get overloads without a default pass false, 0, 0L or an empty string to the matching
 * read method. Listeners live in a map used as a set under listenerLock. Every addListener calls
 * registerListener, and removing the last listener calls unregisterListener, so subclasses must
 * tolerate repeated registration. Subclasses report a changed key through notifyDataChanged, which
 * passes it on to the listeners.
 */
package app.data;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

import app.log.DebugLog;

public abstract class DataBox {

    public interface DataListener {
        void onDataChanged(String key);
    }

    protected Context context;

    public DataBox(Context context) {
        this.context = context;
    }

    public boolean getBoolean(String key) {
        return readBoolean(key, false);
    }

    public abstract boolean readBoolean(String key, boolean defValue);

    public boolean getBoolean(String key, boolean defValue) {
        return readBoolean(key, defValue);
    }

    public int getInt(String key) {
        return readInt(key, 0);
    }

    public abstract int readInt(String key, int defValue);

    public int getInt(String key, int defValue) {
        return readInt(key, defValue);
    }

    public long getLong(String key) {
        return readLong(key, 0);
    }

    public abstract long readLong(String key, long defValue);

    public long getLong(String key, long defValue) {
        return readLong(key, defValue);
    }

    public abstract boolean getRemoteBoolean(String key, boolean defValue);

    public abstract int getRemoteInt(String key, int defValue);

    public String getString(String key) {
        return readString(key, "");
    }

    public abstract String readString(String key, String defValue);

    public String getString(String key, String defValue) {
        return readString(key, defValue);
    }

    /**
     * Callbacks run on the caller's thread while listenerLock is held. Iterating over a copy of
     * the key set lets a listener add or remove listeners from inside onDataChanged without a
     * ConcurrentModificationException, since the lock is reentrant.
     */
    protected void notifyDataChanged(String key){
        synchronized (listenerLock) {
            DebugLog.debug("DataBox", "notifyDataChanged key:" + key + " mListeners:" + listeners.size());
            if (listeners.isEmpty()) {
                return;
            }
            for (DataListener l : new HashSet<>(listeners.keySet())) {
                // HashMap accepts a null key and addListener does not reject null, so a null entry
                // may be present; it is skipped here.
                if(l != null){
                    DebugLog.debug("DataBox", "notifyDataChanged key:" + key + " onDataChanged:" + l);
                    l.onDataChanged(key);
                }
            }
        }
    }

    public abstract void putBoolean(String key, boolean value);

    public abstract void putInt(String key, int value);

    public abstract void putLong(String key, long value);

    public abstract void putString(String key, String value);


    protected abstract void registerListener();

    private final Object listenerLock = new Object();
    private static final Object PRESENT = new Object();
    // Used as a set of listeners; the value is always PRESENT
    private final HashMap<DataListener, Object> listeners = new HashMap<>();
    public void addListener(DataListener l){
        synchronized (listenerLock){
            // A duplicate listener only replaces its own entry, so it is still notified once per
            // change.
            listeners.put(l, PRESENT);
            registerListener();
        }
    }

    public abstract void removeValue(String key);

    protected abstract void unregisterListener();

    public void removeListener(DataListener l){
        synchronized (listenerLock){
            listeners.remove(l);
            // Runs even when l was never registered, as long as no listeners remain.
            if(listeners.isEmpty()){
                unregisterListener();
            }
        }
    }
}
