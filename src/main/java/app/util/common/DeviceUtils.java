/*
 * Looks paths up through the context that SnBaseLib holds, so every result depends on that context
 * being set.
 */
package app.util.common;

import android.content.Context;

import app.util.SnBaseLib;

import java.io.File;

/**
 * Device paths.
 */
public class DeviceUtils {

    /**
     * The app's external ".log" folder, as the local log writers use; null before SnBaseLib.init
     * or without external storage.
     */
    public static File getLogDir() {
        Context context = SnBaseLib.getInstance().getContext();
        // The platform call also creates the folder when it is absent.
        return context == null ? null : context.getExternalFilesDir(".log");
    }
}
