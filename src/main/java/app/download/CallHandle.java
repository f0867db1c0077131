/*
 * Holds an OkHttp call together with its listener and refuses nulls when built; release drops both
 * references, so getCall returns null afterwards.
 */
package app.download;

import okhttp3.Call;

/**
 * Binds an HttpClient Call with the HttpClientCallback
 *
 */
public class CallHandle {
    private Call call;
    private BaseListener listener;

    public CallHandle(Call call, BaseListener listener) {
        if (call == null || listener == null) {
            throw new NullPointerException("call or httpCallback is null.");
        }
        this.call = call;
        this.listener = listener;
    }

    public Call getCall() {
        return call;
    }

    public void release() {
        call = null;
        listener = null;
    }
}
