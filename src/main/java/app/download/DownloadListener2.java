package app.download;

/**
 * Callers receive at most one final onComplete or onError per download.
 */
public interface DownloadListener2 extends BaseListener {

    /**
     * service call back, when process.
     *
     * @param downloadedBytes
     */
    void onProgress(long downloadedBytes);

    /**
     * Complete
     *
     */
    void onComplete();

    /**
     * Exception happened
     *
     * @param code,error code
     */
    void onError(int code);
}
