/*
 * Holds fixed build constants for the MQTT plugin: a debug flag, the package and build type, and
 * sentinel values.
 */
package flutter.mqtt;

/**
 * Compile-time constants.
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.sina.news.snfluttermqtt";
    public static final String BUILD_TYPE = "release";
    public static final int NO_VALUE = -1;

    public static final String EMPTY = "";//默认字符串
}
