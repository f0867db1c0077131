/*
 * DataBox backed by a content provider reached through DataBoxProviderHelper. Reads run
 * synchronously on the caller's thread. Writes and removals are posted to a background-thread
 * executor and return at once, so a read straight after a put may still see the old value. Change
 * watching pairs a ContentObserver on the provider URI, delivered through the main-thread handler,
 * with helper registration posted to the background executor. The observer turns each changed URI
 * into a key for notifyDataChanged.
 */
package app.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.databox.DataBoxProviderHelper;
import app.log.DebugLog;
import app.magazine.HandlerExecutor;
import app.magazine.MainThreadUtil;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

public class ProviderDataBox extends DataBox {

    /**
     * Non-null exactly while change watching is registered; it is the flag that keeps register and
     * unregister from acting twice.
     */
    private ContentObserver contentObserver;

    public ProviderDataBox(Context context) {
        super(context);
    }

    @Override
    public boolean readBoolean(String key, boolean defValue) {
        DebugLog.debug("ProviderBuilder", "getBoolean#key:" + key + " default:" + defValue +
                " context:" + context + " co:" + contentObserver);
        // Without a context no provider query is possible, so the default is returned.
        if (context == null) {
            return defValue;
        }
        boolean ret = defValue;
        // Helper failures are logged and the default is returned; readBoolean is the only read
        // here that catches them, so the other reads pass exceptions to the caller.
        try {
            ret = DataBoxProviderHelper.getBoolean(context, key, defValue);
        } catch (Exception e) {
            Log.d("ProviderBuilder", "getBoolean exception:" + e);
        }
        DebugLog.debug("ProviderBuilder", "getBoolean#key:" + key + " default:" + defValue + " return:" + ret);
        return ret;
    }

    @Override
    public int readInt(String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return DataBoxProviderHelper.getInt(context, key, defValue);
    }

    @Override
    public long readLong(String key, long defValue) {
        if (context == null) {
            return defValue;
        }
        return DataBoxProviderHelper.getLong(context, key, defValue);
    }

    @Override
    public boolean getRemoteBoolean(String key, boolean defValue) {
        DebugLog.debug("ProviderBuilder", "getBoolean#key:" + key + " default:" + defValue +
                " context:" + context + " co:" + contentObserver);
        if (context == null) {
            return defValue;
        }
        boolean ret = DataBoxProviderHelper.getBoolean(context, key, defValue);
        DebugLog.debug("ProviderBuilder", "getBoolean#key:" + key + " default:" + defValue + " return:" + ret);
        return ret;
    }

    @Override
    public int getRemoteInt(String key, int defValue) {
        DebugLog.debug("ProviderBuilder", "getRemoteInt#key:" + key + " default:" + defValue +
                " context:" + context + " co:" + contentObserver);
        if (context == null) {
            return defValue;
        }
        int ret = DataBoxProviderHelper.getInt(context, key, defValue);
        DebugLog.debug("ProviderBuilder", "getRemoteInt result:" + ret);
        return ret;
    }

    @Override
    public String readString(String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return DataBoxProviderHelper.getString(context, key, defValue);
    }

    private void writeBoolean(String key, boolean value) {
        // Runs on the background thread; with no context the write is dropped silently.
        if (context != null) {
            DataBoxProviderHelper.putBoolean(context, key, value);
            DebugLog.debug("ProviderBuilder", "putBoolean#key:" + key + " value:" + value);
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // Returns before the value is stored; the write happens when the executor runs
        // writeBoolean.
        executor.execute(() -> writeBoolean(key, value));
    }

    private void writeInt(String key, int value) {
        if (context != null) {
            DataBoxProviderHelper.putInt(context, key, value);
        }
    }

    @Override
    public void putInt(String key, int value) {
        executor.execute(() -> writeInt(key, value));
    }

    private void writeLong(String key, long value) {
        if (context != null) {
            DataBoxProviderHelper.putLong(context, key, value);
        }
    }

    @Override
    public void putLong(String key, long value) {
        executor.execute(() -> writeLong(key, value));
    }

    private void writeString(String key, String value) {
        if (context != null) {
            DataBoxProviderHelper.putString(context, key, value);
        }
    }

    @Override
    public void putString(String key, String value) {
        executor.execute(() -> writeString(key, value));
    }

    private void onListenerRegistered() {
        if (context != null) {
            DataBoxProviderHelper.registerListener(context);
        }
    }

    @Override
    protected void registerListener() {
        DebugLog.debug("ProviderBuilder", "registerListener:");
        if (contentObserver == null) {
            // Built with the main-thread handler, so onChange and the listener callbacks it
            // triggers run on the main thread.
            contentObserver = new ContentObserver(MainThreadUtil.mainHandler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    DebugLog.debug("ProviderBuilder", "onChange:" + uri.toString());
                    super.onChange(selfChange, uri);
                    // The changed key is the last non-empty segment of the uri path
                    String key = "";
                    try {
                        // For a path of /box/volume the split yields an empty string, box and
                        // volume, so key becomes volume; a trailing slash adds no segment. A null
                        // path throws here, is caught, and leaves key empty.
                        String[] ss = uri.getPath().split("/");
                        for (String s : ss) {
                            if (!TextUtils.isEmpty(s)) {
                                key = s;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Listeners are notified even when no segment was found, with an empty key.
                    notifyDataChanged(key);
                }
            };
            // The helper is told about the listener on the background thread, while the observer
            // below is registered at once on the calling thread.
            executor.execute(this::onListenerRegistered);
            // notifyForDescendants is true, so changes to any URI under PROVIDER_URI reach the
            // observer.
            context.getContentResolver().registerContentObserver(DataBoxProviderHelper.PROVIDER_URI,
                    true, contentObserver);
        }
    }

    private void deleteKey(String key) {
        if (context != null) {
            DataBoxProviderHelper.remove(context, key);
        }
    }

    @Override
    public void removeValue(String key) {
        executor.execute(() -> deleteKey(key));
    }

    private void onListenerUnregistered() {
        if (context != null) {
            DataBoxProviderHelper.unregisterListener(context);
        }
    }

    @Override
    protected void unregisterListener() {
        DebugLog.debug("ProviderBuilder", "unRegisterListener:");
        if (this.contentObserver != null) {
            // The observer stops at once and the helper is told later on the background thread.
            // Clearing the field lets a later addListener build a new observer.
            context.getContentResolver().unregisterContentObserver(contentObserver);
            executor.execute(this::onListenerUnregistered);
            contentObserver = null;
        }
    }

    /**
     * One executor shared by every write, removal and helper registration call in this class.
     */
    private final HandlerExecutor executor = new HandlerExecutor(WallpaperExecutors.backgroundThread);
}
