/*
 * Immutable pair of an enabled flag and a content type name. DEFAULT (disabled) and ENABLED both
 * get type "content" through the constructor chain.
 */
package app.content;

public class ContentSpec {
    public static final ContentSpec DEFAULT = new ContentSpec();
    public static final ContentSpec ENABLED = new ContentSpec(true);

    public final boolean enabled;
    public final String contentType;

    public ContentSpec() {
        this(false);
    }
    public ContentSpec(boolean enabled) {
        this(enabled, "content");
    }
    public ContentSpec(boolean enabled, String contentType) {
        this.enabled = enabled;
        this.contentType = contentType;
    }
}
