/*
 * Answers whether the device has a connected active network through ConnectivityManager, treating
 * every lookup failure as no network.
 */
package app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.log.DebugLog;

public abstract class NetworkUtil {

    public static NetworkInfo getActiveNetworkInfo(Context context){
        if(context == null) return null;
        // A null context, a missing service or any exception from the lookup all end in null,
        // which isNetworkConnected reads as disconnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetInfo = null;
        try {
            if (connectivityManager != null) {
                activeNetInfo = connectivityManager.getActiveNetworkInfo();
            }
        }catch (Exception e){}
        return activeNetInfo;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // An active network that exists but is not yet connected counts as not connected.
        boolean blnNetworkConnected = networkInfo != null && networkInfo.isConnected();
        DebugLog.debug("NetworkUtil","isNetworkConnected: " + blnNetworkConnected);
        return blnNetworkConnected;
    }
}
