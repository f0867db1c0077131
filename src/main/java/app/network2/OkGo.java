/*
 * Holds one process-wide HTTP setup: a lazily created singleton that owns an OkHttpClient.Builder,
 * the OkHttpClient built from it, and a Handler on the main thread. The constructor sets strict
 * hostname checking, the BackendRedirect interceptor and 60-second timeouts. The fluent setters
 * and addInterceptor change only the builder. getClient builds the client on first use and then
 * reuses it, so builder changes made afterwards never reach it. The static get, post and put
 * methods create a request object per URL. init must store the Application before getContext is
 * called.
 */
package app.network2;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import http.GetRequest;
import http.PostRequest;
import http.PutRequest;

import http.params.CacheEntry;
import http.params.RequestParams;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import app.cache.CacheStore;

import app.network.BackendRedirect;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class OkGo {

    public static int refreshTime = 100;

    private static Application application;             //全局上下文

    private Handler mainHandler;

    private OkHttpClient client;                        //请求客户端对象

    private OkHttpClient.Builder builder;               //请求客户端的创建器

    private CacheEntry commonHeaders;
    private RequestParams commonParams;
    private CacheStore cacheStore;

    private long cacheTime = -1;                        //缓存时间，默认 -1

    private int retryCount = 3;                         //重连次数，默认三次

    private abstract static class InstanceHolder {

        /**
         * Created only when getInstance first runs; JVM class initialization guarantees this
         * happens once.
         */
        private static OkGo instance = new OkGo();
    }

    public static OkGo getInstance() {
        return InstanceHolder.instance;
    }

    private OkGo() {
        builder = new OkHttpClient.Builder();

        builder.hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        builder.addInterceptor(BackendRedirect.INSTANCE);
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);

        // Bound to the main Looper, so runnables posted through getMainHandler run on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * 必须在全局Application先调用，获取context上下文
     */
    public static void init(Application app) {
        application = app;

    }

    public static Context getContext() {
        // Throws IllegalStateException until init has stored an Application.
        if (application == null)
            throw new IllegalStateException("\u8bf7\u5148\u5728\u5168\u5c40Application\u4e2d\u8c03\u7528 OkGo.init() \u521d\u59cb\u5316\uff01");
        return application;
    }

    /**
     * 添加全局拦截器
     */
    public OkGo addInterceptor(Interceptor interceptor) {
        builder.addInterceptor(interceptor);
        return this;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public  static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put( String url) {

        return new PutRequest(url);
    }


    /**
     * 取消排队中和执行中 tag 相同的请求
     */
    public void cancelByTag(Object tag) {
        // Checks both the waiting and the running calls of the shared client's dispatcher. A null
        // tag throws NullPointerException when equals is called on it.
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 获取全局的OkHttpClient，首次调用时创建
     */
    public OkHttpClient getClient() {
        // Builds the client on the first call. Later calls return that same client, whatever
        // builder changes were made since.
        return client == null ? client = builder.build() : client;
    }

    /**
     * 获取全局的OkHttpClient.Builder
     */
    public OkHttpClient.Builder getBuilder() {
        return builder;
    }

    public CacheStore getCacheStore() {
        return cacheStore;
    }

    /**
     * 获取全局缓存时间
     */

    public long getCacheTime() {
        return cacheTime;
    }

    public CacheEntry getCommonHeaders() {
        return commonHeaders;
    }

    public RequestParams getCommonParams() {
        return commonParams;
    }

    /**
     * 获取全局的Handler
     */
    public Handler getMainHandler() {
        return mainHandler;
    }



    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The value is in milliseconds. It reaches the client only if set before the first getClient
     * call.
     */
    public OkGo setConnectTimeout(long connectTimeout) {
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkGo setReadTimeout(long readTimeout) {
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkGo setWriteTimeout(long writeTimeout) {
        builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        return this;
    }





}
