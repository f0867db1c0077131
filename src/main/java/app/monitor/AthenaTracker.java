/*
 * Tracks events, with one instance per tid, and every instance shares a single worker
 * HandlerThread that the first init creates. track stamps an event with a clock corrected by the
 * last server time and posts it to the worker, where EventHandler inserts it into the EventStore.
 * When the stored count reaches limit, or on flush, upload fetches due configs, writes each app
 * id's events to files in batches of limit, and hands the waiting files to ThreadPools.
 * MSG_TIME_REFRESH starts an NtpTimeTask, whose answer arrives as MSG_BASE_TIME and is saved as
 * the base time.
 */
package app.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import app.config.ChannelUtils;
import app.config.SceneConfig;
import app.event.AppHost;
import app.event.EventStore;
import app.event.ListBuilder;
import app.event.NtpTimeTask;
import app.event.OneIdManager;
import app.event.ServerTimeRecord;
import app.event.ThreadPools;
import app.event.TrackHandler;
import app.event.UploadManager;
import app.uid.EventCursor;
import app.uid.EventRecord;
import app.uid.UidRegistry;
import app.utils2.AppUtils;
import com.transsion.athena.data.AppIdData;
import com.transsion.athena.data.TrackData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event tracker, one per tid. Events go into the SDK's event store on its worker thread; an
 * upload (flush, or a tid reaching the limit) moves them into event files that
 * {@link ThreadPools#postEvents} sends to the server.
 */
public class AthenaTracker {
    static final int MSG_UPLOAD = 501;
    static final int MSG_TIME_REFRESH = 502;
    /** NtpTimeTask's answer: obj is the server's time, 0 when no server answered. */
    static final int MSG_BASE_TIME = 503;

    /** How many apps the OneID store keeps records for. */
    private static final int ONE_ID_APPS = 16;

    /**
     * One tracker per tid, made on its first getInstance; computeIfAbsent keeps two callers from
     * creating two.
     */
    private static final Map<Long, AthenaTracker> trackers = new ConcurrentHashMap<>();
    private static volatile boolean enabled = true;
    private static volatile int limit = 100;
    /**
     * Null until the first init; track, flush and schedule check it, so calls made before init do
     * nothing.
     */
    private static volatile Handler handler;
    private static volatile ServerTimeRecord baseTime;
    private static Context context;
    /**
     * Boot count at init; now ignores a saved base time from another boot, because elapsedRealtime
     * restarts at each boot.
     */
    private static String bootId = "";
    private static boolean registered;
    /**
     * Keeps file names distinct when two are written in the same millisecond.
     */
    private static int fileSeq;
    // worker thread only
    private static EventStore store;
    private static ListBuilder configs;

    private final TrackHandler trackHandler;

    private AthenaTracker(long tid) {
        this.trackHandler = new EventHandler(context, tid);
    }

    /**
     * May be called again for other app ids. Channel, debug and enabled are reset on every call.
     * Only the first call starts the worker, loads the store, configs and base time, and registers
     * the receiver. Every call queues saving the app's identity and a config fetch.
     */
    public static synchronized void init(Context ctx, String channel, int appId, boolean debug, boolean enabled) {
        AppUtils.init(ctx);
        context = ctx.getApplicationContext();
        ChannelUtils.setChannel(channel);
        setDebug(debug);
        AthenaTracker.enabled = enabled;
        UidRegistry.setHostAppId(appId);
        UidRegistry.addUid(appId);
        if (handler == null) {
            bootId = String.valueOf(Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 0));
            HandlerThread thread = new HandlerThread("athena");
            thread.start();
            handler = new Handler(thread.getLooper(), AthenaTracker::dispatch);
            // Posted before any later use on the same handler, so store and configs exist by the
            // time the app-id post below runs.
            handler.post(() -> {
                store = new EventStore();
                configs = new ListBuilder(store, handler);
                baseTime = loadBaseTime();
            });
            OneIdManager.initOneId(context, ONE_ID_APPS);
            register(context);
            // Asks for the server time at once, through the host app id's tracker.
            getInstance(appId).schedule(MSG_TIME_REFRESH, 0);
        }
        handler.post(() -> {
            store.saveAppId(AppIdData.create(context, appId));
            configs.fetch(appId);
        });
    }

    /**
     * Gives the tracker the app context: it starts listening to the system events it reacts to.
     */
    public static synchronized void register(Context context) {
        // The flag keeps repeated calls from registering a second receiver.
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.transsion.athena.track_event");
        filter.addAction("android.location.PROVIDERS_CHANGED");
        // From API 33 the flagged form is used; RECEIVER_EXPORTED lets broadcasts from other apps
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(new SystemEventReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new SystemEventReceiver(), filter);
        }
    }

    public static void setDebug(boolean debug) {
        AppHost.logger.setDebug(debug);
    }

    public static void setEnabled(boolean enabled) {
        AthenaTracker.enabled = enabled;
    }

    /** Events per upload file; a tid with this many stored events uploads them. */
    public static void setLimit(int limit) {
        AthenaTracker.limit = limit;
    }

    public static void setUserProperty(String key, Object value) {
        UploadManager.getInstance().putUserProperty(key, value);
    }

    public static void flush() {
        Handler h = handler;
        if (h != null) {
            // Removing first replaces a pending upload message instead of queuing a second one.
            h.removeMessages(MSG_UPLOAD);
            h.sendEmptyMessage(MSG_UPLOAD);
        }
    }

    public static AthenaTracker getInstance(long tid) {
        return trackers.computeIfAbsent(tid, AthenaTracker::new);
    }

    /**
     * Stores the event at the current (server-corrected) time, while tracking is enabled and the
     * tid's app id is registered.
     */
    public void track(String eventName, TrackData data, long tid) {
        Handler h = handler;
        if (!enabled || h == null || !UidRegistry.containsUid(tid)) {
            return;
        }
        // The time is taken on the caller's thread when track is called, not later when the worker
        // handles the event.
        long time = now();
        h.post(() -> trackHandler.onTrack(eventName, data, time));
    }

    public void schedule(int what, long delayMillis) {
        Handler h = handler;
        if (h != null) {
            // With this tracker as the token, only this tracker's pending message of that kind is
            // dropped, so rescheduling moves the message instead of doubling it.
            h.removeMessages(what, this);
            h.sendMessageDelayed(h.obtainMessage(what, this), delayMillis);
        }
    }

    private static boolean dispatch(Message msg) {
        // Messages with no tracker in obj, such as flush's MSG_UPLOAD, go to the host app id's
        // tracker.
        AthenaTracker tracker = msg.obj instanceof AthenaTracker ? (AthenaTracker) msg.obj
                : getInstance(UidRegistry.getHostAppId());
        tracker.trackHandler.onMessage(msg, now());
        return true;
    }

    private static long now() {
        ServerTimeRecord base = baseTime;
        // Example: server time 1,000,000 saved at elapsedRealtime 5,000; at elapsedRealtime 8,000
        // this gives 1,003,000. Without a base from this boot, the device clock is used.
        if (base != null && bootId.equals(base.bootId)) {
            return base.serverTime + SystemClock.elapsedRealtime() - base.elapsedRealtime;
        }
        return System.currentTimeMillis();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("athena", Context.MODE_PRIVATE);
    }

    private static ServerTimeRecord loadBaseTime() {
        try {
            return new ServerTimeRecord(prefs().getString("base_time", "{}"));
        } catch (JSONException e) {
            // Only unparsable JSON gives null; now then falls back to the device clock.
            return null;
        }
    }

    private static void saveBaseTime(long serverTime) {
        // 0 means no server answered; that, or a negative value, keeps the previous base.
        if (serverTime <= 0) {
            return;
        }
        ServerTimeRecord record = new ServerTimeRecord(serverTime, SystemClock.elapsedRealtime(), bootId);
        // Set before it is persisted, so now uses it at once even if writing the JSON fails.
        baseTime = record;
        try {
            JSONObject json = new JSONObject();
            json.put("serverTime", record.serverTime);
            json.put("elapsedRealtime", record.elapsedRealtime);
            json.put("bootId", record.bootId);
            prefs().edit().putString("base_time", json.toString()).apply();
        } catch (JSONException e) {
            AppHost.logger.error(e);
        }
    }

    /**
     * Fetches the configs when due, then moves each app id's stored events into event files and
     * hands every waiting file to the upload.
     */
    private static void upload() {
        configs.fetch(UidRegistry.getHostAppId());
        List apps = store.getAppIdConfigs();
        if (apps == null) {
            return;
        }
        // A limit of 0 or less still puts one event in each file, so the loop below needs a
        // positive size to make progress.
        int size = Math.max(limit, 1);
        for (Object item : apps) {
            long appId = ((SceneConfig) item).appId;
            // App id 0 is the global config entry, which has no events of its own.
            if (appId == 0) {
                continue;
            }
            // A full file means more events may be waiting, so files are written until one comes
            // out short or fails. With limit 100 and 250 events, that gives files of 100, 100 and
            // 50.
            while (writeEventFile(appId, size) >= size) {
                AppHost.logger.debug("more events of " + appId);
            }
            // Each waiting file becomes a task on the pool; ThreadPools drops a task equal to one
            // already queued.
            store.uploadPendingFiles(appId, task -> ThreadPools.execute(task, handler));
        }
    }

    /**
     * Writes up to size of the app id's oldest events, one JSON a line, into a file in the temp
     * dir, moves it to the event dir and drops those events from the store. Gives how many.
     */
    private static int writeEventFile(long appId, int size) {
        String time = String.valueOf(now());
        // Events are taken only up to this time, and the same time bounds the delete below, so
        // events tracked meanwhile stay stored.
        EventCursor cursor = store.queryEvents(0, appId, time, 0, size);
        if (cursor == null) {
            return 0;
        }
        StringBuilder lines = new StringBuilder();
        long lastId = 0;
        int count = 0;
        try {
            while (cursor.next()) {
                EventRecord record = cursor.get();
                // The last row read gives the bound for deleteEvents.
                lastId = record.id;
                count++;
                try {
                    lines.append(record.toJson()).append('\n');
                } catch (JSONException e) {
                    AppHost.logger.error("drop event " + record.id + " " + e);
                }
            }
        } finally {
            cursor.close();
        }
        if (count == 0) {
            return 0;
        }
        File temp = new File(context.getFilesDir(), ChannelUtils.tempDirName);
        File dir = new File(context.getFilesDir(), ChannelUtils.eventDirName);
        temp.mkdirs();
        dir.mkdirs();
        // Written in the temp dir and then renamed, so a file appears in the event dir only once
        // it is whole. The f_<appId>- prefix is what listFiles(dir, appId) matches.
        File file = new File(temp, "f_" + appId + "-" + System.currentTimeMillis() + "-" + (++fileSeq));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppHost.logger.error(e);
            return 0;
        }
        // A failed rename leaves the events in the store, so the next upload writes them again.
        if (!file.renameTo(new File(dir, file.getName()))) {
            return 0;
        }
        // Events are deleted only once the file is in place; any failure before this point keeps
        // them stored.
        store.deleteEvents(lastId, appId, time);
        return count;
    }

    private static final class EventHandler extends TrackHandler {
        private final long tid;

        EventHandler(Context context, long tid) {
            super(context);
            this.tid = tid;
        }

        @Override
        public void onTrack(String eventId, TrackData data, long refreshTime) {
            // No data stores an empty JSON object.
            JSONObject json = data != null ? data.a() : new JSONObject();
            EventRecord record = new EventRecord(tid, eventId, json.toString(), refreshTime, 0);
            // When insertEvent gives a value at or above limit, the upload runs at once on the
            // worker.
            if (store.insertEvent(record) >= limit) {
                upload();
            }
        }

        @Override
        public void onMessage(Message message, long refreshTime) {
            switch (message.what) {
                case MSG_UPLOAD:
                    upload();
                    break;
                case MSG_TIME_REFRESH:
                    ThreadPools.execute(new NtpTimeTask(), handler);
                    break;
                case MSG_BASE_TIME:
                    // obj must be a Long; 0, for no answer, leaves the base unchanged.
                    saveBaseTime((Long) message.obj);
                    break;
                default:
                    AppHost.logger.warn("unknown message " + message.what);
            }
        }
    }
}
