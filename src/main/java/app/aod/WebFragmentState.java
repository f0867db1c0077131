/*
 * Mutable record of one web page's state: selection, a tracked flag, load status, whether the page
 * commit is visible, and the last error code, where 0 means no error. reset sets the load status
 * to NULL and clears the error and visibility. resetState clears the same two fields but keeps the
 * load status. Neither touches tracked or selectedStatus.
 */
package app.aod;

public class WebFragmentState {

    private SelectedStatus selectedStatus = SelectedStatus.UNKNOWN;
    private boolean tracked = false;
    /**
     * Holds whatever the constructor received, null included, until reset or setLoadStatus changes
     * it.
     */
    private LoadStatus loadStatus;
    private boolean pageCommitVisible = false;
    private int errorCode = 0;


    public WebFragmentState(final SelectedStatus selectedStatus, final LoadStatus loadStatus) {
        this.selectedStatus = selectedStatus;
        this.loadStatus = loadStatus;
    }


    public void reset() {
        loadStatus = LoadStatus.NULL;
        clearErrorCode();
        setPageCommitVisible(false);
    }


    public int getErrorCode() {
        return errorCode;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public boolean isTracked() {
        return tracked;
    }

    /// 是否存在错误
    public boolean hasError() {
        return errorCode != 0;
    }

    /// 是否存在 http 错误
    public boolean isHttpError() {
        return isHttpErrorCode(errorCode);
    }
    /// 是否存在 http 错误
    public boolean isHttpErrorCode(int code) {
        // Inclusive range: 404 and 599 count, while 399, 600 and negative codes do not.
        return 400 <= code && code <= 599;
    }

    /// 是否开始渲染
    public boolean isPageCommitVisible() {
        return pageCommitVisible;
    }

    /// 清理异常码
    public void clearErrorCode(){
        errorCode = 0;
    }

    /// 清理追踪状态
    public void clearTracked(){
        tracked = false;
    }

    /// 重置状态
    public void resetState(){
        clearErrorCode();
        setPageCommitVisible(false);
    }

    public void setErrorCode(int errorCode){
        this.errorCode = errorCode;
    }

    public void setLoadStatus(LoadStatus loadStatus){
        this.loadStatus = loadStatus;
    }

    public void setPageCommitVisible(boolean pageCommitVisible) {
        this.pageCommitVisible = pageCommitVisible;
    }

    public void markTracked(){
        tracked = true;
    }

    @Override
    public String toString() {
        return "WebFragmentStateManager{" +
                "mSelectedStatus= " + selectedStatus +
                " ,mHasTracked = " + tracked +
                ", mLoadStatus= " + loadStatus +
                ", isPageCommitVisible = " + pageCommitVisible +
                ", mErrorCode = " + errorCode +
                ", isHttpError = " + isHttpError() +
                '}';
    }

    public enum LoadStatus {
        NULL(-1),
        ERROR(0),
        SUCCESS(1),
        LOADING(3);
        private final int code;

        LoadStatus(int code) {
            this.code = code;
        }
    }

    public enum SelectedStatus {
        UNKNOWN(-1),
        FALSE(0),
        TRUE(1);;
        private final int code;

        SelectedStatus(int code) {
            this.code = code;
        }
    }
}
