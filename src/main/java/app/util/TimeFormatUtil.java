/*
 * Formats a millisecond duration as day, hour, minute, second and millisecond parts, omitting each
 * part that is zero.
 */
package app.util;

public abstract class TimeFormatUtil {

    public static String formatDuration(long durationInMillis) {
        StringBuilder stringBuilder = new StringBuilder();
        // 90061001 ms gives "1 day 1 h 1 min 1 s 1 ms". Zero gives "". The divisors are int
        // products but 86,400,000 fits in an int, and the long operand keeps the arithmetic in
        // long.
        long totalDays = durationInMillis / (1000 * 60 * 60 * 24);
        if (totalDays != 0) {
            stringBuilder.append(totalDays).append(" day ");
        }
        long totalHours = (durationInMillis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        if (totalHours != 0) {
            stringBuilder.append(totalHours).append(" h ");
        }
        long totalMinutes = (durationInMillis % (1000 * 60 * 60)) / (1000 * 60);
        if (totalMinutes != 0) {
            stringBuilder.append(totalMinutes).append(" min ");
        }
        long totalSeconds = (durationInMillis % (1000 * 60)) / 1000;
        if (totalSeconds != 0) {
            stringBuilder.append(totalSeconds).append(" s ");
        }
        long milliseconds = durationInMillis % 1000;
        if (milliseconds != 0) {
            stringBuilder.append(milliseconds).append(" ms");
        }
        return stringBuilder.toString();
    }
}
