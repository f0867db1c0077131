/*
 * Keeps one generated identifier and a per-uid usage map in a private preferences file.
 * readIdentifier is the only read path: it reuses or creates the id, updates this process's entry,
 * trims the map to postCount entries, then writes both values back in one edit. A bound set by
 * configure applies from the next read on.
 */
package com.transsion.sdk.oneid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.transsion.sdk.oneid.data.AppIdInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the OneID (made once, then kept in preferences) and, by uid, a record of the apps that
 * read it, at most postCount of them (the least recent goes first).
 */
class IdStore {
    private static final String KEY_ID = "oneid";
    private static final String KEY_APPS = "app_ids";

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private volatile int postCount = Integer.MAX_VALUE;

    private IdStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("oneid_sdk", Context.MODE_PRIVATE);
    }

    static IdStore create(Context context) {
        return new IdStore(context);
    }

    void configure(int postCount) {
        this.postCount = postCount;
    }

    /**
     * synchronized so that two reads in this process cannot interleave between loading the map and
     * writing it back.
     */
    synchronized String readIdentifier() {
        String id = prefs.getString(KEY_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        }
        ConcurrentHashMap<Integer, AppIdInfo> apps = loadApps();
        AppIdInfo info = apps.get(Process.myUid());
        long now = System.currentTimeMillis();
        if (info == null) {
            info = new AppIdInfo();
            info.packageName = context.getPackageName();
            info.firstTime = now;
            apps.put(Process.myUid(), info);
        }
        info.lastTime = now;
        info.count++;
        // A postCount of 0 or less still keeps one entry. Example: with postCount 2 and entries
        // whose lastTime values are 5, 9 and now, the entry at 5 is removed.
        while (apps.size() > Math.max(postCount, 1)) {
            Integer oldest = null;
            for (Map.Entry<Integer, AppIdInfo> entry : apps.entrySet()) {
                if (oldest == null || entry.getValue().lastTime < apps.get(oldest).lastTime) {
                    oldest = entry.getKey();
                }
            }
            apps.remove(oldest);
        }
        prefs.edit().putString(KEY_ID, id).putString(KEY_APPS, gson.toJson(apps)).apply();
        return id;
    }

    private ConcurrentHashMap<Integer, AppIdInfo> loadApps() {
        ConcurrentHashMap<Integer, AppIdInfo> apps = null;
        try {
            // An empty string gives null and malformed JSON throws. In both cases an empty map is
            // used, so a damaged record is reset instead of failing the read.
            apps = gson.fromJson(prefs.getString(KEY_APPS, ""), new AppIdInfoMapType().getType());
        } catch (JsonParseException ignored) {
        }
        return apps != null ? apps : new ConcurrentHashMap<>();
    }
}
