package app.event;

import android.os.Handler;

/**
 * A piece of SDK work run on {@link ThreadPools}; handler is the SDK's worker, where results go.
 */
public abstract class Task2 implements Runnable {
    Handler handler;
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String taskName() {
        return getClass().getSimpleName();
    }

    public String describe() {
        return taskName();
    }

    public Object fetch() {
        return null;
    }

    public Object execute() {
        return fetch();
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            AppHost.logger.error(e);
        }
    }
}
