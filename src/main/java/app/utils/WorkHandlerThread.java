/*
 * Keeps one started HandlerThread per allowed key, created on first request and reused afterwards,
 * with a Handler on its looper stored alongside.
 */
package app.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

public class WorkHandlerThread extends HandlerThread {

    /**
     * Raw maps keyed by thread name; shown code reaches them only under getThread's lock on the
     * class.
     */
    private static final HashMap threads = new HashMap();
    private static final HashMap handlers = new HashMap();

    private WorkHandlerThread(String str) {
        super(str);
    }

    private static void ensureThread(String key) {
        WorkHandlerThread thread = (WorkHandlerThread) threads.get(key);
        if (thread == null) {
            thread = new WorkHandlerThread(key);
            thread.start();
            threads.put(key,thread);
            // getLooper waits until the new thread has prepared its looper, so the Handler is
            // bound to a running loop.
            handlers.put(key,new Handler(thread.getLooper()));
        }
    }

    public static WorkHandlerThread getThread(String key){
        // Only the three listed names are accepted; any other key, empty or null, throws before
        // the lock is taken.
        if(TextUtils.isEmpty(key) || !(key.equals("WORK_THREAD_CREATIVE")
                || key.equals("WORK_THREAD_OTHER") || key.equals("WORK_THREAD_PREVIEW")))
            throw new IllegalArgumentException("key should be THREAD_CREATIVE or THREAD_OTHER");
        synchronized(WorkHandlerThread.class) {
            ensureThread(key);
            return (WorkHandlerThread) threads.get(key);
        }
    }

}
