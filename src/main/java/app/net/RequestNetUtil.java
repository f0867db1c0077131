/*
 * Sends GET, POST and PUT requests through OkGo and turns each outcome into calls on a
 * MappingCenter.MappingCallback. Each send method copies the caller's header map into a CacheEntry
 * with whitespace and asterisks stripped from the values. It then tags the request with processId
 * and enqueues it. The anonymous HttpCallback sends a body to handleSuccess, and sends an error to
 * handleFailure before closing the failed response. Both handlers, and the catch block of each
 * send method, end in dispatchCallback. It picks the plain or the attached-request callbacks from
 * attached_key, and success or failure from whether the code is 200. The caller's beans, from and
 * msgUbi pass through to the listener unchanged.
 */
package app.net;

import app.network2.OkGo;
import http.params.CacheEntry;
import netcallback.HttpCallback;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SysConfigBean;
import com.transsion.jsonMapping.utils.MappingLog;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 简单网络请求
 */
public abstract class RequestNetUtil {


    /**
     * 网络请求响应错误处理
     *
     */
    private static void handleFailure(Response response, Exception e, Context context, MappingCenter.MappingCallback listener, final String requestSource, String scene, int attached_key, SysConfigBean sysConfigBean, MappingConfigBean configBean, String processId, String from, Map msgUbi) {
        // The failure code is the HTTP status when a response exists (for example 404) and 0 when
        // the error arrived without any response. It is built as a string for logging and parsed
        // back to an int before dispatch.
        String code;
        if (response != null) {
            code = String.valueOf(response.code());
            MappingLog.d("RequestNetUtil scene: " + scene + " requestSource: " + requestSource + " 接口请求失败 code: " + code + " ,response: " + response.toString() + " ,Exception: " + e);
        } else {
            code = "0";
            MappingLog.d("RequestNetUtil scene: " + scene + " requestSource: " + requestSource + "接口请求失败 Exception: " + e);
        }
        dispatchCallback(listener, null, Integer.parseInt(code), requestSource, scene, attached_key, sysConfigBean, configBean, processId, from, msgUbi);
    }


    /**
     * Success is always dispatched with code 200 and the raw body text; the body is not parsed or
     * checked here.
     */
    private static void handleSuccess(String response, MappingCenter.MappingCallback listener, final String requestSource, String scene, int attached_key, SysConfigBean sysConfigBean, MappingConfigBean configBean, String processId, String from, Map msgUbi) {
        MappingLog.d("RequestNetUtil  " + requestSource + "  接口请求成功 : " + response);
        dispatchCallback(listener, response, 200, requestSource, scene, attached_key, sysConfigBean, configBean, processId, from, msgUbi);
    }

    private static void dispatchCallback(MappingCenter.MappingCallback listener, String data, int code, final String requestSource, String scene, int attached_key, SysConfigBean sysConfigBean, MappingConfigBean configBean, String processId, String from, Map msgUbi) {
        // Builds one ResponseBean around data, which is null on every failure path, and hands it
        // to the listener. With a null listener the outcome is dropped without any notice to the
        // caller.
        if (listener != null) {
            ResponseBean responseBean = new ResponseBean(data, requestSource, code, scene, processId);
            MappingLog.e("RequestNetUtil handlerResponse attachedKey: " + attached_key);
            // Only NO_ATTACHED_REQUEST_FLAG takes the onSuccess/onFail path. Every other key,
            // including 0 and negatives, goes to the attached-request callbacks, which receive the key itself.
            if (attached_key == MappingCenter.NO_ATTACHED_REQUEST_FLAG) {
                // Only code 200 counts as success. Any other value goes to onFail, including 0
                // from a request that got no response or threw while being built.
                if (code == 200) {
                    listener.onSuccess(sysConfigBean, configBean, responseBean, from, msgUbi);
                } else {
                    // On this path a failure fires two callbacks in this order: first the bean
                    // overload, then the string overload carrying the code as text and the network
                    // error type.
                    listener.onFail(sysConfigBean, configBean, responseBean, msgUbi);
                    listener.onFail(String.valueOf(code), requestSource, MappingCenter.FailType.FAIL_TYPE_NETWORK_ERROR, "RequestNetUtil OnNewsError code: " + code, from, msgUbi);
                }
            } else {
                // Attached requests get a single callback for either outcome, unlike the two
                // onFail calls on the plain path.
                if (code == 200) {
                    listener.onAttachedRequestSuccess(attached_key, sysConfigBean, configBean, responseBean, from, msgUbi);
                } else {
                    listener.onAttachedRequestFail(attached_key, sysConfigBean, configBean, responseBean, from, msgUbi);
                }
            }
        }
    }

    /**
     * 关闭流
     *
     */
    private static void closeResponse(Response response) {
        // The close runs on WallpaperExecutors.executor, not on the callback thread. A null response is skipped,
        // and an exception from close is only logged, so it never reaches the caller.
        WallpaperExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response != null) {
                        response.close();
                    }
                } catch (Exception e) {
                    MappingLog.e("RequestNetUtil sendAppRequest  response.close() Exception--" + e);
                }
            }
        });
    }
    

    /**
     * get 请求
     *
     */
    public static void sendGetRequest(final Context context, final String processId, String url, Map headerMap, final MappingCenter.MappingCallback callback, final String requestSource, final String scene, final int attachedKey, final SysConfigBean sysConfigBean, final MappingConfigBean configBean, final String from, final Map msgUbi) {
        // Any exception while building or enqueuing the request lands in the catch below and is
        // reported as code 0. This includes a header value that is null or not a String.
        try {
            CacheEntry headers = new CacheEntry();
            if (headerMap != null && headerMap.size() > 0) {
                for (Object o : headerMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    String key = (String) entry.getKey();
                    // Removes every whitespace character and every asterisk from the value, so
                    // "Bearer abc*" becomes "Bearerabc". Keys are used unchanged.
                    String result = ((String) entry.getValue()).replaceAll("[\\s*\t\n\r]", "");
                    headers.put(key, result);
                }
            }
            MappingLog.d("RequestNetUtil sendGetRequest httpHeaders: " + headers.toString());
            MappingLog.d("RequestNetUtil sendGetRequest requestSource: " + requestSource + " ,urlStr: " + url + " ,scene: " + scene);
            // There is no empty-url guard here, unlike the POST and PUT senders, so a null or
            // empty url is handed to OkGo.get as is.
            OkGo.get(url).setTag(processId).addHeaders(headers).enqueue(new HttpCallback() {
                @Override
                public void onSuccess(Object body, Call call, Response response) {
                    // The body is cast to String and passed on unparsed; a non-String body would
                    // throw inside this callback.
                    handleBody((String) body, call, response);
                }

                public void handleBody(String responseBody, Call call, Response response) {
                    handleSuccess(responseBody, callback, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // The listener is notified first and super.onError runs next. Only then is the
                    // response given to closeResponse, whose close happens later on another
                    // thread.
                    handleFailure(response, e, context, callback, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
                    super.onError(call, response, e);
                    closeResponse(response);
                }
            });
        } catch (Exception e) {
            MappingLog.e("RequestNetUtil sendGetRequest Exception--" + e);
            // Code 0 here means the request was never enqueued, so the listener still gets a
            // failure or attached failure instead of nothing.
            dispatchCallback(callback, null, 0, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
        }
    }


    /**
     * post 请求
     *
     */
    public static void sendPostRequest(final Context context, final String processId, String url, String requestParams, Map headerMap, final MappingCenter.MappingCallback callback, final String requestSource, final String scene, final int attachedKey, final SysConfigBean sysConfigBean, final MappingConfigBean configBean, final String from, final Map msgUbi) {
        try {
            // A null or empty url returns at once without any callback, so the listener never
            // learns of this request.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            CacheEntry headers = new CacheEntry();
            if (headerMap != null && headerMap.size() > 0) {
                for (Object o : headerMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    String key = (String) entry.getKey();
                    String result = ((String) entry.getValue()).replaceAll("[\\s*\t\n\r]", "");
                    headers.put(key, result);
                }
            }
            MappingLog.d("RequestNetUtil sendPostRequest httpHeaders: " + headers.toString());
            MappingLog.d("RequestNetUtil Post requestSource: " + requestSource + " ,scene=" + scene + " ,url=" + url + "\nrequest parameters= " + requestParams);
            // Same flow as the GET request, plus requestParams sent as the body. The builder
            // starts from OkGo.post.
            OkGo.post(url)
                    .setStringBody(requestParams)
                    .setTag(processId)
                    .addHeaders(headers)
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onSuccess(Object body, Call call, Response response) {
                            handleBody((String) body, call, response);
                        }

                        public void handleBody(String body, Call call, Response response) {
                            handleSuccess(body, callback, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            handleFailure(response, e, context, callback, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
                            super.onError(call, response, e);
                            closeResponse(response);
                        }
                    });
        } catch (Exception e) {
            MappingLog.e("RequestNetUtil sendPostRequest Exception--" + e);
            // Same code-0 failure report as in sendGetRequest, sent through the same callback
            // selection.
            dispatchCallback(callback, null, 0, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
        }
    }


    /**
     * post 请求
     *
     */
    public static void sendPostRequestAlt(final Context context, final String processId, String url, String requestParams, Map headerMap, final MappingCenter.MappingCallback callback, final String requestSource, final String scene, final int attachedKey, final SysConfigBean sysConfigBean, final MappingConfigBean configBean, final String from, final Map msgUbi) {
        // Same flow as sendPostRequest, except that the builder starts from OkGo.put (PUT) instead of
        // OkGo.post.
        try {
            // Same silent return on a null or empty url as in sendPostRequest.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            CacheEntry headers = new CacheEntry();
            if (headerMap != null && headerMap.size() > 0) {
                for (Object o : headerMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    String key = (String) entry.getKey();
                    String result = ((String) entry.getValue()).replaceAll("[\\s*\t\n\r]", "");
                    headers.put(key, result);
                }
            }
            MappingLog.d("RequestNetUtil sendPostRequest httpHeaders: " + headers.toString());
            MappingLog.d("RequestNetUtil Post requestSource: " + requestSource + " ,scene=" + scene + " ,url=" + url + "\nrequest parameters= " + requestParams);
            // requestParams becomes the string body of the PUT. The log lines above still carry
            // the sendPostRequest and Post labels, so PUT calls appear under those names in logs.
            OkGo.put(url)
                    .setStringBody(requestParams)
                    .setTag(processId)
                    .addHeaders(headers)
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onSuccess(Object body, Call call, Response response) {
                            handleBody((String) body, call, response);
                        }

                        public void handleBody(String body, Call call, Response response) {
                            handleSuccess(body, callback, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            handleFailure(response, e, context, callback, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
                            super.onError(call, response, e);
                            closeResponse(response);
                        }
                    });
        } catch (Exception e) {
            MappingLog.e("RequestNetUtil sendPostRequest Exception--" + e);
            dispatchCallback(callback, null, 0, requestSource, scene, attachedKey, sysConfigBean, configBean, processId, from, msgUbi);
        }
    }
}
