package app.config;

/**
 * The config of one app id (0 = the global config) and when to fetch it again.
 */
public class SceneConfig {
    /** Six hours between pulls until the global config says otherwise. */
    public static final long DEFAULT_PULL_INTERVAL = 6 * 60 * 60 * 1000L;
    /** Each failed fetch waits this much longer before the next one. */
    private static final long RETRY_DELAY = 60 * 1000L;

    public final int appId;
    private int dimension;
    private long nextCheck;
    private int retryCount;
    private long pullInterval = DEFAULT_PULL_INTERVAL;
    private int state;
    private String json = "";

    public SceneConfig(int appId) {
        this.appId = appId;
    }

    public SceneConfig(int appId, int dimension, long nextCheck, int retryCount, long pullInterval, int state, String json) {
        this.appId = appId;
        this.dimension = dimension;
        this.nextCheck = nextCheck;
        this.retryCount = retryCount;
        this.pullInterval = pullInterval;
        this.state = state;
        this.json = json == null ? "" : json;
    }

    public boolean isDue(long now) {
        return now >= nextCheck + retryCount * RETRY_DELAY;
    }

    /** Sets the next fetch time; a fetch that got an answer clears the retries. */
    public void markChecked(long nextCheck) {
        this.nextCheck = nextCheck;
        this.retryCount = 0;
    }

    public long getNextCheck() {
        return nextCheck;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** The config version the stored config answers to. */
    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public long getPullInterval() {
        return pullInterval;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Collects a fetched global config and applies it to its SceneConfig on build().
     */
    public static class Builder {
        private final SceneConfig target;
        private String json;
        private long pullInterval;

        public Builder(SceneConfig target) {
            this.target = target;
            this.json = target.json;
            this.pullInterval = target.pullInterval;
        }

        public Builder json(String json) {
            this.json = json;
            return this;
        }

        public Builder pullInterval(long pullInterval) {
            this.pullInterval = pullInterval;
            return this;
        }

        public SceneConfig build() {
            target.json = json;
            target.pullInterval = pullInterval;
            return target;
        }
    }
}
