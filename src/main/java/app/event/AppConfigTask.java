/*
 * Base for tasks that request one app's configuration. It tags the task as type 2, builds a JSON
 * body of the common parameters plus the app id under sname, and sends it to the stored key with
 * the stored timeout. Tasks compare equal by app id alone, whatever their key or timeout.
 */
package app.event;

import android.util.Log;

import app.config.CollectionUtils;

import java.util.Objects;

import org.json.JSONObject;

public abstract class AppConfigTask extends Task2 {
    private int appId;
    private String key;
    private long timeout;

    public AppConfigTask(int appId, String key, long timeout) {
        this.appId = appId;
        this.key = key;
        this.timeout = timeout;
        setType(2);
    }

    @Override
    public String taskName() {
        return "AppConfig-" + this.appId;
    }

    public ConfigResult buildRequest() {
        String requestBody = "";
        try {
            JSONObject paramsObject = CollectionUtils.buildCommonParams();
            paramsObject.put("sname", String.valueOf(this.appId));
            requestBody = paramsObject.toString();
        } catch (Exception e) {
            AppHost.logger.error(Log.getStackTraceString(e));
        }
        return ThreadPools.request(key, requestBody, timeout);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppConfigTask)) {
            return false;
        }
        AppConfigTask task = (AppConfigTask) o;
        return this.appId == task.appId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId);
    }
}
