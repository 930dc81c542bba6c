/*
 * Builds the text and tag of a log line. formatMessage prefixes the thread id and the caller's
 * file, line and method, as in [12](Foo.java:40)bar: msg, and returns the message unchanged when
 * caller is null. buildTag puts SinaLog:: before the provider's toString().
 */
package com.sina.snbaselib.log.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.api.TagProvider;

public class LogFormatter {

    /**
     * 格式化日志输出
     */
    public static String formatMessage(@NonNull String msg, @Nullable CallerInfo caller) {

        if (caller != null) {
            msg = "[" + Thread.currentThread().getId() + "](" + caller.fileName + ":" + caller.lineNumber
                    + ")" + caller.methodName + ": " + msg;
        }
        return msg;
    }

    public static String buildTag(TagProvider tagProvider) {
        return "SinaLog" + "::" + tagProvider.toString();
    }
}
