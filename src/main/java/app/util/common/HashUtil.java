/*
 * Hashes the UTF-8 bytes, so the same text gives the same digest on every device; any failure also
 * returns "".
 */
package app.util.common;

import java.security.MessageDigest;

/**
 * The MD5 of a text as 32 lower-case hex digits ("" for null).
 */
public class HashUtil {

    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives each byte a value from 0 to 255, so -1 prints as ff and
                // 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
