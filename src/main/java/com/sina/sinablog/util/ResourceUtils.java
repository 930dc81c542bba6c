/*
 * Resolves a string resource id from its name at run time, looked up in this app's own package;
 * getResourceId only forwards to getStringId.
 */
package com.sina.sinablog.util;

import android.content.Context;

/**
 * Looks up a string resource by name, e.g. the message of a login error code; 0 when there is none.
 */
public class ResourceUtils {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return getStringId(context, name);
    }
}
