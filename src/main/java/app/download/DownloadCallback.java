package app.download;

/**
 * Outcome of a batch of wallpaper downloads (app.online.OnlineUpdater): how many were to be fetched
 * and how many are present, or why nothing is.
 */
public interface DownloadCallback {

    void onSuccess(int total, int successCount);

    void onFailure(String errorMessage);
}
