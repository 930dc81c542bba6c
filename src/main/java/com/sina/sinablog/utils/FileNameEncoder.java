/*
 * Percent-encodes the name as UTF-8, so slashes and colons become %2F and %3A; without UTF-8 it
 * falls back to the name's hash code.
 */
package com.sina.sinablog.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns a url or id into a name that is safe as a single file name.
 */
public class FileNameEncoder {

    public static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(name.hashCode());
        }
    }
}
