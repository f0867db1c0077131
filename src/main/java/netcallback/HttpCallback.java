package netcallback;

import java.io.IOException;

import app.http.convert.ResponseConverter;
import app.http.convert.StringResponseConverter;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The callback of one http.HttpRequest. dispatch.RequestDispatcher turns a successful response
 * into T with convert() (by default the body as a String), then calls onSuccess or onError, and
 * onAfter last, on the main thread. onProgress gets the upload progress of a request body.
 */
public abstract class HttpCallback<T> implements ResponseConverter {

    @SuppressWarnings("unchecked")
    @Override
    public T convert(Response response) throws IOException {
        return (T) StringResponseConverter.getInstance().convert(response);
    }

    public abstract void onSuccess(T body, Call call, Response response);

    /**
     * response is null when no answer came (network failure); for an answer that is not 2xx it is
     * that answer.
     */
    public void onError(Call call, Response response, Exception e) {
    }

    /**
     * Runs after onSuccess (body set, e null) or after onError (body null, e set).
     */
    public void onAfter(T body, Exception e) {
    }

    public void onProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
