/*
 * Digests the text's UTF-8 bytes and prints each byte as two hex digits, masked to 0 to 255 so
 * negative bytes do not sign-extend. Any failure, including null text, returns null.
 */
package com.sina.push.spns.utils;

import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lower-case hex digits (the device fingerprint the push service sends as its
 * serial).
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
