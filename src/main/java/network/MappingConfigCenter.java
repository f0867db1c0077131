package network;

import android.text.TextUtils;

import app.data.DataBox;
import app.utils.LockScreenSettings;

import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.utils.MappingLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a scene's source configs from configUrl and keeps them where MappingCenter reads them.
 * <p>
 * Request: GET configUrl?appId=&appKey=&versionCode=&scene=&insiderVersion=&pushId= when
 * isRequestGetMethod, else POST configUrl with those six fields as a JSON object (appId and
 * versionCode numbers, the rest strings).
 * <p>
 * Answer: {"code":200, "message":"...", "data":{"configs":[source config, ...], "plugin":{...}}}.
 * A non-empty configs array is kept as text under "appTsOnlineConfig"+scene, with the insiderVersion
 * and pushId it was fetched for under "appConfigInsiderVersion"+scene and "appConfigPushId"+scene;
 * an empty array asks to clear them. "plugin", when present, is kept under
 * "appTsOnlinePluginConfig_"+scene (null or {} clears it) and handed to the PluginCallback when it
 * changed.
 */
public class MappingConfigCenter {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final int CODE_OK = 200;
    /**
     * The second onFail argument: the answer held no configs, or the request or its code failed.
     */
    private static final int FAIL_EMPTY = 101;
    private static final int FAIL_NETWORK = 102;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new BackendRedirect())
            .build();

    private final int mAppId;
    private final String mAppKey;
    private final int mVersionCode;
    private final String mConfigUrl;
    private final boolean mRequestGetMethod;

    public MappingConfigCenter(int appId, String appKey, int versionCode, String configUrl, boolean isRequestGetMethod) {
        mAppId = appId;
        mAppKey = appKey;
        mVersionCode = versionCode;
        mConfigUrl = configUrl;
        mRequestGetMethod = isRequestGetMethod;
    }

    /**
     * Callbacks run on the HTTP thread, each given requestTag. onFail gets the answer's code (the
     * HTTP status, or 0 when nothing came back), 101 or 102, a fail type ("network", "http", "code",
     * "empty", "format"), the scene and a message.
     */
    public void fetchConfig(String requestTag, String scene, String insiderVer, String pushId,
                            MappingCenter.ConfigCallback callback, MappingCenter.PluginCallback pluginCallback) {
        callback.onPreRequest(requestTag);
        Request request;
        try {
            request = buildRequest(scene, insiderVer, pushId);
        } catch (IllegalArgumentException | JSONException e) {
            callback.onFail(0, FAIL_NETWORK, "network", scene, String.valueOf(e));
            return;
        }
        MappingLog.d("MappingConfigCenter fetchConfig " + request.method() + " " + request.url());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MappingLog.e("MappingConfigCenter fetchConfig failed: " + e);
                callback.onFail(0, FAIL_NETWORK, "network", scene, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } finally {
                    response.close();
                }
                onAnswer(response.code(), body, requestTag, scene, insiderVer, pushId, callback, pluginCallback);
            }
        });
    }

    private Request buildRequest(String scene, String insiderVer, String pushId) throws JSONException {
        if (mRequestGetMethod) {
            HttpUrl url = HttpUrl.get(mConfigUrl).newBuilder()
                    .addQueryParameter("appId", String.valueOf(mAppId))
                    .addQueryParameter("appKey", mAppKey)
                    .addQueryParameter("versionCode", String.valueOf(mVersionCode))
                    .addQueryParameter("scene", scene)
                    .addQueryParameter("insiderVersion", insiderVer)
                    .addQueryParameter("pushId", pushId)
                    .build();
            return new Request.Builder().url(url).get().build();
        }
        JSONObject body = new JSONObject()
                .put("appId", mAppId)
                .put("appKey", mAppKey)
                .put("versionCode", mVersionCode)
                .put("scene", scene)
                .put("insiderVersion", insiderVer)
                .put("pushId", pushId);
        return new Request.Builder().url(mConfigUrl).post(RequestBody.create(body.toString(), JSON_TYPE)).build();
    }

    private void onAnswer(int httpCode, String body, String requestTag, String scene, String insiderVer, String pushId,
                          MappingCenter.ConfigCallback callback, MappingCenter.PluginCallback pluginCallback) {
        MappingLog.d("MappingConfigCenter answer " + httpCode + ": " + body);
        if (httpCode < 200 || httpCode >= 300) {
            callback.onFail(httpCode, FAIL_NETWORK, "http", scene, "HTTP " + httpCode);
            return;
        }
        if (TextUtils.isEmpty(body.trim())) {
            callback.onFail(httpCode, FAIL_EMPTY, "empty", scene, "empty answer");
            return;
        }
        JSONObject answer;
        try {
            answer = new JSONObject(body);
        } catch (JSONException e) {
            callback.onFail(httpCode, FAIL_EMPTY, "format", scene, String.valueOf(e));
            return;
        }
        int code = answer.optInt("code");
        if (code != CODE_OK) {
            callback.onFail(code, FAIL_NETWORK, "code", scene, answer.optString("message"));
            return;
        }
        JSONObject data = answer.optJSONObject("data");
        JSONArray configs = data == null ? null : data.optJSONArray("configs");
        if (configs == null) {
            callback.onFail(code, FAIL_EMPTY, "empty", scene, "no configs");
            return;
        }
        DataBox box = LockScreenSettings.getDataBox();
        if (data.has("plugin")) {
            JSONObject plugin = data.optJSONObject("plugin");
            String pluginConfig = plugin == null || plugin.length() == 0 ? "" : plugin.toString();
            String pluginKey = "appTsOnlinePluginConfig_" + scene;
            if (!pluginConfig.equals(box.getString(pluginKey))) {
                box.putString(pluginKey, pluginConfig);
                // OnlineSyncUtil reads the config first and the scene second.
                pluginCallback.onChanged(pluginConfig, scene);
            }
        }
        if (configs.length() == 0) {
            // MappingCenter's callback drops the stored configs.
            callback.onClearDatas();
            return;
        }
        String config = configs.toString();
        String oldConfig = box.getString("appTsOnlineConfig" + scene);
        if (config.equals(oldConfig)
                && TextUtils.equals(insiderVer, box.getString("appConfigInsiderVersion" + scene))
                && TextUtils.equals(pushId, box.getString("appConfigPushId" + scene))) {
            callback.onSuccessNoChange(requestTag);
            return;
        }
        box.putString("appTsOnlineConfig" + scene, config);
        box.putString("appConfigInsiderVersion" + scene, insiderVer);
        box.putString("appConfigPushId" + scene, pushId);
        if (TextUtils.isEmpty(oldConfig)) {
            callback.onSuccessFirst(requestTag);
        } else {
            callback.onSuccess(requestTag);
        }
    }

    /**
     * The hosts setting, until the shared one (app.network.BackendRedirect) is in the build: with
     * the JVM property mgz.backend set (e.g. http://127.0.0.1:8123), a request to a host ending in
     * ".example" goes to that scheme, host and port with the same path and query, and the original
     * host in the X-Original-Host header.
     */
    static final class BackendRedirect implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String backend = System.getProperty("mgz.backend");
            HttpUrl url = request.url();
            if (TextUtils.isEmpty(backend) || !url.host().endsWith(".example")) {
                return chain.proceed(request);
            }
            HttpUrl base = HttpUrl.get(backend);
            HttpUrl target = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(request.newBuilder().url(target).header("X-Original-Host", url.host()).build());
        }
    }
}
