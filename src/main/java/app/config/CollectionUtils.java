/*
 * Builds a fresh JSON object on every call from live values: app info, the start channel, device
 * ids, Build, the locale and the fold state. Each request therefore carries the state of the
 * moment it was built.
 */
package app.config;

import android.os.Build;

import app.event.AppHost;
import app.event.OneIdManager;
import app.info.AppInfo;
import app.monitor.DeviceInfo;
import device.DeviceIdProvider;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app params that go with every config request and upload.
 */
public abstract class CollectionUtils {

    public static JSONObject buildCommonParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("pkg", AppInfo.getPackageName());
        params.put("channel", ChannelUtils.getChannel());
        // JSONObject.put with a null value removes the key, so an id not yet known leaves its key
        // out instead of sending null.
        params.put("gaid", DeviceIdProvider.getGaid());
        params.put("oneid", OneIdManager.getOneId());
        params.put("androidId", DeviceInfo.getAndroidId());
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);
        params.put("osVersion", DeviceInfo.getOsVersion());
        params.put("mcc", DeviceInfo.getMcc());
        params.put("mnc", DeviceInfo.getMnc());
        // For an en_US locale this gives "en" and "US"; a locale with a language only gives an
        // empty country.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        params.put("tz", TimeZone.getDefault().getID());
        params.put("fold", AppHost.getFoldingState());
        return params;
    }
}
