/*
 * Finds the source location of the code that called the logger by walking the current stack trace.
 * The scan ignores frames until it reaches an AppLogger frame, then skips AppLogger frames and
 * records the first frame outside AppLogger. It records that frame's file name, line and method.
 * If no such frame exists, the placeholder values from the field initializers are returned.
 */
package com.sina.snbaselib.log.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.AppLogger;

public class CallerInfo {

    public String fileName = "<unknown>";
    public int lineNumber = 0;
    public String methodName = "<unknown>";

    public CallerInfo(String fileName, int lineNumber, String methodName) {
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.methodName = methodName;
    }

    /**
     * Keeps the placeholder defaults, so a caller that is never found still yields a usable
     * object.
     */
    private CallerInfo() {
    }

    /**
     * 获取调用日志输出所在的Java文件和方法名
     */
    @Nullable
    public static CallerInfo getCurrentCaller() {
        return captureCaller(AppLogger.class);
    }

    @Nullable
    public static CallerInfo captureCaller(Class clazz) {
        StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace().getStackTrace();
        CallerInfo caller = new CallerInfo();
        boolean flag = false;
        // Index 0 is captureCaller itself, so the scan starts at 1.
        for (int i = 1; i < stackTraceElements.length; i++) {
            if (stackTraceElements[i].getClassName().equals(AppLogger.class.getName())) {
                flag = true;
            }
            if (flag) {
                //判断调用栈第一个不为AppLog文件的日志(有可能在扩展模块的Class文件)
                if (stackTraceElements[i].getClassName().equals(AppLogger.class.getName())) {
                    continue;
                }
                String className = stackTraceElements[i].getClassName();
                // Keeps only the simple class name. For example com.a.Foo$1 becomes Foo$1, then
                // Foo below, and the file name is taken to be Foo.java.
                String caseName = className.substring(className.lastIndexOf('.') + 1);

                if (!TextUtils.isEmpty(caseName) && caseName.contains("$")) {
                    //当该类是匿名内部类的时候去最外层类名
                    caseName = caseName.substring(0, caseName.indexOf("$"));
                }
                caller.fileName = caseName + ".java";
                caller.lineNumber = stackTraceElements[i].getLineNumber();
                caller.methodName = stackTraceElements[i].getMethodName();
                break;
            }
        }

        return caller;
    }

}
