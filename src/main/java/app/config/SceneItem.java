package app.config;

/**
 * One tid's switch from its app's config; json is the item as the server sent it.
 */
public class SceneItem {
    public final long tid;
    public final boolean enabled;
    public final String json;

    public SceneItem(long tid, boolean enabled, String json) {
        this.tid = tid;
        this.enabled = enabled;
        this.json = json;
    }
}
