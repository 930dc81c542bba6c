/*
 * Shared log tag for the FlutterBoost lifecycle logging.
 */
package com.sina.sinablog.flutter;

public class FlutterLogTags {
    public static final String TAG = "BlogFlutter";
}
