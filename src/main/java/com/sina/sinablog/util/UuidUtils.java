/*
 * Returns a new random version-4 UUID as its 36-character hyphenated string.
 */
package com.sina.sinablog.util;

import java.util.UUID;

/**
 * UUID工具类
 */

public class UuidUtils {

    private UuidUtils() {

    }

    public static final String generateUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
