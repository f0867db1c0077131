/*
 * Lazily created singleton holding the ordered list of reserved wallpaper beans, stored as Gson
 * JSON under one preferences key. Construction first migrates the legacy per-source id map, then
 * loads the saved list. addWps puts new beans at the front with no duplicates and a cap, and saves
 * inside the lock. The readers copy the data under the same lock, so callers never iterate the
 * live list.
 */
package com.transsion.magazineservice.creative.reserve.v2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.creative.reserve.CreativeReserveUtil;

import app.log.DebugLog;
import app.utils.LockScreenSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReserveWpManager {

    /**
     * This is the most beans kept. When the list grows past it, the oldest entries at the tail are
     * dropped.
     */
    public static final int RESERVED_WPS_MAX = 50;
    /**
     * CreativeReserveUtil uses this both as the size below which reserved wallpapers are appended
     * and as the length of the final list.
     */
    public static final int VIEWABLE_WPS_THRESHOLD = 20;

    private static final String TAG = "ReserveWpManager";

    /**
     * The field is volatile so that double-checked locking in getInstance never exposes a
     * half-built instance.
     */
    private static volatile ReserveWpManager INSTANCE;

    private final Object mLock = new Object();
    private volatile ReservedBeans mReservedBeans;

    public static ReserveWpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ReserveWpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ReserveWpManager();
                }
            }
        }
        return INSTANCE;
    }

    private ReserveWpManager()
    {
        // Migration must run before initData, because it writes the converted list to the v2 key
        // that initData then reads. Clearing the legacy record afterwards keeps it from running
        // twice.
        checkMigrateFromOldData();

        initData();
    }

    private void add(@NonNull List<ReservedBeans.Bean> list)
    {
        DebugLog.debug(TAG, "add:" + list);
        synchronized (mLock)
        {
            // Beans equal by source and id are removed first, so re-adding one moves it to the
            // front with the new locale instead of duplicating it.
            mReservedBeans.getBeans().removeIf(list::contains);
            for (ReservedBeans.Bean bean : list)
            {
                // Each bean is inserted at index 0, so the last bean in the argument list ends up
                // first. For example, with 50 stored, one more makes 51 and the bean at index 50
                // is dropped.
                mReservedBeans.getBeans().add(0, bean);
                final int maxWpCount = Math.max(0, RESERVED_WPS_MAX);
                final int maxAvailableWps = maxWpCount;
                final int currWpSize = mReservedBeans.getBeans().size();
                if (currWpSize > maxAvailableWps)
                {
                    final int removeIndex = currWpSize - 1;
                    mReservedBeans.getBeans().remove(removeIndex);
                }
            }

            // Saving inside the lock keeps the stored JSON the same as the in-memory list.
            saveToPrefs(new Gson().toJson(mReservedBeans));
        }
    }

    private void checkMigrateFromOldData() {
        final Map<String, List<String>> reservedIds = CreativeReserveUtil.getReservedIds();
        if (reservedIds.isEmpty()) return;
        DebugLog.debug(TAG, "checkMigrateFromOldData");
        final LinkedList<ReservedBeans.Bean> newBeans = new LinkedList<>();
        reservedIds.forEach((source, ids) -> {
            List<ReservedBeans.Bean> oldBeans = new LinkedList<>();
            // Migrated beans get an empty localeLanguage because the legacy record stores no
            // locale.
            ids.forEach(id -> oldBeans.add(new ReservedBeans.Bean(source, id, "")));
            newBeans.addAll(oldBeans);
        });
        final ReservedBeans bean = new ReservedBeans(newBeans);
        saveToPrefs(new Gson().toJson(bean));
        CreativeReserveUtil.clearReservedIds();
    }

    private void initData() {
        DebugLog.debug(TAG, "initData");
        String initData = initFromPrefs();
        try {
            // Malformed JSON is caught, and an empty string gives null from Gson. Either way the
            // list falls back to a new empty ReservedBeans below.
            mReservedBeans = new Gson().fromJson(initData, ReservedBeans.class);
        }catch (JsonSyntaxException e) {
            DebugLog.error(TAG, "initData err.");
        }
        if (mReservedBeans == null)
        {
            mReservedBeans = new ReservedBeans();
        }
        DebugLog.debug(TAG, "initData complete size:" + mReservedBeans.getBeans().size());
    }

    private String initFromPrefs()
    {
        final String res = LockScreenSettings.getDataBox().getString("creative_reserved_v2_save_key", "");
        DebugLog.debug(TAG, "initFromPrefs:" + res);
        return res;
    }

    private void saveToPrefs(@NonNull String data)
    {
        DebugLog.debug(TAG, "saveToPrefs:" + data);
        LockScreenSettings.getDataBox().putString("creative_reserved_v2_save_key", data);
    }

    public void addWps(List<OnlineWp> wps)
    {
        final List<ReservedBeans.Bean> add = new LinkedList<>();
        wps.forEach(wp -> add.add(new ReservedBeans.Bean(wp.source, wp.getId(), wp.localeLanguage)));
        add(add);
    }

    @NonNull
    public List<String> getWpIds(String source)
    {
        final List<String> result = new ArrayList<>();
        synchronized (mLock)
        {
            // Beans with an empty source or id are never returned.
            mReservedBeans.getBeans().forEach(bean -> {
                if (!TextUtils.isEmpty(bean.source) && !TextUtils.isEmpty(bean.id))
                {
                    if (TextUtils.equals(bean.source, source))
                    {
                        result.add(bean.id);
                    }
                }
            });
            return result;
        }
    }

    @NonNull
    public List<ReservedBeans.Bean> getWpList()
    {
        synchronized (mLock)
        {
            // The list is copied while the lock is held, so callers can iterate freely while add
            // changes the original.
            return new LinkedList<>(mReservedBeans.getBeans());
        }
    }

    @NonNull
    public Map<String, List<String>> getWpMap()
    {
        final Map<String, List<String>> map = new HashMap<>();
        synchronized (mLock)
        {
            mReservedBeans.getBeans().forEach(bean -> {
                if (!TextUtils.isEmpty(bean.source) && !TextUtils.isEmpty(bean.id))
                {
                    List<String> list = map.computeIfAbsent(bean.source, s -> new ArrayList<>());
                    list.add(bean.id);
                }
            });
            // A new map is built on every call. The ids for each source keep the newest-first
            // order of the list.
            return map;
        }
    }
}
