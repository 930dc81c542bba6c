package app.util;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers of the local log writers.
 */
public class DeviceUtils2 {

    public static void closeQuietly(Closeable closeable) {
        FileUtil.closeQuietly(closeable);
    }

    /**
     * The size in bytes, 0 for a missing file.
     */
    public static long fileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }

    public static long getFileSize(File file) {
        return fileSize(file);
    }
}
