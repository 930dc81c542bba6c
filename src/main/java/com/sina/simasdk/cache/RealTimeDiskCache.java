/*
 * Keeps a batch of events in one file, sima_cache inside a sima_real_time folder of the app files
 * directory, apart from the numbered FIFO files. The constructor resolves the folder and file, so
 * the singleton is ready on its first getInstance call. save appends one encoded line per event
 * (JSON, compressed, Base64 without line breaks), get decodes every line back, and delete removes
 * the whole file so the next save starts empty.
 */
package com.sina.simasdk.cache;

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
import java.util.List;

public class RealTimeDiskCache {

    public final static String SIMA_CACHE = "sima_cache";
    private static RealTimeDiskCache instance;
    private File cacheDir;
    private File cacheFile;

    private RealTimeDiskCache() {
        init();
    }

    private File getCacheDir() {
        File cacheDir = SNPackageUtils.getContext().getFilesDir();
        // Fallback path built from the package name when the context gives no files directory.
        if (cacheDir == null) {
            String cacheDirPath = "/data/data/" + SNPackageUtils.getContext().getPackageName() + "/files/";
            cacheDir = new File(cacheDirPath);
        }
        File simaDir = new File(cacheDir, "sima_real_time");
        if (!simaDir.exists()) {
            simaDir.mkdirs();
        }
        return simaDir;
    }

    private File getCacheFile() {
        // One fixed file name; the file need not exist until the first save.
        return new File(cacheDir, SIMA_CACHE);
    }

    public static RealTimeDiskCache getInstance() {
        if (instance == null) {
            instance = new RealTimeDiskCache();
        }
        return instance;
    }

    private void init() {
        cacheDir = getCacheDir();
        cacheFile = getCacheFile();
    }

    public boolean delete() {
        // Drops all stored events at once; returns false when the file is absent or cannot be
        // deleted.
        return cacheFile.delete();
    }

    public List<SNBaseEvent> get() {
        // Returns null rather than an empty list when nothing is stored, so callers must check for
        // null.
        if (!cacheFile.exists() || cacheFile.length() == 0) {
            return null;
        }
        List<SNBaseEvent> events = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(cacheFile));
            String tmpStr;
            // A decode failure on any line ends the loop, and the events read before it are
            // returned.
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

    public void save(List<SNBaseEvent> events) {
        // Null or empty input opens no writer, so no empty file is created.
        if (events == null || events.size() == 0) {
            return;
        }
        int size = events.size();
        try {
            // One writer covers the whole batch; any exception is swallowed without logging.
            BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFile, cacheFile.exists()));
            for (int i = 0; i < size; i++) {
                byte[] data = SNLogUtils.compress(SNEventUtils.toJson(events.get(i)).getBytes("utf-8"));
                data = SNLogUtils.encryptBASE64(data);
                bw.write(new String(data, "utf-8").replace("\n", "").replace("\r", ""));
                bw.newLine();
            }
            bw.close();
        } catch (Exception e) {
        }
    }
}
