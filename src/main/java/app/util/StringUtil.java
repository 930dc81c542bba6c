/*
 * isEmpty treats only null and zero length as empty, while isBlank also accepts whitespace-only
 * text such as " \t".
 */
package app.util;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            // Stops at the first character that is not whitespace.
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
