/*
 * Static helpers that collect device, network and process details, each reading a system service,
 * a settings value or a system property and returning "" when the value cannot be read. The
 * Android ID, IMEI, subscriber ID and serial number are returned only as MgzFileUtil.md5 of their
 * bytes, never as raw values. Hidden or version-dependent platform methods are reached through
 * reflection. Most lookups wrap these calls in catch blocks and fall back to "" (getProcessName
 * falls back to null), while getCellInfoList lets exceptions reach the caller. The Android ID and
 * the OS version are cached in static fields once a non-empty value has been read.
 */
package app.monitor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.event.AppHost;
import app.event.CellRecord;
import app.info.AppInfo;
import app.magazine.MgzFileUtil;
import device.DeviceIdProvider;
import app.utils2.AppUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Contains some device helper methods.
 */
public abstract class DeviceInfo {

    /**
     * Cached result of getAndroidId; while it is null or "" every call reads the setting again.
     */
    private static String androidId = null;

    public static String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        // Any exception from the content resolver or the hashing ends in the "" return below, and
        // nothing is cached.
        try {
            String andId = Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(andId)) {
                andId = andId.trim();
                // An ID made only of whitespace trims to "", so "" is stored and returned; the
                // check at the top treats "" as uncached, so the next call retries.
                androidId = TextUtils.isEmpty(andId) ? "" : MgzFileUtil.md5(andId.getBytes());
                return androidId;
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    public static String getImeiBySlot(int slotId) {
        try {
            TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // getImei(int) and getDeviceId(int) are looked up by name with one int parameter. If
            // getImei does not exist, the NoSuchMethodException goes straight to the catch, so the
            // getDeviceId fallback runs only when getImei exists but returns empty. A denied
            // permission also ends in "".
            Class<?> mTelephonyManagerClazz = tm.getClass();
            Class<?>[] parameterTypes = new Class[1];
            parameterTypes[0] = int.class;
            Method getIdMethod = mTelephonyManagerClazz.getMethod("getImei", parameterTypes);
            String imei = (String) getIdMethod.invoke(tm, slotId);
            if (TextUtils.isEmpty(imei)) {
                getIdMethod = tm.getClass().getMethod("getDeviceId", parameterTypes);
                imei = (String) getIdMethod.invoke(tm, slotId);
            }

            if (!TextUtils.isEmpty(imei))
                return MgzFileUtil.md5(imei.getBytes());
        } catch (Exception ignored) {
        }

        return "";
    }

    public static List<CellRecord> getCellInfoList(Context appContext) {
        TelephonyManager telephonyManager =
            (TelephonyManager) appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Mobile Network Code (MNC) and Mobile Country Code (MCC)
        String mncMccStr = telephonyManager.getNetworkOperator();
        // The operator string is the MCC followed by the MNC, so "310260" gives mcc "310" and mnc
        // "260". These values are used only for cells that report no codes of their own.
        String mcc = "", mnc = "";
        if (!TextUtils.isEmpty(mncMccStr)) {
            mcc = mncMccStr.substring(0, 3);
            mnc = mncMccStr.substring(3);
        }

        // getAllCellInfo may return null, which yields an empty list.
        final List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();

        List<CellRecord> list = new ArrayList<>();

        if (cellInfoList != null) {
            for (CellInfo cellInfo : cellInfoList) {
                CellRecord cellRecord = null;

                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm cellGsm = (CellInfoGsm) cellInfo;
                    CellIdentityGsm identityGsm = cellGsm.getCellIdentity();
                    int asuLevel = cellGsm.getCellSignalStrength().getAsuLevel();
                    // A GSM cell is kept only if its CID and LAC are positive and its signal is
                    // known; an ASU of 99 is the platform's value for unknown.
                    if (identityGsm.getCid() > 0 && identityGsm.getLac() > 0 && asuLevel != 99) {
                        // Integer.MAX_VALUE is the platform's marker for an unavailable code. If
                        // either code is missing, both come from the operator string, so the two
                        // sources are never mixed in one record.
                        if (identityGsm.getMcc() == Integer.MAX_VALUE || identityGsm.getMnc() == Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(mcc, mnc,
                                identityGsm.getCid(), identityGsm.getLac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(
                                AppHost.formatCode(identityGsm.getMcc()), AppHost.formatCode(identityGsm.getMnc()),
                                identityGsm.getCid(), identityGsm.getLac(), asuLevel, cellInfo.isRegistered());
                        }
                    }
                } else if (cellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma cellWcdma = (CellInfoWcdma) cellInfo;
                    CellIdentityWcdma identityWcdma = cellWcdma.getCellIdentity();
                    int asuLevel = cellWcdma.getCellSignalStrength().getAsuLevel();
                    // WCDMA cells use the same filter and the same code fallback as GSM cells.
                    if (identityWcdma.getCid() > 0 && identityWcdma.getLac() > 0 && asuLevel != 99) {
                        if (identityWcdma.getMcc() == Integer.MAX_VALUE || identityWcdma.getMnc() == Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(mcc, mnc,
                                identityWcdma.getCid(), identityWcdma.getLac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(
                                AppHost.formatCode(identityWcdma.getMcc()), AppHost.formatCode(identityWcdma.getMnc()),
                                identityWcdma.getCid(), identityWcdma.getLac(), asuLevel, cellInfo.isRegistered());
                        }
                    }
                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellLte = (CellInfoLte) cellInfo;
                    CellIdentityLte identityLte = cellLte.getCellIdentity();
                    int asuLevel = cellLte.getCellSignalStrength().getAsuLevel();
                    // For LTE, CI and TAC fill the CID and LAC positions of CellRecord.
                    if (identityLte.getCi() > 0 && identityLte.getTac() > 0 && asuLevel != 99) {
                        if (identityLte.getMcc() == Integer.MAX_VALUE || identityLte.getMnc() == Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(mcc, mnc,
                                identityLte.getCi(), identityLte.getTac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(
                                AppHost.formatCode(identityLte.getMcc()), AppHost.formatCode(identityLte.getMnc()),
                                identityLte.getCi(), identityLte.getTac(), asuLevel, cellInfo.isRegistered());
                        }
                    }
                }

                // Duplicates are judged by CellRecord's equals. Collection stops at ten records,
                // taken in platform order before sorting, so a stronger eleventh cell is never
                // seen.
                if (cellRecord != null && !list.contains(cellRecord)) {
                    list.add(cellRecord);
                    if (list.size() == 10) {
                        break;
                    }
                }
            }
        }

        // sort signal strength
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                CellRecord cellRecord1 = (CellRecord) o1;
                CellRecord cellRecord2 = (CellRecord) o2;
                // The order is strongest signal first: compare(asu 31, asu 12) returns 12 - 31 =
                // -19, which places 31 ahead of 12.
                return cellRecord2.asuLevel - cellRecord1.asuLevel;
            }
        });

        return list;
    }

    public static String getInstallerPackage() {
        try {
            // getInstallerPackageName returns null when no installer is recorded, and that null is
            // passed through; only an exception becomes "".
            return AppUtils.getAppContext().getPackageManager().getInstallerPackageName(AppInfo.getPackageName());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSubscriberIdBySlot(int slotId) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) AppUtils.getAppContext().getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
            // Hidden getSubscriberId(int) is called by reflection. A missing method or a denied
            // permission lands in the catch and yields "".
            Method method = telephonyManager.getClass().getMethod("getSubscriberId", int.class);
            String subscriberId = (String) method.invoke(telephonyManager, slotId);
            if (!TextUtils.isEmpty(subscriberId))
                return MgzFileUtil.md5(subscriberId.getBytes());
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Three sources are tried in order, each only when the previous one gives nothing. If all
     * three fail the method returns null, unlike the "" returned by the other getters.
     */
    public static String getProcessName(Context context) {
        final String processName = Application.getProcessName();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // Fall back to the hidden ActivityThread.currentProcessName()
        try {
            ClassLoader classLoader = Application.class.getClassLoader();
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread", false, classLoader);
            Method method = activityThreadClazz.getDeclaredMethod("currentProcessName", new Class[0]);
            // setAccessible is needed because the method is hidden. invoke takes a null receiver
            // because the method is static. Throwable is caught so that linkage errors also fall
            // through to the last source.
            method.setAccessible(true);
            String currentProcessName = (String) method.invoke(null, new Object[0]);
            if (!TextUtils.isEmpty(currentProcessName)) {
                return currentProcessName;
            }
        } catch (Throwable e) {
        }

        // Last, look up this pid among the running app processes
        try {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo app : processInfoList) {
                    // Only the entry whose pid matches this process is used; with no match the
                    // loop ends and null is returned.
                    if (app.pid == android.os.Process.myPid()) {
                        return app.processName;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getMcc() {
        String simOperator = DeviceIdProvider.getNetworkOperator();
        // getMcc and getMnc split the operator string at index 3. A three-character string gives
        // an MCC and an empty MNC, and anything shorter gives "" from both.
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3) {
            return simOperator.substring(0, 3);
        }
        return "";
    }

    public static String getMnc() {
        String simOperator = DeviceIdProvider.getNetworkOperator();
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3) {
            return simOperator.substring(3);
        }
        return "";
    }

    /**
     * Cached OS version; an empty result is not treated as cached, so a later call repeats the
     * property reads.
     */
    private static String osVersion = "";
    public static String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", String.class, String.class);
                // The second property is read only when the first one is empty. The "" default
                // means a missing property yields "" instead of null.
                osVersion = (String) get.invoke(null, "ro.tranos.version", "");
                if (TextUtils.isEmpty(osVersion)) {
                    osVersion = (String) get.invoke(null, "ro.os_product.version", "");
                }
            } catch (Exception ignore) {}
        }
        return osVersion;
    }

    public static String getSerialNumber() {
        String serial = "";
        try {
            // Build.getSerial throws SecurityException without the required permission; it is
            // caught so the property fallback below still runs.
            serial = Build.getSerial();
        } catch (Exception ignored) {
        }

        try {
            // "unknown" matches Build.UNKNOWN, the placeholder the platform reports when it has no
            // serial.
            if (TextUtils.isEmpty(serial) || "unknown".equals(serial)) {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getMethod("get", String.class);
                // SystemProperties.get is static, so the cls passed as receiver is ignored.
                serial = (String)method.invoke(cls, "ro.serialno");
            }
        } catch (Exception ignored) {
        }

        if (!TextUtils.isEmpty(serial))
            return MgzFileUtil.md5(serial.getBytes());
        else
            return "";
    }
}
