/*
 * Compile-time constants describing this release build, read as static fields without creating an
 * instance.
 */
package com.sina.sinablog;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.sina.sinablog";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 20210715;
    public static final String VERSION_NAME = "7.5.4";
    public static final boolean DEBUG = false;
}
