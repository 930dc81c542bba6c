package flutter.mqtt;

/**
 * Compile-time constants. The casts do not change any value.
 */
public final class BuildInfo {
    public static final boolean DEBUG = (boolean) false;
    public static final String PACKAGE_NAME = (String) "com.sina.news.snfluttermqtt";
    public static final String BUILD_TYPE = (String) "release";
    public static final int NO_VALUE = (int) -1;

    public static final String EMPTY = "";//默认字符串
}
