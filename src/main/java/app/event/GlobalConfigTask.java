/*
 * Base for the global-config task: it sets type 3 and sends an empty request body to the stored
 * key with the stored timeout. Equality uses key and timeout together, so two tasks with the same
 * key but different timeouts are unequal.
 */
package app.event;

import java.util.Objects;

public abstract class GlobalConfigTask extends Task2 {
    private String key;
    private long timeout;

    public GlobalConfigTask(String key, long timeout) {
        this.key = key;
        this.timeout = timeout;
        setType(3);
    }

    @Override
    public String taskName() {
        return "GlobalConfig";
    }

    public ConfigResult buildRequest() {
        return ThreadPools.request(key, "", timeout);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlobalConfigTask)) {
            return false;
        }
        GlobalConfigTask other = (GlobalConfigTask) o;
        return timeout == other.timeout && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, timeout);
    }
}
