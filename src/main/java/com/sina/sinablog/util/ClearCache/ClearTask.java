/*
 * Describes one cleanup unit; getType decides whether ClearManager deletes getFiles or calls
 * clear.
 */
package com.sina.sinablog.util.ClearCache;

import java.io.File;
import java.util.List;

public interface ClearTask {
    void clear();

    List<File> getFiles();

    ClearManager.ClearType getType();

    long getSize();

    long getCount();
}
