/*
 * Static helpers that accept null and never throw because of it.
 */
package app.util;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Closes the stream, if any, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only Exceptions are swallowed; an Error thrown by close still propagates.
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The size in bytes, 0 for a missing file.
     */
    public static long fileSize(File file) {
        // A null file also gives 0.
        return file != null && file.exists() ? file.length() : 0;
    }
}
