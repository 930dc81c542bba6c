/*
 * Stateless repair of links from the server so that they carry a scheme.
 */
package com.sina.sinablog.utils;

import android.text.TextUtils;

/**
 * Url helpers for links that the server sends.
 */
public class UrlHelper {

    /**
     * Trims the url and gives a scheme-less one "http:", e.g. "//a.b/c" becomes "http://a.b/c".
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Null and "" come back unchanged, without trimming.
            return url;
        }
        url = url.trim();
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        if (!url.contains("://")) {
            return "http://" + url;
        }
        return url;
    }
}
