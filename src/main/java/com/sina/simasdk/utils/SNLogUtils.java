/*
 * Static helpers with no state of their own: gzip and Base64 byte transforms that callers pair in
 * reverse order, network queries that read the context from SNPackageUtils on every call, and
 * UTF-8 file helpers.
 */
package com.sina.simasdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip and Base64 of upload bodies and cached events, the network state, and the small files the
 * SDK keeps (fake_did).
 */
public class SNLogUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close() finishes the gzip stream and writes its trailer; taking the bytes before it
        // would give truncated output.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] uncompress(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end and never 0 for a non-empty buffer, so > 0 stops only at the
        // end. Input that is not gzip throws IOException.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static byte[] encryptBASE64(byte[] data) {
        // NO_WRAP leaves out line breaks, so the output is a single line.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decryptBASE64(byte[] data) {
        // Malformed input throws IllegalArgumentException.
        return Base64.decode(data, Base64.NO_WRAP);
    }

    private static NetworkInfo activeNetwork() {
        Context context = SNPackageUtils.getContext();
        // Null until SNPackageUtils.setContext runs; callers then report no network and "unknown".
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", or "unknown" for any other or no network.
     */
    public static String getNetType() {
        NetworkInfo info = activeNetwork();
        if (info == null) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Example: ethernet or Bluetooth gives "unknown".
        return "unknown";
    }

    /**
     * The file at path, created empty (with its folders) when missing.
     */
    public static File openFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                // A failure to make the folders shows up as an IOException from createNewFile.
                parent.mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    /**
     * The file's lines joined with separator; "" for an empty file.
     */
    public static String readStringFromFile(File file, String separator) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // The separator goes only between lines, and line endings are dropped: "a\nb\n"
                // with "," gives "a,b".
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    public static boolean writeStringToFile(File file, String content) {
        try {
            // Overwrites the file. An IOException is printed and reported as false; null content
            // throws NullPointerException.
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
