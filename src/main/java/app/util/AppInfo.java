/*
 * Reads facts about the running app through the Context held by the SnBaseLib singleton: the
 * current process name, package info, package name, numeric and string versions, and the Chrome
 * version inside a WebView. It also checks whether a named process is running and can end the app.
 * The package name, version name and PackageInfo are cached in static fields after the first
 * successful lookup. An empty or null cache counts as not loaded, so a failed lookup is retried on
 * the next call. Most lookups return null, "", 0 or false when the context is missing rather than
 * throwing.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * app 信息：进程名、包名、版本号、版本名、WebView 版本
 */
public class AppInfo {

    /**
     * Despite its name, this field holds the package name set by getPackageName. An empty string
     * means it has not been loaded yet.
     */
    private static String cachedProcessName = "";

    private static String cachedVersionName = "";
    /**
     * Filled by getPackageInfo2. It stays null after a failed lookup, so the next call tries
     * again.
     */
    private static android.content.pm.PackageInfo cachedPackageInfo;

    /**
     * 获取当前进程的进程名称
     * @return 进程名称，可能为null
     */
    @Nullable
    public static String getCurrentProcessName(){
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null)
            return null;

        if (context == null)
            return null;

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null)
            return null;


        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList == null)
            return null;

        // The current process is found by matching its pid against the running-process list. If no
        // entry matches, the method returns null.
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo == null)
                continue;

            if (processInfo.pid == pid)
                return processInfo.processName;
        }

        return null;
    }
    /**
     * Looks up PackageInfo for the app's own package with flags 0. Any exception, including one
     * from a null context, is printed and swallowed, and the cached value, which may be null, is
     * returned.
     */
    public static android.content.pm.PackageInfo getPackageInfo2() {
        try {
            if (cachedPackageInfo == null) {
                Context context = SnBaseLib.getInstance().getContext();
                String versionName = context.getPackageName();
                cachedPackageInfo = context.getPackageManager().getPackageInfo(versionName, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachedPackageInfo;
    }
    /**
     * 获取包名
     *
     * @return 包名
     */
    public static String getPackageName() {
        // The package is read from ApplicationInfo once and then served from the cache. A missing
        // context or ApplicationInfo returns "" without caching anything.
        if (TextUtils.isEmpty(cachedProcessName)) {
            Context context = SnBaseLib.getInstance().getContext();
            if (context == null)
                return "";
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null)
                return "";
            cachedProcessName = applicationInfo.packageName;
        }

        return cachedProcessName;
    }


    /**
     * 获取数字型版本
     *
     * @return 版本，在出错的情况下，返回0
     */
    public static int getVersionCode() {
        Context context = SnBaseLib.getInstance().getContext();
        if (context==null)
            return 0;
        ApplicationInfo applicationInfo = context.getApplicationInfo();

        PackageManager packageManager = context.getPackageManager();

        int versionCode = 0;
        try {
            // If the package is not found, the stack trace is printed and versionCode keeps its
            // starting value of 0.
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取字符串型版本
     *
     * @return 版本
     */
    public static String getVersionName() {
        // A lookup failure stores "", and a null versionName also tests empty, so in both cases
        // the lookup runs again on the next call.
        if (TextUtils.isEmpty(cachedVersionName)) {

            Context context = SnBaseLib.getInstance().getContext();
            if (context == null)
                return "";

            String packageName = getPackageName();
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                cachedVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                cachedVersionName = "";
                e.printStackTrace();
            }
        }

        return cachedVersionName;
    }

    /**
     * 获取 WebView 版本
     *
     * @param webView WebView
     * @return 版本号，无法解析时返回 "0.0.0.0"
     */
    public static String getWebViewVersion(WebView webView) {
        String ua = webView.getSettings().getUserAgentString();
        String chromeVersion = extractChromeVersion(ua);
        if (StringUtil.isEmpty(chromeVersion)) {
            chromeVersion = "0.0.0.0";
        }
        return chromeVersion;
    }


    /**
     * 判断进程是否在运行
     * @param processName 需要判断的进程名称
     * @return true 在运行
     */
    public static boolean isProcessRunning(String processName){
        Context context = SnBaseLib.getInstance().getContext();
        if (context == null)
            return false;

        if (context == null || TextUtils.isEmpty(processName))
            return false;

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null)
            return false;

        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo == null)
                continue;

            // Names are compared exactly, so the whole process name must match, including any
            // suffix after a colon.
            if (processInfo.processName.equals(processName))
                return true;
        }

        return false;
    }

    /**
     * 退出应用
     *
     * @param sleepTime 延迟退出时间 ， sleepTime<=0时， 立即退出
     */
    public static void killAppDelayed(long sleepTime) {
        // The sleep blocks the calling thread. An interruption is caught and the exit still goes
        // ahead.
        if (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int localPid = android.os.Process.myPid();
        // The process is ended by its own pid, and System.exit with status 1 follows as a second
        // step.
        android.os.Process.killProcess(localPid);
        System.exit(1);
    }

    /**
     * 从 useragent 中解析 Chrome 版本
     *
     * @param ua useragent
     * @return 版本号，未找到时为null
     */
    @Nullable
    public static String extractChromeVersion(String ua) {
        // Matches "Chrome/" followed by one or more digits or dots, stopping at the first other
        // character. group() includes the prefix, which replace strips, so "Chrome/1.2.3 Mobile"
        // gives "1.2.3". find takes the first occurrence in the string.
        String regex = "Chrome/(\\d|\\.)+";
        Pattern r = Pattern.compile(regex);

        Matcher m = r.matcher(ua);
        if (m.find()) {
            return m.group().replace("Chrome/", "");
        }
        return null;
    }
}
