package setup;

import android.content.Context;

/**
 * Keeps the application context that AppUtils.init hands over.
 */
public abstract class ContextSetup {
    private static volatile Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
