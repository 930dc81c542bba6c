/*
 * Stores events in numbered files named sima_cache.N under a sima folder of the app files
 * directory, and caps their combined size by deleting the oldest file. init must run first: it
 * resolves the folder, lists and sorts the existing files by numeric suffix, and picks the highest
 * one as the write target. save appends one encoded line per event and moves to the next suffix
 * once the current file passes 50 KB. getEvents decodes a file back into events, and delete or add
 * keep the in-memory list in step with the disk.
 */
package com.sina.simasdk.cache;

import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.utils.SNEventUtils;
import com.sina.simasdk.utils.SNLogUtils;
import com.sina.simasdk.utils.SNPackageUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 这是一个FIFO缓存，即每次存储都采用对象写入到文件。并且可以控制缓存大小，及磁盘缓存大小控制。
 */
public class FIFODiskCache {

    /**
     * Base name of every cache file; the number after the last dot gives the write order, e.g.
     * sima_cache.0, sima_cache.1.
     */
    public final static String SIMA_CACHE = "sima_cache";
    private static FIFODiskCache instance;
    private File cacheDir;
    private File cacheFile;
    /**
     * Position of the newest file after startup; set to the file count minus one when the folder
     * already holds files, and left at 0 otherwise.
     */
    private int index;
    /**
     * Cache files ordered oldest first by numeric suffix; null until init runs, so add, delete,
     * getFilesLength and save all need init first.
     */
    private List<File> files;

    private FIFODiskCache() {
    }

    /**
     * 缓存文件总大小达到maxdata时，删除最早的文件
     */
    private void checkMaxSize() {
        // Runs once per save, so at most one file, the lowest suffix, is removed per event even
        // when the total stays over maxdata.
        if (getFilesLength() >= SNLogGlobalPrams.getInstance().maxdata) {
            files.get(0).delete();
            files.remove(0);
        }
    }

    private File getCacheDir() {
        File cacheDir = SNPackageUtils.getContext().getFilesDir();
        // Fallback path built from the package name when the context gives no files directory.
        if (cacheDir == null) {
            String cacheDirPath = "/data/data/" + SNPackageUtils.getContext().getPackageName() + "/files/";
            cacheDir = new File(cacheDirPath);
        }
        File simaDir = new File(cacheDir, "sima");
        if (!simaDir.exists()) {
            simaDir.mkdirs();
        }
        return simaDir;
    }

    private File getCacheFile() {
        files = new ArrayList<>();
        // On an empty folder the first file sima_cache.0 is only named here; it is created on disk
        // by the first save.
        int len = cacheDir.list().length;
        File lastFile;
        if (len == 0) {
            lastFile = new File(cacheDir, SIMA_CACHE + ".0");
            files.add(lastFile);
        } else {
            for (int i = 0; i < len; i++) {
                files.add(cacheDir.listFiles()[i]);
            }
            // Numeric sorting matters: a plain name sort would put sima_cache.10 before
            // sima_cache.2, choosing the wrong write target and the wrong oldest file.
            sortFiles();
            //取后缀最大，也是最后生成的文件
            index = len - 1;
            lastFile = files.get(index);
        }
        return lastFile;
    }

    public static FIFODiskCache getInstance() {
        if (instance == null) {
            instance = new FIFODiskCache();
        }
        return instance;
    }

    private void sortFiles() {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                try {
                    // Compares the integers after the last dot; a name without a numeric suffix
                    // makes parseInt throw and the pair counts as equal.
                    int l = Integer.parseInt(lhs.getName().substring(lhs.getName().lastIndexOf('.') + 1, lhs.getName().length()));
                    int r = Integer.parseInt(rhs.getName().substring(rhs.getName().lastIndexOf('.') + 1, rhs.getName().length()));
                    return l - r;
                } catch (Exception e) {
                }
                return 0;
            }
        });
    }

    /**
     * 增加list中file文件，并排序
     *
     * @param vFile
     */
    public void add(File vFile) {
        // Duplicates are found by File.equals, which compares paths, so adding a known file
        // changes nothing.
        if (files.contains(vFile)) {
            return;
        }
        files.add(vFile);
        sortFiles();
    }

    public boolean delete(File vFile) {
        boolean mResult;
        // The entry leaves the list only when the disk delete succeeds, so a file that could not
        // be deleted still counts in getFilesLength and checkMaxSize.
        mResult = vFile.delete();
        if (mResult) {
            files.remove(vFile);
        }
        return mResult;
    }

    /**
     * Reverses save line by line: Base64-decode, uncompress, parse the JSON; on any exception
     * reading stops and the events decoded so far are returned.
     */
    public List<SNBaseEvent> getEvents(File vFile) {
        List<SNBaseEvent> events = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(vFile));
            String tmpStr;
            while ((tmpStr = br.readLine()) != null) {
                byte[] tmpData = SNLogUtils.decryptBASE64(tmpStr.getBytes("utf-8"));
                tmpData = SNLogUtils.uncompress(tmpData);
                SNBaseEvent event = SNEventUtils.fromJson(new String(tmpData, "utf-8"));
                events.add(event);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Returns the internal list itself, so changes made by a caller affect what checkMaxSize and
     * getFilesLength see.
     */
    public List<File> getFiles() {
        return files;
    }

    public long getFilesLength() {
        // Sums the on-disk lengths; a listed file that does not exist yet counts as 0 bytes.
        int size = files.size();
        long tmpLen = 0;
        for (int i = 0; i < size; i++) {
            tmpLen += files.get(i).length();
        }
        return tmpLen;
    }

    public void init() {
        // The folder must be set before getCacheFile, which lists it.
        cacheDir = getCacheDir();
        cacheFile = getCacheFile();
    }

    /**
     * 重命名
     *
     * @return
     */
    public boolean rename() {
        // Renames whichever file the directory listing returns first, not the lowest suffix, to
        // sima_cache.0; files and cacheFile are not updated here.
        return cacheDir.listFiles()[0].renameTo(new File(cacheDir, "sima_cache.0"));
    }

    public void save(SNBaseEvent mData) {
        // Trimming is checked against sizes that do not yet include the event about to be written.
        checkMaxSize();
        // Rollover at 50 * 1024 = 51200 bytes: if sima_cache.3 holds 51300 bytes, the event goes
        // to a new sima_cache.4 appended at the end of files, which keeps the oldest-first order
        // without re-sorting; if the suffix does not parse, writing stays in the current file.
        if (cacheFile.length() > 50 * 1024) {
            //超过50KB，创建下一个文件
            try {
                int num = Integer.parseInt(cacheFile.getName().substring(cacheFile.getName().lastIndexOf('.') + 1, cacheFile.getName().length()));
                cacheFile = new File(cacheDir, SIMA_CACHE + "." + (num + 1));
                files.add(cacheFile);
            } catch (Exception e) {
            }
        }
        try {
            // Appends to an existing file, otherwise creates it.
            BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFile, cacheFile.exists()));
            byte[] data = SNLogUtils.compress(SNEventUtils.toJson(mData).getBytes("utf-8"));
            data = SNLogUtils.encryptBASE64(data);
            // Line breaks are stripped from the Base64 text so each event fills one line, which
            // getEvents needs because it reads with readLine.
            bw.write(new String(data, "utf-8").replace("\n", "").replace("\r", ""));
            bw.newLine();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
