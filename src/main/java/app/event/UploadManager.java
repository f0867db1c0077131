/*
 * Builds the upload target for an app id: the upload URL plus a head made of the common params,
 * the app's identity JSON under "app", and a snapshot of the user properties under "props". One
 * shared instance holds the properties.
 */
package app.event;

import app.config.CollectionUtils;
import app.config.FetchResult;
import app.utils2.AppUtils;
import com.transsion.athena.data.AppIdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what goes with each upload of an app id: the server's URL and the head (common params,
 * the app's identity and the user properties).
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    private final JSONObject userProperties = new JSONObject();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized like the snapshot in getRequester, so a property is either wholly in a head or
     * not in it; a JSONException is logged and the property dropped.
     */
    public synchronized void putUserProperty(String key, Object value) {
        try {
            userProperties.put(key, value);
        } catch (JSONException e) {
            AppHost.logger.error(e);
        }
    }

    public FetchResult getRequester(long appId) {
        JSONObject head = new JSONObject();
        try {
            head = CollectionUtils.buildCommonParams();
            String app = AppIdData.create(AppUtils.getAppContext(), (int) appId).json;
            if (app != null) {
                head.put("app", new JSONObject(app));
            }
            synchronized (this) {
                // Copied through toString, so later puts don't change a head already handed out.
                head.put("props", new JSONObject(userProperties.toString()));
            }
        } catch (JSONException e) {
            AppHost.logger.error(e);
        }
        return new FetchResult(appId, AppHost.getUrl(AppHost.UPLOAD), head);
    }
}
