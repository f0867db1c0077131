/*
 * Callback contract for reporting page-load progress as an integer.
 */
package app.dialog;

public interface ProgressListener {
    void onProgress(int progress);
}
