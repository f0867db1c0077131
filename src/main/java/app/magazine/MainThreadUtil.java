/*
 * Exposes one Handler on the main looper and an Executor that posts each runnable to it, ignoring
 * the return value of post.
 */
package app.magazine;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.concurrent.Executor;

public abstract class MainThreadUtil {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Executor mainExecutor;

    static {
        Handler handler = mainHandler;
        Objects.requireNonNull(handler);
        mainExecutor = handler::post;
    }
}
