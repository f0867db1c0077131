/*
 * Checked exception that carries a message and either a cause or a Bundle of extras, never both.
 * report wraps a message and a cause in one and hands it to the shared ErrorReporter instance.
 */
package app.monitor;

import android.os.Bundle;

/**
 * Error exception with a message and optional extras, reported through {@link ErrorReporter}.
 */
public class TrackException extends Exception {

    public final static int serialVersionUID = 0;
    /**
     * The message is kept in its own field, so getErrorMessage returns exactly the value given to
     * the constructor.
     */
    private final String message;
    private final Bundle extras;

    public TrackException(String message, Throwable throwable) {
        super(message, throwable);
        this.message = message;
        this.extras = null;
    }

    public TrackException(String message,  Bundle extras) {
        super(message, (Throwable) null);
        this.message = message;
        this.extras = extras;
    }

    public static void report(String message, Throwable throwable) {
        ErrorReporter.getInstance().report(new TrackException(message, throwable));
    }

    String getErrorMessage() {
        return message;
    }

    Bundle getExtras() {
        return extras;
    }
}
