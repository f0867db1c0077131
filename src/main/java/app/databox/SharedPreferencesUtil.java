/*
 * Typed helpers over one SharedPreferences file that may only be opened from one fixed package.
 * Every accessor that reaches the file goes through getPreferences, which checks the context and
 * the package and, when a separate version file holds a nonzero number, wipes the settings file
 * once before handing it out. Put and get methods skip empty keys, returning silently or with the
 * default; the object-list helpers keep lists as a JSON string through fastjson.
 */
package app.databox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 封装SharedPreferences
 */
public abstract class SharedPreferencesUtil {

    /**
     * Throws IllegalArgumentException for a null context and RuntimeException outside the allowed
     * package, so every put or get with a non-empty key fails the same way.
     */
    private static SharedPreferences getPreferences(Context context){
        if (context == null) {
            throw new IllegalArgumentException("SharedPreferencesUtil-getSP context is null!");
        }
        if(!isLockScreenProcess(context)){
            throw new RuntimeException("SharedPreferencesUtil-This method is not allowed to be used outside the magazine lock screen process!");
        }
        SharedPreferences sp = context.getSharedPreferences("MgzSettingsActivity",Context.MODE_PRIVATE);

        // Version marker lives in a file of its own so that clearing the settings file does not
        // erase it; an absent marker reads as 0.
        SharedPreferences vsp = context.getSharedPreferences("SP_VERSION",Context.MODE_PRIVATE);
        int version = vsp.getInt("SP_VERSION",0);
        // A nonzero marker, e.g. 3, clears every setting and resets the marker to 0, so the wipe
        // runs once and later calls skip it. apply() updates the in-memory copy at once, so the
        // returned sp is already empty before the disk write ends.
        if(version != 0){
            Log.d("SharedPreferencesUtil-","clear old data.");
            sp.edit().clear().apply();
            vsp.edit().putInt("SP_VERSION",0).apply();
        }
        return sp;
    }

    /**
     * Compares the context's package name with a fixed name, so every process of that package
     * counts as allowed. A null application context gives false; a null context itself throws
     * NullPointerException.
     */
    public static boolean isLockScreenProcess(Context context){
        Context appCtx = context.getApplicationContext();
        if(appCtx == null){
            return false;
        }
        String packageName = context.getPackageName();
        if(TextUtils.equals(packageName,"com.transsion.magazineservice")){
            return true;
        }
        return false;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Empty or null key: the write is dropped before any context or package check.
        if(TextUtils.isEmpty(key)) return;
        getPreferences(context).edit().putBoolean(key,value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        if(TextUtils.isEmpty(key)) return;
        getPreferences(context).edit().putInt(key,value).apply();
    }

    public static void putLong(Context context, String key, long value){
        if(TextUtils.isEmpty(key)) return;
        getPreferences(context).edit().putLong(key,value).apply();
    }

    public static void putFloat(Context context, String key, float value){
        if(TextUtils.isEmpty(key)) return;
        getPreferences(context).edit().putFloat(key,value).apply();
    }

    public static void putString(Context context, String key, String value){
        if(TextUtils.isEmpty(key)) return;
        getPreferences(context).edit().putString(key,value).apply();
    }


    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener){
        getPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context,SharedPreferences.OnSharedPreferenceChangeListener listener){
        getPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultVal){
        // An empty key returns defaultVal without opening the file, so the package check is
        // skipped too.
        if(TextUtils.isEmpty(key)) return defaultVal;
        return getPreferences(context).getBoolean(key, defaultVal);
    }

    public static int getInt(Context context, String key, int defaultVal){
        if(TextUtils.isEmpty(key)) return defaultVal;
        return getPreferences(context).getInt(key, defaultVal);
    }

    public static long getLong(Context context, String key, long defaultVal){
        if(TextUtils.isEmpty(key)) return defaultVal;
        return getPreferences(context).getLong(key, defaultVal);
    }

    public static float getFloat(Context context, String key, float defaultVal){
        if(TextUtils.isEmpty(key)) return defaultVal;
        return getPreferences(context).getFloat(key, defaultVal);
    }

    public static String getString(Context context, String key, String defaultVal){
        if(TextUtils.isEmpty(key)) return defaultVal;
        return getPreferences(context).getString(key, defaultVal);
    }

    /**
     * No empty-key guard here, unlike the other writers; the key goes straight to the editor.
     */
    public static void remove(Context context, String key){
        getPreferences(context).edit().remove(key).apply();
    }

    /**
     * Returns null when the stored text is empty or missing, the key is empty, or parsing or the
     * package check throws; otherwise a list whose elements fastjson builds as clazz.
     */
    public static List getObjectList(Context context, String key, Class clazz){
        try {
            String json = getJson(context, key);
            if (!TextUtils.isEmpty(json)) {
                return JSON.parseArray(json, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getJson(Context context, String key){
        // An empty key and a missing value both give an empty string, which getObjectList treats
        // as no list.
        return !TextUtils.isEmpty(key) ? getString(context, key, "") : "";
    }

    public static void putObjectList(Context context, String key, List list){
        if (context == null) return;
        try {
            // A null list removes the key rather than storing JSON null, so a later getObjectList
            // returns null.
            if (list == null) {
                remove(context, key);
                return;
            }
            putString(context, key, JSON.toJSONString(list));
        } catch (Exception e) {
            // Exceptions from serialisation and from the package check are swallowed, so a failed
            // store is silent.
            e.printStackTrace();
        }
    }
}
