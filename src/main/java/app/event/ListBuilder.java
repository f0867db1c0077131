package app.event;

import android.os.Handler;

import app.config.SceneConfig;
import app.config.SceneItem;
import app.uid.UidRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the global config (app id 0) and each app's config, and fetches them when they are due.
 * Runs on the SDK's worker.
 */
public class ListBuilder {
    private static final long TIMEOUT = 10000L;

    final AtomicInteger pending = new AtomicInteger();
    final EventStore store;
    final SceneConfig.Builder builder;
    private final Handler handler;
    private final SceneConfig global;
    private final Map<Integer, SceneConfig> apps = new HashMap<>();
    private JSONObject versions = new JSONObject();

    public ListBuilder(EventStore store, Handler handler) {
        this.store = store;
        this.handler = handler;
        SceneConfig saved = null;
        List configs = store.getAppIdConfigs();
        if (configs != null) {
            for (Object item : configs) {
                SceneConfig config = (SceneConfig) item;
                if (config.appId == 0) {
                    saved = config;
                } else {
                    apps.put(config.appId, config);
                }
            }
        }
        global = saved != null ? saved : new SceneConfig(0);
        builder = new SceneConfig.Builder(global);
        try {
            versions = new JSONObject(global.getJson()).optJSONObject("apps");
        } catch (JSONException ignored) {
        }
        if (versions == null) {
            versions = new JSONObject();
        }
    }

    /**
     * Fetches the global config when it is due (its answer then fetches the app configs), else the
     * app's config when that is due. Nothing starts while a fetch is under way.
     */
    public void fetch(int appId) {
        SceneConfig app = apps.get(appId);
        if (app == null) {
            app = new SceneConfig(appId);
            apps.put(appId, app);
        }
        if (pending.get() > 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (global.isDue(now)) {
            pending.incrementAndGet();
            ThreadPools.execute(new ConfirmDialogs(this, AppHost.GLOBAL_CONFIG, TIMEOUT, global, null), handler);
        } else if (app.isDue(now)) {
            fetchApp(app);
        }
    }

    private int versionOf(SceneConfig app) {
        return versions.optInt(String.valueOf(app.appId), app.getDimension());
    }

    private void fetchApp(SceneConfig app) {
        pending.incrementAndGet();
        ThreadPools.execute(new AppConfigFetcher(this, app.appId, AppHost.APP_CONFIG, TIMEOUT, app,
                versionOf(app), global.getPullInterval(), null), handler);
    }

    /**
     * {"interval": ms between pulls, "apps": {"&lt;appId&gt;": config version}}: an app whose version
     * changed, or whose config is due, fetches it.
     */
    static void updateGlobalConfig(ListBuilder manager, String json) {
        try {
            JSONObject config = new JSONObject(json);
            manager.builder.json(json).pullInterval(config.optLong("interval", manager.global.getPullInterval()));
            JSONObject appVersions = config.optJSONObject("apps");
            manager.versions = appVersions != null ? appVersions : new JSONObject();
            long now = System.currentTimeMillis();
            for (SceneConfig app : manager.apps.values()) {
                if (app.isDue(now) || manager.versionOf(app) != app.getDimension()) {
                    manager.fetchApp(app);
                }
            }
        } catch (JSONException e) {
            AppHost.logger.error(e);
        }
    }

    /**
     * {"state": n, "tids": [{"tid": id, "on": 0|1}]}: each tid's switch is stored; a tid switched
     * off stops being tracked and its stored events are dropped.
     */
    static void updateAppConfig(ListBuilder manager, SceneConfig configStore, String json) {
        try {
            JSONObject config = new JSONObject(json);
            configStore.setJson(json);
            configStore.setState(config.optInt("state", configStore.getState()));
            List<Long> off = new ArrayList<>();
            JSONArray tids = config.optJSONArray("tids");
            for (int i = 0; tids != null && i < tids.length(); i++) {
                JSONObject item = tids.getJSONObject(i);
                SceneItem sceneItem = new SceneItem(item.getLong("tid"), item.optInt("on", 1) == 1, item.toString());
                manager.store.saveTidConfig(sceneItem);
                if (sceneItem.enabled) {
                    UidRegistry.addUid(AppHost.toAppId(sceneItem.tid));
                } else {
                    UidRegistry.getUidList().remove(AppHost.toAppId(sceneItem.tid));
                    off.add(sceneItem.tid);
                }
            }
            manager.store.saveGlobalConfig(configStore, false);
            if (!off.isEmpty()) {
                manager.handler.post(new CleanupRunnable(new TidManager(manager.store, off)));
            }
        } catch (JSONException e) {
            AppHost.logger.error(e);
        }
    }
}
