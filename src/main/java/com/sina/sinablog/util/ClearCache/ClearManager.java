/*
 * Deletes cached files and clears cached database rows on a background thread, reporting progress
 * to an optional ClearListener. Tasks come from addTask, addTasks and the four defaults added at
 * construction, and their counts and sizes are summed into running totals as they are added.
 * execute submits run to a single-thread executor, which handles the tasks in list order by type:
 * FILE tasks have their files deleted one at a time, and DATABASE tasks get clear(). When run
 * finishes, reset rebuilds the default tasks, which rescans their directories, and then onFinish
 * fires.
 */
package com.sina.sinablog.util.ClearCache;

import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.ClearCache.tasks.DatabaseCache;
import com.sina.sinablog.util.ClearCache.tasks.GlideImageCache;
import com.sina.sinablog.util.ClearCache.tasks.ReaderDirCache;
import com.sina.sinablog.util.ClearCache.tasks.ReaderTempCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClearManager implements Runnable {
    public static final String TAG = ClearManager.class.getSimpleName();

    /**
     * 清除类型
     */
    public enum ClearType {
        FILE, DATABASE
    }

    /**
     * 清除监听器
     */
    public interface ClearListener {
        void onFileDeleted(File f);

        void onFinish();
    }

    private List<ClearTask> tasks;
    private ExecutorService executor;
    private ClearListener listener;
    /**
     * Both totals rise in addTask and addTasks and fall in deleteFile, so during a run they report
     * what is still left.
     */
    private long totalCount = 0;//所有要删除的文件的总数
    private long totalSize = 0;//所有要删除的文件的总大小

    public ClearManager() {
        this(null);
    }

    public ClearManager(ClearListener listener) {
        this.listener = listener;
        // With one worker thread, repeated execute calls run one after another and never at the
        // same time.
        executor = Executors.newSingleThreadExecutor();
        // Each default file task scans its directory in its constructor, so creating a manager
        // reads the disk on the calling thread.
        this.addDefaultTasks();
    }

    /**
     * 清理数据库中的数据
     */
    private void clearTask(ClearTask task) {
        task.clear();
    }

    /**
     * 逐个删除文件
     */
    private void deleteFiles(ClearTask task) {
        // A task whose count is zero is skipped without calling getFiles.
        if (task.getCount() > 0) {
            List<File> files = task.getFiles();
            for (File f : files) {
                // The listener hears about each file just before it is deleted, and it is called
                // on the executor thread.
                if (null != listener) {
                    listener.onFileDeleted(f);
                }
                deleteFile(f);
            }
        }
    }

    /**
     * 删除单个文件
     */
    private boolean deleteFile(File f) {
        boolean result = false;
        try {
            // The totals drop before the delete is tried, so they drop even when the delete fails.
            // For example, a 4096-byte file lowers totalSize by 4096 whether delete returns true
            // or false.
            --totalCount;
            totalSize -= f.length();
            result = f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("delete result: " + result + ", path: " + f.toString());
        return result;
    }

    /**
     * 添加默认的清理文件目录
     */
    private void addDefaultTasks() {
        DatabaseCache databaseCache = new DatabaseCache();
        ReaderDirCache readerDirCache = new ReaderDirCache();
        ReaderTempCache readerTempCache = new ReaderTempCache();
        GlideImageCache glideImageCache = new GlideImageCache();
        // Tasks run in this order: database rows first, then the three file directories.
        this.addTask(databaseCache);
        this.addTask(readerDirCache);
        this.addTask(readerTempCache);
        this.addTask(glideImageCache);
    }

    private void log(String message) {
        Logger.debug(TAG, message);
    }

    public void addTask(ClearTask task) {
        // A null task is ignored, and a task added twice is kept and counted twice.
        if (null == task) {
            return;
        }
        if (null == tasks) {
            tasks = new ArrayList<>();
        }
        this.totalCount += task.getCount();
        this.totalSize += task.getSize();
        tasks.add(task);
    }

    public void addTasks(List<ClearTask> tasks) {
        if (null == tasks || tasks.isEmpty()) {
            return;
        }
        if (null == this.tasks) {
            this.tasks = new ArrayList<>();
        }
        for (ClearTask temp : tasks) {
            this.totalCount += temp.getCount();
            this.totalSize += temp.getSize();
        }
        this.tasks.addAll(tasks);
    }

    public void execute() {
        // Returns at once; after cancel the executor rejects new work until reset replaces it.
        executor.submit(this);
    }

    public ClearListener getListener() {
        return listener;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void cancel() {
        if (null != executor) {
            // shutdownNow interrupts a run in progress and drops any queued runs.
            executor.shutdownNow();
        }
    }

    public void reset() {
        // The totals are zeroed only when a task list already exists.
        if (null != tasks) {
            totalCount = 0;
            totalSize = 0;
            tasks.clear();
        }
        if (null != executor && executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Re-adding the defaults rescans their directories, so the new totals cover only files
        // still on disk.
        this.addDefaultTasks();
    }

    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (null != tasks && !tasks.isEmpty()) {
            for (ClearTask task : tasks) {
                // A task whose type is neither FILE nor DATABASE is passed over.
                if (ClearType.FILE.equals(task.getType())) {
                    this.deleteFiles(task);
                } else if (ClearType.DATABASE.equals(task.getType())) {
                    this.clearTask(task);
                }
            }
            // After this step only freshly scanned default tasks remain, and tasks that callers
            // added are dropped.
            tasks.clear();
            this.reset();
            if (null != listener) {
                // onFinish runs on the executor thread, both here and in the empty branch below.
                listener.onFinish();
            }
        } else {
            log("the clear task is empty...");
            if (null != listener) {
                listener.onFinish();
            }
        }
    }
}
