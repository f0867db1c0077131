/*
 * Provides storage and network helpers. They read the free space on the data partition, test it
 * against a request plus a fixed 50 MB reserve, format byte counts in the largest fitting binary
 * unit, and report whether only mobile data is connected.
 */
package com.transsion.magazineservice.settings.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MgzKeyguardUtil {

    /**
     * Binary units, with each step 1024 times the one before.
     */
    public final static int KB = 1024;
    public final static int MB = 1048576; // 1024 * 1024
    public final static int GB = 1073741824; // 1024 * 1024 * 1024

    public static boolean checkInternalMemSpaceEnough(final long needSizeInByte) {
        //需要额外预留 50M空间
        int MIN_SPACE_LOCK = 50 * 1024 * 1024;

        long availSizeInByte = getAvailableInternalMemorySize();
        // The comparison is strict and the reserve is added. For example, a 100 MB request returns
        // true only when more than 150 MB is free.
        return availSizeInByte > needSizeInByte + MIN_SPACE_LOCK;
    }

    /**
     * 获取最大单位合适的文件大小
     */
    public static String convertSizeWithUnit(long size) {
        // Comparisons are strict and division truncates. Exactly 1048576 bytes fails the MB test
        // and prints "1024KB", 1610612736 bytes prints "1GB", and exactly 1024 bytes prints
        // "1024B".
        long result = size;
        String unit;
        if (size > GB) {
            unit = "GB";
            result = result / GB;
        } else if (size > MB) {
            unit = "MB";
            result = result / MB;
        } else if (size > KB) {
            unit = "KB";
            result = result / KB;
        } else {
            unit = "B";
        }
        return result + unit;
    }

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The long getters keep available blocks times block size from overflowing int on large
        // partitions.
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * detect 3g is open and connected;
     */
    public static boolean is3gNetConnect(Context context) {
        // True only when Wi-Fi is not connected and mobile is. A missing mobile NetworkInfo
        // yields false; the Wi-Fi lookup must return non-null.
        final ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobile = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mobile != null && !wifi.isConnected() && mobile.isConnected();
    }
}
