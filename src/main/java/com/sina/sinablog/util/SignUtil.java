/*
 * Hashes the value's UTF-8 bytes with MD5 and formats the digest as hex.
 */
package com.sina.sinablog.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signature of a request value: the MD5 hex digest of the value (no signing key is in the code).
 */
public class SignUtil {

    public static String sign(String value) {
        try {
            // value must be non-null, since getBytes is called on it.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // Sign 1 reads the 16 bytes as non-negative, and %032x pads leading zeros, so the
            // result is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
