package app.event;

/**
 * What a request to the event server gave: code 0 = success (data holds the answer), 1 = nothing
 * changed, anything else = failure (the HTTP status, or -1 when no answer came).
 */
public class ConfigResult {
    public final int code;
    public final Object data;

    public ConfigResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
