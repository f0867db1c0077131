/*
 * Small text and time helpers: one takes the first whitespace-separated word of a description, the
 * other tests whether a timestamp falls on today's date.
 */
package app.magazine;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public abstract class TextDateUtil {
  /**
   * Null or blank input gives "". Otherwise "  sea waves " is trimmed and cut at the first
   * whitespace, giving "sea".
   */
  public static String firstWord(String desc) {
    if (desc == null) {
      return "";
    }
    String text = desc.trim();
    if (text.isEmpty()) {
      return "";
    }
    for (int i = 0; i < text.length(); i++) {
      if (Character.isWhitespace(text.charAt(i))) {
        return text.substring(0, i);
      }
    }
    return text;
  }

  /**
   * Zero or negative timestamps count as today. Dates are compared in the system default zone, and
   * any conversion failure returns false.
   */
  public static boolean isSameDayAsNow(long createTimestamp) {
    if (createTimestamp <= 0) {
      return true;
    }
    try {
      final LocalDate createDate =
          Instant.ofEpochMilli(createTimestamp)
              .atZone(ZoneId.systemDefault())
              .toLocalDate();
      final LocalDate today = LocalDate.now(ZoneId.systemDefault());
      return createDate.isEqual(today);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
