/*
 * Turns the DownloadListener2 callbacks into at most one outcome for subclasses. onComplete and
 * onError both test and set the shared finished flag under lock, so only the first of them reaches
 * onSucceeded or onFailed, and progress goes to onProgressUpdated only until then.
 */
package app.download;

/**
 * download 回调调用，只要一次成功或一次失败
 */
public abstract class AbstractDownloadListener implements DownloadListener2 {

    private volatile boolean finished = false;
    private final Object lock = new Object();

    @Override
    public void onProgress(long recvBytes) {
        if (finished) {
            return;
        } else {
            onProgressUpdated(recvBytes);
        }
    }

    @Override
    public void onComplete() {
        synchronized (lock) {
            if (!finished) {
                finished = true;
            } else {
                return;
            }
        }

        // Called outside the lock so subclass code never runs while holding it.
        onSucceeded();
    }

    @Override
    public void onError(int errorCode) {
        synchronized (lock) {
            if (finished) {
                return;
            } else {
                finished = true;
            }
        }

        onFailed(errorCode);
    }

    public abstract void onProgressUpdated(long recvBytes);

    public abstract void onFailed(int errorCode);

    public abstract void onSucceeded();
}
