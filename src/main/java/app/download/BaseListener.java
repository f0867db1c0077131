package app.download;

/**
 * What a CallHandle keeps for its call: the listener of a download (DownloadListener2), or an empty
 * one when the download has none.
 */
public interface BaseListener {
}
