/*
 * Runs asynchronous HTTP GET downloads into files with OkHttp and tracks the calls still in
 * flight. doAsyncDownloadRequest wraps each tagged call in a CallHandle, files it in pendingCalls
 * under the tag's action name, then enqueues it. The callback streams the body to a temporary
 * file, renames it on success, and reports progress, completion or an error code to the listener.
 * Both callback paths end with unregisterCall, so countPending counts only unfinished calls.
 * getClient builds one shared client, but download uses whatever client it is passed.
 */
package app.download;

import android.text.TextUtils;

import app.log.DebugLog;
import app.network.BackendRedirect;
import app.magazine.MgzFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.conn.ssl.SSLSocketFactory;

public abstract class HttpClientManager {

    private static final Object lock = new Object();
    private static OkHttpClient client;
    /**
     * Keyed by RequestTag action name, for example "MGZ_WP_DOWNLOAD"; each list holds the handles
     * of calls registered and not yet unregistered under that action.
     */
    private static final HashMap<String, ArrayList<CallHandle>> pendingCalls = new HashMap<String, ArrayList<CallHandle>>();

    /**
     * Sums the list sizes across all actions under lock; for example, two downloads and one
     * tracking call give 3. An action whose list has emptied keeps its key but adds 0.
     */
    public static int countPending() {
        int size = 0;
        synchronized (lock) {
            Collection<ArrayList<CallHandle>> values = pendingCalls.values();
            for (ArrayList<CallHandle> obj : values) {
                size += obj.size();
            }
        }
        return size;
    }

    private static Call createGetCall(RequestTag requestTag, OkHttpClient client, String url) {
        DebugLog.debug("HttpClientMgr", "createGetCall url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .tag(requestTag)
                .get()
                .build();
        return client.newCall(request);
    }

    /**
     * 建立下载接口
     */
    public static void download(RequestTag tag, OkHttpClient client, String url, String fileDir, String filePath, DownloadListener2 listener) {
        // A null url does nothing: no call is created or registered, and the listener hears
        // nothing.
        if (url != null) {
            doAsyncDownloadRequest(fileDir, filePath, createGetCall(tag, client, url), listener);
        }
    }

    private static void doAsyncDownloadRequest(final String fileDir, final String filePath, Call call, final DownloadListener2 listener) {
        // The handle needs a non-null listener, fall back to an empty one
        final CallHandle handle = new CallHandle(call, listener != null ? listener : new BaseListener() {});
        // Registered before enqueue so the call is counted from the start; each callback removes
        // it in a finally block.
        registerCall(handle);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.debug("HttpClientMgr", "doAsyncDownloadRequest" + e.getMessage());
                // Maps the exception message to an error code by exact, case-sensitive match: null
                // or empty gives -5, "timeout" gives -1, "Canceled" gives -4, and anything else
                // gives -2.
                try {
                    if (listener != null) {
                        String msg = e.getMessage();
                        if (TextUtils.isEmpty(msg)) {
                            listener.onError(-5);
                        } else if (msg.equals("timeout")) {
                            listener.onError(-1);
                        } else if (msg.equals("Canceled")) {
                            listener.onError(-4);
                        } else {
                            listener.onError(-2);
                        }
                    }
                } catch (Exception _e) {
                    _e.printStackTrace();
                } finally {
                    // Runs even if the listener throws, so a throwing listener cannot keep the
                    // handle registered.
                    unregisterCall(handle);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 200-299 reports -2 and closes the body to free the
                    // connection; the return still passes through the outer finally, which
                    // unregisters the call.
                    if (!response.isSuccessful()) {
                        DebugLog.debug("HttpClientMgr", "doAsyncDownloadRequest onResponse isSuccessful:" + response.isSuccessful()
                                + " code:" + response.code());
                        if (listener != null) {
                            try {
                                listener.onError(-2);
                            } catch (Exception _e) {
                                _e.printStackTrace();
                            }
                        }
                        ResponseBody errorBody = response.body();
                        if (errorBody != null) {
                            errorBody.close();
                        }
                        return;
                    }
                    ResponseBody body = response.body();
                    InputStream is = null;
                    if (body != null) {
                        is = body.byteStream();
                    } else {
                        DebugLog.debug("HttpClientMgr", "doAsyncDownloadRequest onResponse ResponseBody is null.");
                    }

                    DebugLog.debug("HttpClientMgr", "doAsyncDownloadRequest onResponse ResponseBody content stream:" + is);

                    if (is == null) {
                        if (listener != null) {
                            try {
                                listener.onError(-2);
                            } catch (Exception _e) {
                                _e.printStackTrace();
                            }
                        }
                        return;
                    }

                    long totalSize = 0L;
                    long downloadedSize = 0L;
                    FileOutputStream fos = null;
                    try {
                        // Reads at most 2048 bytes at a time; if every read fills the buffer, a
                        // 5000-byte body gives onProgress values 2048, 4096 and 5000.
                        byte[] buff = new byte[2048];
                        int len = 0;

                        //Make path dir
                        MgzFileUtil.checkBuildDirPath(fileDir);

                        // Bytes go first to a sibling path with "temp" appended, so /data/m/a.jpg
                        // is written as /data/m/a.jpgtemp, and filePath is created only by the
                        // rename below.
                        String tmpFilePath = filePath + "temp";
                        // OkHttp returns -1 when the length is unknown; the count check below then
                        // cannot match, and -2 is reported.
                        totalSize = body.contentLength();
                        DebugLog.debug("HttpClientMgr", "total size:" + totalSize);

                        File downloadFile = new File(tmpFilePath);
                        fos = new FileOutputStream(downloadFile);
                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);

                            downloadedSize += len;
                            // Each progress callback is wrapped on its own so a throwing listener
                            // does not stop the copy.
                            if (listener != null) {
                                try {
                                    listener.onProgress(downloadedSize);
                                } catch (Exception _e) {
                                    _e.printStackTrace();
                                }
                            }
                        }
                        fos.flush();

                        try {
                            // The rename is tried only when the byte count equals the declared
                            // length. A successful rename gives onComplete, a failed rename gives
                            // -3, and a short or long read gives -2.
                            if (downloadedSize == totalSize) {
                                File dest = new File(tmpFilePath);
                                boolean rename = dest.renameTo(new File(filePath));
                                if (listener != null) {
                                    if (rename) {
                                        listener.onComplete();
                                    } else {
                                        listener.onError(-3);
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(-2);
                                }
                            }
                        } catch (Exception _e) {
                            _e.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (listener != null) {
                            try {
                                listener.onError(-3);
                            } catch (Exception _e) {
                                _e.printStackTrace();
                            }
                        }
                    } finally {
                        try {
                            is.close();
                        } catch (IOException _e) {

                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException _e) {

                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {
                        if (listener != null) {
                            listener.onError(-3);
                        }
                    } catch (Exception _e) {
                        _e.printStackTrace();
                    }
                } finally {
                    unregisterCall(handle);
                }
            }
        });
    }


    /**
     * Creates the shared client on first use under the class monitor, with 10 s connect and write
     * timeouts and a 30 s read timeout. BackendRedirect is added before the logging interceptor,
     * so the logger sees requests after BackendRedirect has handled them.
     */
    public static OkHttpClient getClient() {
        synchronized (HttpClientManager.class) {
            if (client == null) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                client = new OkHttpClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(BackendRedirect.INSTANCE)
                        .addInterceptor(loggingInterceptor)
                        .retryOnConnectionFailure(true)
                        .hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER)
                        .build();
            }
            return client;
        }
    }

    /**
     * Files the handle under its tag's action name and creates the list on first use. The cast
     * needs the request tag to be a RequestTag, which createGetCall supplies.
     */
    private static void registerCall(CallHandle callHandle) {
        synchronized (lock) {
            final Call call = callHandle.getCall();
            final Request request = call.request();
            final RequestTag requestTag = (RequestTag) request.tag();
            ArrayList<CallHandle> arrayList = pendingCalls.get(requestTag.action.toString());
            if (arrayList == null) {
                arrayList = new ArrayList<>();
                pendingCalls.put(requestTag.action.toString(), arrayList);
            }
            arrayList.add(callHandle);
        }
    }

    /**
     * Reads the tag through the call before release clears it, then removes and releases the
     * handle; a handle whose action has no list is left untouched.
     */
    private static void unregisterCall(CallHandle callHandle) {
        synchronized (lock) {
            final Call call = callHandle.getCall();
            final Request request = call.request();
            final RequestTag requestTag = (RequestTag) request.tag();
            ArrayList<CallHandle> arrayList = pendingCalls.get(requestTag.action.toString());
            if (arrayList != null) {
                arrayList.remove(callHandle);
                callHandle.release();
            }
        }
    }

}
