/*
 * Lowercases using fixed English locale rules and maps null to an empty string; normalize also
 * trims surrounding whitespace.
 */
package app.text;

import java.util.Locale;

public abstract class StringUtils {
    public static String toLowerEnglish(final String text){
        return text != null ? text.toLowerCase(Locale.ENGLISH) : "";
    }

    public static String normalize(final String input) {
        return toLowerEnglish(input).trim();
    }
}
