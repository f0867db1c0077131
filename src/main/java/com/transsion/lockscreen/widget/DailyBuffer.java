package com.transsion.lockscreen.widget;

import android.text.TextUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Buffers entries per key and hands them to the callback when the day changes
 * (if daily flushing is enabled) or when 20 entries are buffered.
 * Clears the buffer after presenting data to the callback.
 */
public class DailyBuffer {

    /**
     * The callback is given the live cache map, which is cleared right after it returns. A
     * callback that keeps the data must copy it first.
     */
    private final Consumer flushCallback;
    private final boolean flushDaily;

    private final Map<String, List<String>> cache = new ConcurrentHashMap<>();
    /**
     * The starting value "" never equals a date. With flushDaily on, the first addEntry therefore
     * always flushes.
     */
    private String lastDate = "";

    public DailyBuffer(boolean flushDaily, Consumer flushCallback) {
        this.flushCallback = flushCallback;
        this.flushDaily = flushDaily;
    }

    // ---------------- Public API ----------------

    /** Hands the buffered entries to the callback and clears the buffer. */
    public void flush() {
        dispatch(cache);
        clearCache();
    }

    /** Adds an id under the given key, flushing when the day changes or 20 entries are buffered. */
    public void addEntry(String key, String id) {
        cache.computeIfAbsent(key, DailyBuffer::newList).add(id);
        String today = LocalDate.now().toString();        // yyyy-MM-dd
        boolean sameDay = TextUtils.equals(lastDate, today);
        lastDate = today;

        // The check runs after the add, so the entry that trips it is included in the flush. The
        // limit of 20 counts entries across all keys combined.
        if ((flushDaily && !sameDay) || countItems() >= 20) {
            dispatch(cache);
            clearCache();
        }
    }

    // ---------------- Helpers ----------------

    private void clearCache() {
        cache.clear();
    }

    private int countItems() {
        int n = 0;
        for (List<String> v : cache.values()) n += v.size();
        return n;
    }

    private static List<String> newList(String k) {
        return new ArrayList<>();
    }

    /** Invokes the callback, ignoring any exception it throws. */
    private void dispatch(Map<String, List<String>> p) {
        // The buffer is still cleared by the caller when the callback throws, so those entries are
        // dropped.
        try {
            flushCallback.accept(p);
        } catch (Exception ignored) {
        }
    }

    // ---------------- Flattening util ----------------

    /**
     * Flattens a map payload into its list of keys and a list of "key#value" entries.
     */
    public static Snapshot flatten(Map<String, List<String>> payload) {
        List<String> keys = new ArrayList<>();
        List<String> entries = new ArrayList<>();
        // A key whose list is null or empty still appears in keys but adds no entries. For example
        // {"a":["1","2"],"b":[]} gives keys [a, b] and entries [a#1, a#2].
        if (payload == null || payload.isEmpty()) return new Snapshot(keys, entries);

        for (Map.Entry<String, List<String>> e : payload.entrySet()) {
            final String p = e.getKey();
            final List<String> vs = e.getValue();
            keys.add(p);
            if (vs == null || vs.isEmpty()) continue;
            for (String v : vs) entries.add(p + "#" + v);
        }
        return new Snapshot(keys, entries);
    }

    public static class Snapshot {
        public final List<String> keys;
        public final List<String> entries;

        Snapshot(List<String> k, List<String> e) {
            keys = k;
            entries = e;
        }
    }
}
