/*
 * Exposes shared preferences to a fixed set of caller packages through ContentProvider.call; the
 * table-style methods do nothing. call checks the caller, then getBundle picks a branch by method
 * name. Each branch reads or writes the key given in arg and returns the result under
 * EXTRA_KEY_VALUE in a new Bundle. When the provider is created it registers one preference change
 * listener. From then on each changed key becomes a content-resolver change notice on a URI built
 * from that key, so observers of that URI hear of writes made through this provider.
 */
package com.transsion.magazineservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.databox.DataBoxProviderHelper;
import app.databox.SharedPreferencesUtil;
import app.log.DebugLog;

public class SpProvider extends ContentProvider {

     private static final String LOG_PREFIX = "SpProvider-";

     /**
      * These strings are matched exactly in getBundle's switch; any other method name returns an
      * empty bundle.
      */
     private static final String METHOD_REGISTERLISTENER = "METHOD_REGISTERLISTENER";
     private static final String METHOD_UNREGISTERLISTENER = "METHOD_UNREGISTERLISTENER";
     private static final String METHOD_PUT_STRING = "METHOD_PUT_STRING";
     private static final String METHOD_GET_STRING = "METHOD_GET_STRING";
     private static final String METHOD_PUT_INT = "METHOD_PUT_INT";
     private static final String METHOD_GET_INT = "METHOD_GET_INT";
     private static final String METHOD_PUT_LONG = "METHOD_PUT_LONG";
     private static final String METHOD_GET_LONG = "METHOD_GET_LONG";
     private static final String METHOD_PUT_FLOAT = "METHOD_PUT_FLOAT";
     private static final String METHOD_GET_FLOAT = "METHOD_GET_FLOAT";
     private static final String METHOD_PUT_BOOLEAN = "METHOD_PUT_BOOLEAN";
     private static final String METHOD_GET_BOOLEAN = "METHOD_GET_BOOLEAN";
     private static final String METHOD_REMOVE = "METHOD_REMOVE";

     /**
      * EXTRA_KEY_VALUE is both the input slot for put values and the output slot for every result;
      * EXTRA_KEY_DEFAULT_VALUE carries the fallback for get calls.
      */
     private static final String EXTRA_KEY_VALUE = "EXTRA_KEY_VALUE";
     private static final String EXTRA_KEY_DEFAULT_VALUE = "EXTRA_KEY_DEFAULT_VALUE";

     /**
      * Stored as 1 by METHOD_REGISTERLISTENER and 0 by METHOD_UNREGISTERLISTENER.
      */
     private static final String KEY_SWITCH_REGISTERED = "SP_LISTENER_REGISTER_STATE";
     private static final String KEY_CAROUSEL_ENABLED = "mgz_lockscreen_carousel_enabled";
    
     /**
      * Kept in a field so ensureListenerRegistered creates and registers it at most once per
      * provider instance.
      */
     private SharedPreferences.OnSharedPreferenceChangeListener mListener;
    
     @Override
     public boolean onCreate() {
         // Registers the change listener as soon as the provider exists, without waiting for the
         // first call.
         checkRegisterState();
         return false;
     }
    
     @Override
     public Cursor query(Uri uri, String[] projection, String selection, 
             String[] selectionArgs, String sortOrder) {
         // Table-style access is not served; all reads and writes go through call.
         return null;
     }
    
     @Override
     public String getType(Uri uri) {
         return null;
     }
    
     @Override
     public Uri insert(Uri uri, ContentValues values) {
         return null;
     }
    
     @Override
     public int delete(Uri uri, String selection, String[] selectionArgs) {
         return 0;
     }
    
     @Override
     public int update(Uri uri, ContentValues values, String selection,
             String[] selectionArgs) {
         return 0;
     }
    
     private Uri buildUri(String key) {
         // No separator is added: a key "abc" is appended directly to the end of PROVIDER_URI's
         // text.
         return Uri.parse(DataBoxProviderHelper.PROVIDER_URI + key);
     }
    
     @Override
     public Bundle call(String method, String arg, Bundle extras) {
         // A caller whose package cannot be found gives null, which matches none of the four names
         // and is rejected below.
         String callingPackage = getCallingPackage();    
         
         if (!TextUtils.equals("com.android.systemui", callingPackage)
                 && !TextUtils.equals("com.transsion.magazineservice", callingPackage)
                 && !TextUtils.equals("com.transsion.server", callingPackage)
                 && !TextUtils.equals("android", callingPackage)) {

             DebugLog.error(LOG_PREFIX, "call provider error, callingPackage:" + callingPackage);
             // Rejected callers get null instead of a bundle, which callers can tell apart from
             // the empty bundle an unknown method gets.
             return null;
         }
         return getBundle(method, arg, extras);
     }
    
     /**
      * Always returns a non-null bundle. A null method makes the switch throw, and that is caught,
      * so it also gets an empty bundle. Typed get and put calls with null extras skip both the
      * read and the write, and the result has no entry.
      */
     private Bundle getBundle(String method, String arg, Bundle extras) {
         DebugLog.debug(LOG_PREFIX, "getBundle, method:" + method + " arg:" + arg + " extras:" + extras);
         Bundle bundle = new Bundle();
         try {
             switch (method) {
                 case METHOD_REGISTERLISTENER:
                     // The register and unregister methods only store this flag and add nothing to
                     // the result; the listener is registered in onCreate either way.
                     SharedPreferencesUtil.putInt(getContext(), KEY_SWITCH_REGISTERED, 1);
                     break;
                 case METHOD_UNREGISTERLISTENER:
                     SharedPreferencesUtil.putInt(getContext(), KEY_SWITCH_REGISTERED, 0);
                     break;
                 case METHOD_PUT_STRING:
                     if (extras != null) {
                         // A missing value gives null from getString, and that null is passed on
                         // to the store.
                         SharedPreferencesUtil.putString(getContext(), arg, extras.getString(EXTRA_KEY_VALUE));
                         bundle.putBoolean(EXTRA_KEY_VALUE, true);
                     }
                     break;
                 case METHOD_GET_STRING:
                     if (extras != null) {
                         String s = extras.getString(EXTRA_KEY_DEFAULT_VALUE);
                         bundle.putString(EXTRA_KEY_VALUE, SharedPreferencesUtil.getString(getContext(), arg, s));
                     }
                     break;
                 case METHOD_PUT_INT:
                     if (extras != null) {
                         // Bundle.getInt gives 0 when the entry is missing, so a put with no value
                         // writes 0; the long, float and boolean branches behave the same way with
                         // 0L, 0f and false.
                         int intValue = extras.getInt(EXTRA_KEY_VALUE);
                         SharedPreferencesUtil.putInt(getContext(),arg, intValue);
                         bundle.putBoolean(EXTRA_KEY_VALUE, true);
                     }
                     break;
                 case METHOD_GET_INT:
                     if (extras != null) {
                         // The caller's default, or 0 if absent, is returned when the key has no
                         // stored value.
                         int intValue = extras.getInt(EXTRA_KEY_DEFAULT_VALUE);
                         bundle.putInt(EXTRA_KEY_VALUE, SharedPreferencesUtil.getInt(getContext(), arg, intValue));
                     }
                     break;
                 case METHOD_PUT_LONG:
                     if (extras != null) {
                         long longValue = extras.getLong(EXTRA_KEY_VALUE);
                         SharedPreferencesUtil.putLong(getContext(),arg, longValue);
                         bundle.putBoolean(EXTRA_KEY_VALUE, true);
                     }
                     break;
                 case METHOD_GET_LONG:
                     if (extras != null) {
                         long longValue = extras.getLong(EXTRA_KEY_DEFAULT_VALUE);
                         bundle.putLong(EXTRA_KEY_VALUE, SharedPreferencesUtil.getLong(getContext(), arg, longValue));
                     }
                     break;
                 case METHOD_PUT_FLOAT:
                     if (extras != null) {
                         float floatValue = extras.getFloat(EXTRA_KEY_VALUE);
                         SharedPreferencesUtil.putFloat(getContext(),arg, floatValue);
                         bundle.putBoolean(EXTRA_KEY_VALUE, true);
                     }
                     break;
                 case METHOD_GET_FLOAT:
                     if (extras != null) {
                         float floatValue = extras.getFloat(EXTRA_KEY_DEFAULT_VALUE);
                         bundle.putFloat(EXTRA_KEY_VALUE, SharedPreferencesUtil.getFloat(getContext(), arg, floatValue));
                     }
                     break;
                 case METHOD_PUT_BOOLEAN:
                     if (extras != null) {
                         boolean booleanValue = extras.getBoolean(EXTRA_KEY_VALUE);

                         // Only the carousel key checks who the caller is; every other boolean key
                         // is written for any allowed caller.
                         if (KEY_CAROUSEL_ENABLED.equals(arg)) {
                            String callingPackage = getCallingPackage();
                            DebugLog.debug(LOG_PREFIX, "Carousel switch changed via provider: callingPackage=" + callingPackage);

                            // The system package may not change the carousel switch; report success without writing
                            if (TextUtils.equals("android", callingPackage)) {
                                 DebugLog.debug(LOG_PREFIX, "[OS15] Blocked carousel switch from android package");
                                 // Reports success even though nothing is written, so the
                                 // "android" caller cannot tell that its change was dropped.
                                 bundle.putBoolean(EXTRA_KEY_VALUE, true);
                                 // Leaves the switch here, so the putBoolean write below is
                                 // skipped.
                                 break;
                            }
                         }
                         
                         SharedPreferencesUtil.putBoolean(getContext(), arg, booleanValue);
                         bundle.putBoolean(EXTRA_KEY_VALUE, true);
                     }
                     break;
                 case METHOD_GET_BOOLEAN:
                     if (extras != null) {
                         boolean booleanValue = extras.getBoolean(EXTRA_KEY_DEFAULT_VALUE);
                         bundle.putBoolean(EXTRA_KEY_VALUE, SharedPreferencesUtil.getBoolean(getContext(), arg, booleanValue));
                     }
                     break;
                 case METHOD_REMOVE:
                     // Needs no extras, so it runs even when extras is null.
                     SharedPreferencesUtil.remove(getContext(), arg);
                     bundle.putBoolean(EXTRA_KEY_VALUE, true);
                     break;
             }
         } catch (Throwable e) {
             // Only the method and arg are logged, not the exception. The bundle is still
             // returned, holding whatever had been put in it before the throw.
             DebugLog.error(LOG_PREFIX, "call :" + method + " error! arg is " + arg);
         }
         return bundle;
     }
    
     private void checkRegisterState() {
         DebugLog.debug(LOG_PREFIX, "checkRegisterState");
         ensureListenerRegistered();
     }
        
     /**
      * The mSp argument is not read; only the key is used to build the URI.
      */
     private void notifyPreferenceChanged(SharedPreferences mSp, String key) {
        DebugLog.debug(LOG_PREFIX, "OnSharedPreferenceChangeListener changed key: " + key);
        try {
            Uri uri = buildUri(key);
            Context context = getContext();
            // With a null context this logs and then the next line throws; the catch below logs
            // that exception instead of letting it reach the preference callback.
            if (context == null) Log.e(LOG_PREFIX, "OnSharedPreferenceChangeListener context is null. check pls.");
            // A null observer argument means no observer is left out, so every observer registered
            // on this URI is notified.
            context.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            DebugLog.error(LOG_PREFIX, "OnSharedPreferenceChangeListener callback error : " + e);
        }
     }

     /**
      * Returns true in every case. A second call finds mListener already set and does not register
      * again.
      */
     private boolean ensureListenerRegistered() {
        DebugLog.debug(LOG_PREFIX, "mListener == null："+(mListener==null) );
         if (mListener == null) {
             // The lambda forwards only the changed key, one notification per change.
             mListener = (sharedPreferences, key) -> notifyPreferenceChanged(sharedPreferences, key);
             SharedPreferencesUtil.registerListener(getContext(), mListener);
         }
         return true;
     }
}
