/*
 * Holds the state for one HTTP call and turns it into an OkHttp Call. The constructor seeds
 * headers, params, cache store, cache time and retry count from the OkGo singleton, and the fluent
 * setters then adjust them. Subclasses supply buildBody and buildRequest, buildCall turns the
 * built Request into a Call, and enqueue hands the request to a RequestDispatcher. Timeouts or
 * interceptors set on the request make buildCall derive a client from the shared one; without
 * them, the shared client is used directly.
 */
package http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.network2.OkGo;
import app.http.convert.ResponseConverter;
import http.params.CacheEntry;
import http.params.RequestParams;
import dispatch.RequestDispatcher;
import app.cache.CacheStore;
import netcallback.HttpCallback;

/**
 * One HTTP call. It starts from OkGo defaults and then takes per-request headers,
 * params, timeouts and interceptors.
 */
public abstract class HttpRequest
{

    /**
     * The last Request passed to buildCall.
     */
    private Request request;
    protected Object tag;
    protected String groupName;
    protected String baseUrl;
    protected String url;
    protected String method;
    protected long cacheTime;
    protected int retryCount;
    protected CacheStore cacheStore;
    protected CacheEntry headers;
    protected RequestParams params;
    /**
     * Raw list; buildCall casts each element to okhttp3.Interceptor.
     */
    protected List interceptors;
    /**
     * Timeouts in milliseconds; a value of zero or less keeps the shared client's setting.
     */
    protected long readTimeout;
    protected long writeTimeout;
    protected long connectTimeout;
    private ResponseConverter listenerHolder;
    private HttpCallback callback;

    public HttpRequest(String url)
    {
        // This -1 is overwritten at the end of the constructor by OkGo's cache time.
        cacheTime = -1L;
        params = new RequestParams();
        headers = new CacheEntry();
        interceptors = new ArrayList();
        this.url = url;
        // baseUrl keeps the URL as given, while url may be rewritten later, as GetRequest does
        // when it adds query params.
        baseUrl = url;
        OkGo manager = OkGo.getInstance();
        String acceptLanguage = CacheEntry.getAcceptLanguage();
        if (!TextUtils.isEmpty(acceptLanguage))
        {
            addHeader("Accept-Language", acceptLanguage);
        }
        String userAgent = CacheEntry.getUserAgent();
        if (!TextUtils.isEmpty(userAgent))
        {
            addHeader("User-Agent", userAgent);
        }
        // Common params and headers are copied into this request's own containers at construction,
        // after the Accept-Language and User-Agent headers.
        if (manager.getCommonParams() != null)
        {
            params.putAll(manager.getCommonParams());
        }
        if (manager.getCommonHeaders() != null)
        {
            headers.putAll(manager.getCommonHeaders());
        }
        // The store is only set when OkGo has one; setCacheStore can still replace it.
        if (manager.getCacheStore() != null)
        {
            cacheStore = manager.getCacheStore();
        }
        cacheTime = manager.getCacheTime();
        retryCount = manager.getRetryCount();
    }

    /**
     * The callback is stored as both the progress callback and the object returned by getCallback
     * before the dispatcher starts.
     */
    public void enqueue(HttpCallback callback)
    {
        this.callback = callback;
        listenerHolder = callback;
        (new RequestDispatcher(this)).start(callback);
    }

    public Call buildCall(Request newRequest)
    {
        request = newRequest;
        // With no overrides the shared client is used as is. Otherwise newBuilder derives a client
        // that keeps the shared one's connection pool and settings, but applies these timeouts and
        // adds these interceptors.
        if (readTimeout <= 0L && writeTimeout <= 0L && connectTimeout <= 0L && interceptors.size() == 0)
        {
            return OkGo.getInstance().getClient().newCall(newRequest);
        } else
        {
            OkHttpClient.Builder builder = OkGo.getInstance().getClient().newBuilder();
            if (readTimeout > 0L)
            {
                builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            if (writeTimeout > 0L)
            {
                builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            }
            if (connectTimeout > 0L)
            {
                builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (interceptors.size() > 0)
            {
                Interceptor interceptor;
                // Interceptors are added in list order, after those already on the shared client.
                for (Iterator iterator = interceptors.iterator(); iterator.hasNext(); builder.addInterceptor(interceptor))
                {
                    interceptor = (Interceptor)iterator.next();
                }

            }
            return builder.build().newCall(newRequest);
        }
    }

    public abstract Request buildRequest(RequestBody requestbody);

    public abstract RequestBody buildBody();

    /**
     * Returns baseUrl, not url, so query params appended for a GET are not part of it.
     */
    public String getUrl()
    {
        return baseUrl;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public CacheStore getCacheStore()
    {
        return cacheStore;
    }

    public long getCacheTime()
    {
        return cacheTime;
    }

    /**
     * Null until enqueue stores the callback.
     */
    public ResponseConverter getCallback()
    {
        return listenerHolder;
    }

    public RequestParams getParams()
    {
        return params;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public HttpRequest addHeaders(CacheEntry cacheEntry)
    {
        headers.putAll(cacheEntry);
        return this;
    }

    public HttpRequest addHeader(String headerName, String headerValue)
    {
        headers.put(headerName, headerValue);
        return this;
    }

    public HttpRequest addParams(RequestParams requestParams)
    {
        params.putAll(requestParams);
        return this;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public void setCacheStore(CacheStore cacheStore)
    {
        this.cacheStore = cacheStore;
    }

    public HttpRequest setTag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    /**
     * Progress is only reported if the returned wrapper, rather than the original body, is the one
     * that gets written.
     */
    public RequestBody wrapWithProgress(RequestBody requestBody)
    {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody);
        progressRequestBody.setListener(new ProgressRequestBody.ProgressListener() {

            public void onProgress(final long written, final long total, long speed)
            {
                // progress is delivered to the callback on the main thread
                OkGo.getInstance().getMainHandler().post(new Runnable() {
                    public void run()
                    {
                        // callback is read when the Runnable runs on the main handler, so progress
                        // is dropped if no callback has been set by then.
                        if (callback != null)
                        {
                            HttpCallback progressCallback = callback;
                            long current = written;
                            long length = total;
                            // The fraction is written divided by total; for example, 512 of 2048
                            // bytes gives 0.25.
                            progressCallback.onProgress(current, length, (float)current * 1.0F / (float)length, speed);
                        }
                    }
                });
            }

        });
        return progressRequestBody;
    }



}
