/*
 * Provides the library's logging and small thread and collection helpers. Debug, info and cost
 * logs print only after setDebugEnabled(true), while errors always print. The main-thread helpers
 * share one Handler, so a delayed post can be cancelled and replaced.
 */
package app.log2

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Collections
import java.util.HashSet
import java.util.LinkedList

/**
 * Logging and small helpers of the web view library.
 */
object WebViewLogger {

    private val mainHandler = Handler(Looper.getMainLooper())

    private var debugEnabled: Boolean = false

    fun <T> newBoundedList(maxSize: Int): LinkedList<T> {
        return object : LinkedList<T>() {
            /**
             * Adding an element that is already present moves it to the end. With maxSize 3,
             * [a,c,b] plus d becomes [a,c,b,d], and then a is dropped, leaving [c,b,d].
             */
            override fun add(element: T): Boolean {
                remove(element)
                super.add(element)
                if (size > maxSize) {
                    removeFirst()
                }
                return true
            }
        }
    }

    fun postDelayedOnMain(task: Runnable) {
        // Removing callbacks first means repeated posts of the same Runnable collapse into one
        // run, 1000 ms after the last call.
        mainHandler.removeCallbacks(task)
        mainHandler.postDelayed(task, 1000)
    }

    fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action runs at once. Otherwise it is queued and runs after the
        // caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.invoke()
        } else {
            mainHandler.post { action.invoke() }
        }
    }

    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    fun <T> newSyncList() = Collections.synchronizedList(ArrayList<T>())

    fun <T> newSyncSet() = Collections.synchronizedSet(HashSet<T>())

    fun logDebug(msg: String, throwable: Throwable? = null) {
        if (debugEnabled) {
            Log.d("WebViewLibraryTag", msg, throwable)
        }
    }

    fun logInfo(msg: String) {
        if (debugEnabled) {
            Log.i("WebViewLibraryTag", msg)
        }
    }

    fun logError(msg: String, throwable: Throwable? = null) {
        Log.e("WebViewLibraryTag", msg, throwable)
    }

    fun logCost(label: String, start: Long) {
        if (debugEnabled) {
            // The elapsed time uses wall-clock millis, so start must come from
            // System.currentTimeMillis().
            val time = System.currentTimeMillis() - start
            Log.d("WebViewLibraryTag", "$label cost $time ms")
        }
    }

    fun createCache(): WebSizeCache {
        // This uses the default load factor and access order, with room for 20 pages.
        return WebSizeCache(maxSize = 20)
    }
}
