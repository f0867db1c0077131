/*
 * Prints stack traces of caught exceptions only while the static debug flag is set.
 */
package request;

public abstract class ErrorLogger {

    private static boolean debugEnabled = true;

    public static void logStackTrace(Throwable throwable) {
        if (debugEnabled) {
            throwable.printStackTrace();
        }
    }
}
