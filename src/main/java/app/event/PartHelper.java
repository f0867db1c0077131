package app.event;

import app.log.DebugLog;

/**
 * The multipart step for a file value in http.params.RequestParams.values. The app puts no such
 * values, and request.RequestUtil stops the body right after this call; it logs the value.
 */
public final class PartHelper {

    private PartHelper() {
    }

    public static void addPart(Object part) {
        DebugLog.debug("PartHelper", "multipart file part not sent: " + part);
    }
}
