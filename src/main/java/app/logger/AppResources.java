/*
 * Exposes the app name string resource id from the generated R class through a nested holder
 * class.
 */
package app.logger;

/**
 * 项目资源常量
 */
public final class AppResources {
    private AppResources() {}

    public static final class StringResources {
        public static final int app_name = cn.com.sina.locallog.R.string.app_name;
        
        private StringResources() {}
    }
}
