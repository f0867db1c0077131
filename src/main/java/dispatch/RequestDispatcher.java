package dispatch;

import java.io.IOException;

import app.network2.OkGo;
import http.HttpRequest;
import netcallback.HttpCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one HttpRequest on OkGo's client: builds its body (with upload progress) and request,
 * enqueues the call, sends a failed call again up to the request's retry count, converts a 2xx
 * answer with the callback on OkHttp's thread and reports the outcome on the main thread.
 */
public class RequestDispatcher {

    private final HttpRequest request;
    private int retried;

    public RequestDispatcher(HttpRequest request) {
        this.request = request;
    }

    public void start(final HttpCallback callback) {
        RequestBody body = request.buildBody();
        Request okRequest = request.buildRequest(body == null ? null : request.wrapWithProgress(body));
        request.buildCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call (cancelByTag) is not sent again.
                if (!call.isCanceled() && retried < request.getRetryCount()) {
                    retried++;
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    deliverError(callback, call, response, new IOException("HTTP " + response.code() + " " + request.getUrl()));
                    return;
                }
                final Object data;
                try {
                    data = callback.convert(response);
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                    return;
                }
                OkGo.getInstance().getMainHandler().post(() -> {
                    callback.onSuccess(data, call, response);
                    callback.onAfter(data, null);
                });
            }
        });
    }

    private static void deliverError(final HttpCallback callback, final Call call, final Response response, final Exception e) {
        OkGo.getInstance().getMainHandler().post(() -> {
            callback.onError(call, response, e);
            callback.onAfter(null, e);
            if (response != null) {
                response.close();
            }
        });
    }
}
