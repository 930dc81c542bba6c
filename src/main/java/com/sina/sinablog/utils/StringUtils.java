/*
 * isWithinLength and countWords both build on getLength, so changing the weighting there changes
 * every limit check.
 */
package com.sina.sinablog.utils;

/**
 * Text lengths as the server counts them: a character above 255 counts two, any other one.
 */
public class StringUtils {

    public static int getLength(CharSequence text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 units: "ab" plus one character above 255 gives 1 + 1 + 2 = 4.
            length += text.charAt(i) > 255 ? 2 : 1;
        }
        return length;
    }

    public static boolean isWithinLength(CharSequence text, int maxLength) {
        return getLength(text) <= maxLength;
    }

    /**
     * Words of a microblog text: a wide character is one word, two narrow ones make one.
     */
    public static int countWords(CharSequence text) {
        // Adding 1 before halving rounds up: length 5 gives 3 words, length 4 gives 2.
        return (getLength(text) + 1) / 2;
    }

    /**
     * Two digits, e.g. 5 gives "05".
     */
    public static String formatTimeUnit(int value) {
        // Values of 10 or more keep all their digits, e.g. 123 gives "123".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
