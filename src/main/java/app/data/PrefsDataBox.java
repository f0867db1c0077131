/*
 * DataBox backed by shared preferences through SharedPreferencesUtil, with every read and write
 * done synchronously on the calling thread. The remote getters here return the local values. One
 * preference-change listener is created on first registration and forwards each changed key to
 * notifyDataChanged. It is unregistered and dropped once the last DataBox listener goes away.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.databox.SharedPreferencesUtil;
import app.log.DebugLog;

public class PrefsDataBox extends DataBox {

    public PrefsDataBox(Context context) {
        super(context);
    }

    @Override
    public boolean readBoolean(String key, boolean defValue) {
        boolean ret = SharedPreferencesUtil.getBoolean(context, key, defValue);
        DebugLog.debug("SpBuilder", "getBoolean#key:" + key + " default:" +
                defValue + " return:" + ret);
        return ret;
    }

    @Override
    public int readInt(String key, int defValue) {
        return SharedPreferencesUtil.getInt(context, key, defValue);
    }

    @Override
    public long readLong(String key, long defValue) {
        return SharedPreferencesUtil.getLong(context, key, defValue);
    }

    @Override
    public boolean getRemoteBoolean(String key, boolean defValue) {
        // Same as readBoolean here; this class has no separate remote source.
        return readBoolean(key, defValue);
    }

    @Override
    public int getRemoteInt(String key, int defValue) {
        DebugLog.debug("SpBuilder", "getRemoteInt#key:" + key + " default:" +
                defValue);
        return readInt(key, defValue);
    }

    @Override
    public String readString(String key, String defValue) {
        return SharedPreferencesUtil.getString(context, key, defValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SharedPreferencesUtil.putBoolean(context, key, value);
        DebugLog.debug("SpBuilder", "putBoolean#key:" + key + " value:" + value);
    }

    @Override
    public void putInt(String key, int value) {
        SharedPreferencesUtil.putInt(context, key, value);
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferencesUtil.putLong(context, key, value);
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferencesUtil.putString(context, key, value);
    }

    /**
     * Holds the registered lambda so the same instance can be handed to unregisterListener; null
     * means nothing is registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    private void onPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        notifyDataChanged(s);
    }

    @Override
    protected void registerListener() {
        // addListener calls this on every add, so the null check makes every call after the first
        // do nothing.
        if (listener == null) {
            listener = (sharedPreferences, s) -> onPreferenceChanged(sharedPreferences, s);
            SharedPreferencesUtil.registerListener(context, listener);
        }
    }

    @Override
    public void removeValue(String key) {
        SharedPreferencesUtil.remove(context, key);
    }

    @Override
    protected void unregisterListener() {
        // Clearing the field lets a later addListener register a fresh listener, and a second
        // unregister call does nothing.
        if (listener != null) {
            SharedPreferencesUtil.unregisterListener(context, listener);
            listener = null;
        }
    }
}
