/*
 * Accepts only mode values 0, 1 and 2; all others return false.
 */
package app.validation;

public class ModeValidator {
    public static boolean isValidMode(int mode) {
        return mode >= 0 && mode <= 2;
    }
}
