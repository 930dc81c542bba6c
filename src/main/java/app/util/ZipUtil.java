package app.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {
    /**
     * 压缩
     *
     * @param data data
     * @return zip data
     */
    public static byte[] deflate(byte[] data) {
        return deflate(data, Deflater.DEFAULT_COMPRESSION);
    }

    public static byte[] deflate(byte[] data, int level) {
        Deflater deflater = new Deflater();
        deflater.setLevel(level);
        deflater.reset();
        deflater.setInput(data);
        // finish() marks the input complete, so deflate() keeps emitting until finished() turns
        // true.
        deflater.finish();
        // The buffer starts at the input size and grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!deflater.finished()) {
                int i = deflater.deflate(buf);
                bos.write(buf, 0, i);
            }
            // Replaced only on success. After an exception, the input array is returned unchanged.
            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(bos);
        }
        deflater.end();
        return data;
    }

    /**
     * 解压
     *
     * @param data data
     * @return ulz data
     */
    public static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                int i = inflater.inflate(buf);
                bos.write(buf, 0, i);
            }
            // Replaced only on success. After an exception, such as malformed data, the input
            // array is returned unchanged.
            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(bos);
        }
        inflater.end();
        return data;
    }

    public static void writeStreamToFile(ZipInputStream zipStream, String streamName) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(streamName));

            int count;
            byte data[] = new byte[1024];
            // Reads only the current entry. read() returns -1 at the end of that entry.
            while ((count = zipStream.read(data)) != -1) {
                bos.write(data, 0, count);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // the zip stream stays open so the caller can read further entries
            FileUtil.closeQuietly(bos);
        }
    }

    public static void unzip(String zipName, String destPath, boolean isDelete) {
        File f_top_path = new File(destPath);
        if (!f_top_path.exists()) {
            // mkdir creates only the last level, so the parent of destPath must already exist.
            f_top_path.mkdir();
        }
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(new FileInputStream(zipName));
            String basePath = new File(destPath + File.separator).getCanonicalPath();
            // The trailing separator keeps a sibling such as "out2" from matching a base of "out".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            ZipEntry zipEntry = zipStream.getNextEntry();
            while (zipEntry != null) {
                String zipEntryName = zipEntry.getName();
                String newEntryName = destPath + File.separator + zipEntryName;
                String entryPath = new File(newEntryName).getCanonicalPath();
                // Entries whose canonical path lies outside destPath, e.g. "../x", are skipped.
                if (entryPath.equals(basePath) || entryPath.startsWith(basePrefix)) {
                    if (!zipEntry.isDirectory()) {
                        // Parent directories come only from directory entries. A file whose parent
                        // does not exist fails to open, is logged, and extraction continues.
                        writeStreamToFile(zipStream, newEntryName);
                    } else {
                        File f = new File(newEntryName);
                        f.mkdir();
                    }
                }
                zipStream.closeEntry();

                zipEntry = zipStream.getNextEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(zipStream);
        }
        // Runs even after an extraction error.
        if (isDelete) {
            File f = new File(zipName);
            if (f.exists()) {
                f.delete();
            }
        }
    }

}
