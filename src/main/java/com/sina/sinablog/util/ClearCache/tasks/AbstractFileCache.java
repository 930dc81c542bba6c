/*
 * Collects the files sitting directly in one directory when the task is constructed, and offers
 * them to ClearManager as a FILE task. The constructor calls init, then reads getPath and lists
 * that directory once. count, size and files are a snapshot from that moment.
 */
package com.sina.sinablog.util.ClearCache.tasks;

import android.text.TextUtils;

import com.sina.sinablog.util.ClearCache.ClearManager;
import com.sina.sinablog.util.ClearCache.ClearTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFileCache implements ClearTask {

    protected List<File> files;
    protected long size;
    protected long count;


    /**
     * 初始化方法，在构造方法中需要首先调用该方法
     */
    protected abstract void init();

    protected abstract String getPath();

    public AbstractFileCache() {
        files = new ArrayList<>();
        size = 0;
        count = 0;
        // init runs before the subclass's own field initializers, so any state it sets must live
        // in fields declared without an initializer.
        init();
        this.scan();
    }

    private void scan() {
        String path = getPath();
        // A null or empty path leaves the task empty, with count and size at 0.
        if (TextUtils.isEmpty(path)) return;
        File rootDir = new File(path);
        if (rootDir.exists() && rootDir.isDirectory()) {
            this.countFiles(rootDir.listFiles());
        }
    }

    /**
     * 统计文件数量和大小，只处理直接包含的文件，不进入子文件夹
     */
    private void countFiles(File[] files) {
        // listFiles returns null on an I/O error; that case and an empty directory both leave the
        // totals at 0.
        if (null == files || files.length <= 0) return;
        for (File f : files) {
            if (f.isFile()) {
                ++count;
                size += f.length();
                this.files.add(f);
            }
        }
    }

    /**
     * Left empty because ClearManager handles FILE tasks by deleting getFiles instead.
     */
    @Override
    public void clear() {

    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public List<File> getFiles() {
        // Returns the internal list itself, not a copy.
        return files;
    }

    @Override
    public ClearManager.ClearType getType() {
        return ClearManager.ClearType.FILE;
    }
}
