/*
 * Builds a tagged log line that names the code which called into a given logging class, and maps
 * log category names to numeric codes. getCallerInfo reads the current thread's stack, picks the
 * first frame outside the named class, and joins thread, class, method and line with the message
 * using "&&&" separators. levelToCode is an independent lookup.
 */
package com.sina.snlogman.utils;

import android.text.TextUtils;

public class CallerInfoUtils {


    public static String getCallerInfo(String myclassName, String msg) {
        String className = "<unknown>";
        int l = 0;
        final StringBuffer sb = new StringBuffer();
        String threadName = "<unknown>";
        String methodName = "<unknown>";
        try {
            threadName = Thread.currentThread().getName();
            // find the first frame outside the given class
            StackTraceElement[] stackTraceElements = (new Throwable()).fillInStackTrace().getStackTrace();
            int trim = 0;
            if (stackTraceElements != null && stackTraceElements.length > 0) {
                for (int i = 1; i < stackTraceElements.length; i++) {
                    StackTraceElement elem = stackTraceElements[i];
                    if (!elem.getClassName().equals(myclassName)) {
                        trim = i;
                        className = elem.getClassName();
                        break;
                    }
                }
            }
            if (trim > 0) {
                // Strips the package and any nested-class suffix: com.example.Foo$1 becomes Foo$1,
                // then Foo.
                className = className.substring(className.lastIndexOf('.') + 1);
                if (!TextUtils.isEmpty(className) && className.contains("$")) {
                    className = className.substring(0, className.indexOf("$"));
                }
                methodName = stackTraceElements[trim].getMethodName();
                l = stackTraceElements[trim].getLineNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example result: main&&&__d__&&&Foo&&&onClick::42&&&hello. Any exception in the stack
        // walk is printed and the values gathered so far are used, so a string is still returned.
        sb.append(threadName).append("&&&").append("__d__").append("&&&").append(className).append("&&&").append(methodName)
                .append("::").append(l).append("&&&").append(msg);
        return sb.toString();
    }

    /**
     *
     * @Description: convert log level to code
     */
    public static int levelToCode(String level) {
        // Matching is case sensitive and any other name gives 0; a null level throws
        // NullPointerException, as a switch on a String does.
        switch (level) {
            case "APACHE":
                return 1;
            case "BIZ_SIMA":
                return 2;
            case "APM":
                return 3;
            case "LIFECYCLE":
                return 4;
            case "DEBUG":
                return 5;
            case "API":
                return 6;
            default:
                return 0;
        }
    }
}
