/*
 * Build constants. Because they are static final primitives and strings, they are compile-time
 * constants and are inlined into the classes that read them.
 */
package com.sina.sinablog.utils;

public final class AppConfig {
    public final static boolean DEBUG = false;
    public final static String PACKAGE_NAME = "com.sina.sinablog.utils";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";
}
