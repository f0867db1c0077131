/*
 * Static Android helpers for the GSLB code: they work out the current process name, read a whole
 * file into a string, take the host out of a URL, flatten a string map into text and check whether
 * the device has an active network. They share no state, and they need no call order. Except for
 * getProcessName and extractHost, which only print their stack trace, each method logs its
 * failures under the GSLB_SDK tag and returns a fallback value instead of throwing.
 */
package app.gslb;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import app.log.DebugLog;

public abstract class GslbUtils {
    private static final String TAG = "GSLB_SDK";


    public static String getProcessName(Context context) {
        String processName = null;
        try {
            // Any Exception thrown here is caught and printed, so processName stays null and the
            // method falls back to the package name.
            processName = Application.getProcessName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty process name counts as missing, which also sends the method to the
        // package-name fallback.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        return context.getPackageName();
    }

    /**
     * 读取文件到字符串
     *
     * @param file
     * @return
     */
    public static String readFileToString(File file) {
        // A null file, a missing file or any read failure gives "", so callers cannot tell an
        // empty file from one that could not be read.
        if (file == null) {
            return "";
        }
        byte[] bytes = null;
        FileInputStream fis = null;
        try {
            if (!file.exists()) {
                return "";
            }
            fis = new FileInputStream(file);
            // The buffer is sized from available(), and the bytes are decoded with the platform
            // default charset.
            bytes = new byte[fis.available()];
            fis.read(bytes);
            return new String(bytes);
        } catch (Exception e) {
            DebugLog.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    public static String extractHost(String url) {
        String results = url;
        if (url != null && url.startsWith("http")) {
            try {
                URL u = new URL(url);
                results = u.getHost();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                // A malformed URL gives "", and the check below then logs it as illegal, as it
                // does for null input.
                results = "";
            }
        }
        if (TextUtils.isEmpty(results)) {
            DebugLog.error(TAG, "the url is illegal->" + url);
        }
        return results;
    }

    public static String mapToString(Map<String, String> paramMap) {
        if (paramMap == null || paramMap.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            // Each entry is written as key#value followed by a comma, so the map {a=1} gives
            // "a#1," with a trailing comma, and entries appear in the map's iteration order.
            sb.append(entry.getKey()).append("#").append(entry.getValue()).append(",");
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean previousConnectivity = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            try {
                Network network = connectivityManager.getActiveNetwork();
                if (null != network) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (null != networkCapabilities) {
                        // This is true only when the active network has a Wi-Fi, cellular, VPN or
                        // Ethernet transport; no network, no capabilities or any exception leaves
                        // it false.
                        previousConnectivity = (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                    }
                }
            } catch (Exception e) {
                DebugLog.error(TAG, Log.getStackTraceString(e));
            }
        }
        return previousConnectivity;
    }
}
