package app.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Watches the backend's control headers on every response: X-Config-Md5 (the config changed) and
 * x-ribbonSwitch (md5 of the ribbon switch). When one comes with another value than the last one
 * seen, the listener gets the header's name, as written here, and its value; the same value again
 * is not reported, so the refresh it starts doesn't start another.
 */
public class HeaderChangeInterceptor implements Interceptor {

    public interface Listener {
        void onHeaderChanged(String header, String value);
    }

    private static final String[] HEADERS = {"X-Config-Md5", "x-ribbonSwitch"};

    private final Listener listener;
    private final Map<String, String> lastValues = new ConcurrentHashMap<>();

    public HeaderChangeInterceptor(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        for (String header : HEADERS) {
            String value = response.header(header);
            if (value != null && !value.equals(lastValues.put(header, value))) {
                listener.onHeaderChanged(header, value);
            }
        }
        return response;
    }
}
