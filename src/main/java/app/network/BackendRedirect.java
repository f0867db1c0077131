package app.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The hosts setting for runs and tests. The backend's hosts (lockscreen/api/ApiUrls and the URLs
 * its configs name) all end in ".example" and can't be reached; when the JVM system property
 * mgz.backend is set (e.g. http://127.0.0.1:8123), a request to any such host goes to that base
 * instead, with the same path and query, and the original host in the X-Original-Host header.
 * Unset, requests pass unchanged. Every OkHttp client of the app adds this interceptor first.
 */
public final class BackendRedirect implements Interceptor {

    public static final BackendRedirect INSTANCE = new BackendRedirect();

    private BackendRedirect() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String backend = System.getProperty("mgz.backend");
        HttpUrl url = request.url();
        if (backend == null || backend.isEmpty() || !url.host().endsWith(".example")) {
            return chain.proceed(request);
        }
        HttpUrl base = HttpUrl.get(backend);
        // A base path such as "/api" goes before the request's own path.
        String basePath = base.encodedPath().endsWith("/")
                ? base.encodedPath().substring(0, base.encodedPath().length() - 1) : base.encodedPath();
        HttpUrl target = base.newBuilder()
                .encodedPath(basePath + url.encodedPath())
                .encodedQuery(url.encodedQuery())
                .build();
        return chain.proceed(request.newBuilder()
                .url(target)
                .header("X-Original-Host", url.host())
                .build());
    }
}
