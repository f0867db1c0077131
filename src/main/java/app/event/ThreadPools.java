/*
 * Runs SDK tasks on a two-thread daemon pool and does the SDK's HTTP and file work. A task equal
 * to one still queued or running is dropped. Each HTTP path opens a connection with one timeout
 * for both connect and read, posts JSON when there is a body, and reads the answer through read,
 * which records the status in state. Every failure comes back as a ConfigResult with code -1 and
 * null data instead of an exception. The file helpers list a directory's plain files, or only one
 * app id's event files.
 */
package app.event;

import android.os.Handler;
import android.text.TextUtils;

import app.config.FetchResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's I/O: its task pool, its HTTP calls and its file helpers.
 */
public abstract class ThreadPools {

    /** HTTP status of the last answer, -1 when the last call got none. */
    public static volatile int state;

    /**
     * Daemon threads don't keep the process alive; with two threads, at most two tasks run at once
     * and the rest wait in the executor's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "athena-io");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Tasks handed to the pool and not yet finished; contains compares with equals, which is
     * identity unless a Task2 subclass defines it.
     */
    private static final List<Task2> queued = Collections.synchronizedList(new ArrayList<>());

    /**
     * Runs the task on the pool; a task equal to one still queued or running is dropped.
     */
    public static void execute(Task2 task, Handler handler) {
        if (queued.contains(task)) {
            AppHost.logger.debug("skip " + task.describe());
            return;
        }
        // Set before the task can run, so the task's results go to the caller's worker handler.
        task.handler = handler;
        queued.add(task);
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                // Removed in finally, so a task that throws still leaves the list and an equal
                // task can be queued again.
                queued.remove(task);
            }
        });
    }

    /**
     * GET when the body is empty, else POST of the JSON body. The answer {"code":c,"data":d} gives
     * code c and d as a string.
     */
    public static ConfigResult request(String key, String body, long timeout) {
        try {
            HttpURLConnection conn = open(AppHost.getUrl(key), timeout);
            // A null or empty body leaves the default GET; send switches the connection to POST.
            if (!TextUtils.isEmpty(body)) {
                send(conn, body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            String answer = read(conn);
            // A non-200 status gives that status as code and the raw answer, often the error body,
            // as data, without parsing.
            if (code != HttpURLConnection.HTTP_OK) {
                return new ConfigResult(code, answer);
            }
            JSONObject json = new JSONObject(answer);
            Object data = json.opt("data");
            // A missing code member gives -1. For example, {"code":0,"data":{"interval":60000}}
            // gives code 0 and data as the string {"interval":60000}, and a missing data member
            // gives an empty string.
            return new ConfigResult(json.optInt("code", -1), data == null ? "" : data.toString());
        } catch (Exception e) {
            // Any exception, including a 200 answer that isn't JSON, resets state to -1 even when
            // read had already stored a status.
            state = -1;
            AppHost.logger.error("request " + key + " " + e);
            return new ConfigResult(-1, null);
        }
    }

    /**
     * Posts one event file: its lines (one event JSON each) go out as the "events" array beside
     * the requester's head.
     */
    public static ConfigResult postEvents(long taskId, byte[] bytes, int lines, FetchResult requester) {
        try {
            JSONArray events = new JSONArray();
            for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                // Empty lines are skipped, but a line that isn't JSON throws and fails the whole
                // post.
                if (!line.isEmpty()) {
                    events.put(new JSONObject(line));
                }
            }
            JSONObject body = new JSONObject();
            body.put("tid", taskId);
            // count is the caller's lines value, not the number of parsed events.
            body.put("count", lines);
            body.put("head", requester.head);
            body.put("events", events);
            HttpURLConnection conn = open(requester.url, 15000);
            send(conn, body.toString().getBytes(StandardCharsets.UTF_8));
            int code = conn.getResponseCode();
            String answer = read(conn);
            if (code != HttpURLConnection.HTTP_OK) {
                return new ConfigResult(code, answer);
            }
            // An empty 200 answer counts as success (code 0); otherwise the code member, or -1
            // when it is missing.
            return new ConfigResult(answer.isEmpty() ? 0 : new JSONObject(answer).optInt("code", -1), answer);
        } catch (Exception e) {
            state = -1;
            AppHost.logger.error("postEvents " + taskId + " " + e);
            return new ConfigResult(-1, null);
        }
    }

    /**
     * The server's clock from the Date header of a HEAD request.
     */
    public static ConfigResult ntpTime(String server) {
        try {
            HttpURLConnection conn = open(server, 5000);
            conn.setRequestMethod("HEAD");
            state = conn.getResponseCode();
            // getDate gives 0 when the Date header is missing; the status then becomes the code
            // instead of 0, and data stays null.
            long date = conn.getDate();
            conn.disconnect();
            return date > 0 ? new ConfigResult(0, date) : new ConfigResult(state, null);
        } catch (Exception e) {
            state = -1;
            AppHost.logger.debug("ntpTime " + server + " " + e);
            return new ConfigResult(-1, null);
        }
    }

    public static List<File> listFiles(String dirPath) {
        List<File> list = new ArrayList<>();
        // listFiles gives null for a missing or unreadable directory, which yields an empty list;
        // subdirectories are skipped.
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * The files of one app id: "f_&lt;appId&gt;-…" and "r_&lt;appId&gt;-…".
     */
    public static List<File> listFiles(String dirPath, long appId) {
        List<File> list = new ArrayList<>();
        for (File file : listFiles(dirPath)) {
            String name = file.getName();
            // The dash after the app id keeps app 24 from matching app 2490's files: "f_24-" is
            // not a prefix of "f_2490-…".
            if (name.startsWith("f_" + appId + "-") || name.startsWith("r_" + appId + "-")) {
                list.add(file);
            }
        }
        return list;
    }

    private static HttpURLConnection open(String url, long timeout) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout((int) timeout);
        conn.setReadTimeout((int) timeout);
        return conn;
    }

    private static void send(HttpURLConnection conn, byte[] body) throws Exception {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    private static String read(HttpURLConnection conn) throws Exception {
        state = conn.getResponseCode();
        // A status of 400 or above is read from the error stream, which may be null; the answer is
        // then empty.
        InputStream in = state < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        conn.disconnect();
        return out.toString("UTF-8");
    }
}
