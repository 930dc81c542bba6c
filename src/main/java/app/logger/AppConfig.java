/*
 * Holds fixed build constants for the app: package name, debug flag, build type, and version code
 * and name.
 */
package app.logger;

/**
 * 应用配置类
 */
public final class AppConfig {
    
    public static final String packageName = "com.example.locallog";
    public static final boolean debug = false;
    public static final String buildType = "release";
    
    public static final int versionCode = 1;
    public static final String versionName = "1.0";
}
