/*
 * Reads and writes typed key/value settings held by a content provider at a fixed URI, through
 * ContentResolver.call. Each public method sends a method-name string, passes the setting key as
 * the call argument and puts either the fallback (reads) or the new value (writes) in an extras
 * Bundle. The reply Bundle carries the result under EXTRA_KEY_VALUE: the stored value for reads, a
 * boolean success flag for writes. Every call goes through callProvider, which rethrows any
 * failure; every public method except getBoolean catches it and returns the fallback, false or
 * nothing.
 */
package app.databox;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.log.DebugLog;

public abstract class DataBoxProviderHelper {

    /**
     * Target of every call; the path is empty because the method string, not the URI, selects the
     * operation.
     */
    public static final Uri PROVIDER_URI = Uri.parse("content://com.transsion.magazineservice.lockScreenProvider/");

    /**
     * Extras key under which read calls send their fallback value.
     */
    public static final String EXTRA_KEY_DEFAULT_VALUE = "EXTRA_KEY_DEFAULT_VALUE";
    /**
     * Extras key used both for the value sent by writes and for the result read back from every
     * reply.
     */
    public static final String EXTRA_KEY_VALUE = "EXTRA_KEY_VALUE";
    /**
     * Sent as the method argument of ContentResolver.call to select the operation on the provider.
     */
    private static final String METHOD_GET_STRING = "METHOD_GET_STRING";
    private static final String METHOD_PUT_STRING = "METHOD_PUT_STRING";
    private static final String METHOD_GET_INT = "METHOD_GET_INT";
    private static final String METHOD_PUT_INT = "METHOD_PUT_INT";
    private static final String METHOD_GET_LONG = "METHOD_GET_LONG";
    private static final String METHOD_PUT_LONG = "METHOD_PUT_LONG";
    private static final String METHOD_GET_BOOLEAN = "METHOD_GET_BOOLEAN";
    private static final String METHOD_PUT_BOOLEAN = "METHOD_PUT_BOOLEAN";
    private static final String METHOD_REGISTERLISTENER = "METHOD_REGISTERLISTENER";
    private static final String METHOD_UNREGISTERLISTENER = "METHOD_UNREGISTERLISTENER";
    private static final String METHOD_REMOVE = "METHOD_REMOVE";

    /**
     * No catch here, unlike the other readers: a failed call or a null reply reaches the caller
     * instead of yielding defaultValue, and a reply without EXTRA_KEY_VALUE gives false.
     */
    public static boolean getBoolean(Context context,String key, boolean defaultValue) {

        Bundle defaultBundle = new Bundle();
        defaultBundle.putBoolean(EXTRA_KEY_DEFAULT_VALUE, defaultValue);
        Bundle bundle = callProvider(context,METHOD_GET_BOOLEAN, key, defaultBundle);
        return bundle.getBoolean(EXTRA_KEY_VALUE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        DebugLog.debug("DataBoxProviderHelper-","getInt#key:" + key + " default:" + defaultValue);
        try {
            Bundle defaultBundle = new Bundle();
            defaultBundle.putInt(EXTRA_KEY_DEFAULT_VALUE, defaultValue);
            Bundle bundle = callProvider(context,METHOD_GET_INT,key,defaultBundle);
            // Bundle.getInt gives 0 when the reply lacks EXTRA_KEY_VALUE, so with a default of 5
            // the result is 0 unless the reply carries a value; a null reply throws into the catch
            // and 5 is returned.
            return bundle.getInt(EXTRA_KEY_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static long getLong(Context context,String key, long defaultValue) {
        try {
            Bundle defaultBundle = new Bundle();
            defaultBundle.putLong(EXTRA_KEY_DEFAULT_VALUE, defaultValue);
            Bundle bundle = callProvider(context,METHOD_GET_LONG, key, defaultBundle);
            // A reply without the key gives 0L; a null reply or failed call ends in the catch and
            // returns defaultValue.
            return bundle.getLong(EXTRA_KEY_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getString(Context context, String key, String defaultValue) {
        try {
            Bundle defaultBundle = new Bundle();
            defaultBundle.putString(EXTRA_KEY_DEFAULT_VALUE, defaultValue);
            Bundle bundle =  callProvider(context,METHOD_GET_STRING, key, defaultBundle);
            // A reply without EXTRA_KEY_VALUE returns null here, not defaultValue.
            return bundle.getString(EXTRA_KEY_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static boolean putBoolean(Context context,String key, boolean value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA_KEY_VALUE, value);
            bundle =  callProvider(context,METHOD_PUT_BOOLEAN,key,bundle);
            // The reply reuses EXTRA_KEY_VALUE for the success flag; false both when the provider
            // reports failure and when the call throws.
            return bundle.getBoolean(EXTRA_KEY_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean putInt(Context context,String key, int value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_KEY_VALUE, value);
            bundle = callProvider(context,METHOD_PUT_INT,key,bundle);
            // The reply's EXTRA_KEY_VALUE is read as a boolean success flag, not as the int that
            // was sent.
            return bundle.getBoolean(EXTRA_KEY_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean putLong(Context context, String key, long value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putLong(EXTRA_KEY_VALUE, value);
            bundle =  callProvider(context,METHOD_PUT_LONG,key,bundle);
            return bundle.getBoolean(EXTRA_KEY_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean putString(Context context, String key, String value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_KEY_VALUE, value);
            bundle =  callProvider(context,METHOD_PUT_STRING,key,bundle);
            return bundle.getBoolean(EXTRA_KEY_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends only the method name, with null key and extras; the reply is ignored and failures are
     * swallowed, so the caller gets no signal either way.
     */
    public static void registerListener(Context context) {
        try {
            callMethod(context,METHOD_REGISTERLISTENER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean remove(Context context, String key) {
        try {
            // Deleting needs no extras, so null is passed as the Bundle.
            Bundle bundle = callProvider(context, METHOD_REMOVE, key, null);
            return bundle.getBoolean(EXTRA_KEY_VALUE);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public static void unregisterListener(Context context) {
        try {
            callMethod(context,METHOD_UNREGISTERLISTENER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortcut for calls that carry neither a key nor extras.
     */
    private static Bundle callMethod(Context context,String method) {
        return callProvider(context,method, null, null);
    }

    /**
     * Any exception from the resolver or the call is logged and replaced by a plain checked
     * Exception holding only the original message, so its type and stack trace are lost;
     * sneakyThrow lets it escape although no throws clause is declared. A null reply is returned
     * as is.
     */
    private static Bundle callProvider(Context context,String method,String key,Bundle defaultBundle){
        try {
            DebugLog.debug("DataBoxProviderHelper-","ContentResolver call");
            return context.getContentResolver().call(PROVIDER_URI,method,key,defaultBundle);
        }catch(Exception e){
            Log.d("DataBoxProviderHelper-","ContentResolver call exception:"+e);
            // The outer throw is never reached because sneakyThrow always throws; it only tells
            // the compiler this path ends.
            throw sneakyThrow(new Exception(e.getMessage()));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the Throwable is thrown unchanged; at the call
        // site T is inferred as RuntimeException, which is why callers need no throws clause.
        throw (T) thrown;
    }
}
