/*
 * Fetches remote images as bitmaps or streams and keeps PNG copies in the reader store's article
 * image directory, one file per URL. downloadBitmap does the network fetch and decode.
 * cacheImageFile reuses it to fill the disk cache, and openImageStream prefers that cached file,
 * opening a fresh HTTP GET only when caching yields no path. cacheBitmapFile writes a bitmap the
 * caller already holds to the same per-URL file. Every method reports failure by printing the
 * stack trace and returning null rather than throwing.
 */
package com.sina.sinablog.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.BlogConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {
    /**
     * Sent as the User-Agent header on every download; it is filled once, when the class loads.
     */
    private static String userAgent = "";

    static {
        userAgent = BlogConfig.getUserAgent(null);
    }

    /**
     * Returns null for a malformed URL, an I/O failure or a failed decode, and also when decoding
     * runs out of memory, so callers must null-check. Only the connect timeout of 6 seconds is set
     * here.
     */
    public static Bitmap downloadBitmap(String path) {
        Bitmap mBitmap = null;
        URL mURL = null;
        try {
            mURL = new URL(path);
            HttpURLConnection mConn = (HttpURLConnection) mURL
                    .openConnection();
            mConn.setRequestProperty("User-Agent", userAgent);
            mConn.setConnectTimeout(6000);
            mConn.setDoInput(true);
            mConn.setUseCaches(false);
            InputStream mInStream = mConn.getInputStream();
            mBitmap = BitmapFactory.decodeStream(mInStream);
            mInStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * The returned stream belongs to the caller, who must close it. Null means neither the cache
     * nor the network produced data.
     */
    public static InputStream openImageStream(String path) {
        try {
            String cacheFilePath = cacheImageFile(path);
            if (!TextUtils.isEmpty(cacheFilePath)) {
                return new FileInputStream(cacheFilePath);
            } else {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                // Any status other than 200, including redirects, falls through to the null
                // return.
                int code = conn.getResponseCode();
                if (code == 200) {
                    return conn.getInputStream();
                }
            }
        } catch (IOException e) {
            System.out.println("获取网络图片出现异常，图片路径为：" + path);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A file that exists but is empty counts as missing, so an earlier empty result is downloaded
     * again. Returns the absolute path, or null on any error.
     */
    public static String cacheImageFile(String path) {
        File dir = BlogApplication.getInstance().readerStore.getArticleImgDir();
        if (!dir.exists()) {
            // mkdir creates only the last directory level.
            dir.mkdir();
        }
        File imageFile;
        try {
            imageFile = BlogApplication.getInstance().readerStore.getArticleImgFile(path);
            if (!imageFile.exists() || imageFile.length() <= 0) {
                Bitmap bitmap = downloadBitmap(path);
                FileOutputStream fos = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                return imageFile.getAbsolutePath();
            } else {
                return imageFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike cacheImageFile, an existing non-empty file is kept and the given bitmap is not
     * written.
     */
    public static String cacheBitmapFile(String path, Bitmap bitmap) {
        File dir = BlogApplication.getInstance().readerStore.getArticleImgDir();
        if (!dir.exists()) {
            dir.mkdir();
        }
        File imageFile;
        try {
            imageFile = BlogApplication.getInstance().readerStore.getArticleImgFile(path);
            if (!imageFile.exists() || imageFile.length() <= 0) {
                FileOutputStream fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                return imageFile.getAbsolutePath();
            } else {
                return imageFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}
