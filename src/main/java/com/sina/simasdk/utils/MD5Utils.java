/*
 * Produces lowercase hex MD5 digests of files, strings and byte arrays using a single static
 * MessageDigest made in the static initializer. If MD5 is unavailable, that digest is null and
 * every getMD5 overload returns null. The string overload delegates to the byte-array one, and
 * both digest paths hold the MD5Utils class lock, so the shared digest is never used by two
 * threads at once. bytesToHexString turns each digest into text.
 */
package com.sina.simasdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * The one shared instance; any use must hold the MD5Utils.class lock, because update and
     * digest change its internal state.
     */
    private static MessageDigest mMessageDigest = null;
    private static String TAG = "MD5Utils";
    static {
        try {
            mMessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "MessageDigest.init.Exception : " + e.getMessage());
        }
    }

    /**
     * Writes two lowercase hex digits per byte and puts sep only between bytes; e.g. {0x0A, 0xFF}
     * with ":" gives "0a:ff", and a null sep gives "0aff".
     */
    public static String bytesToHexString(byte[] bytes, String sep) {//转16进制
        if (bytes != null) {
            StringBuffer sb = new StringBuffer();
            boolean first = true;
            for (int i = 0; i < bytes.length; i++) {
                if (sep != null && !first) {
                    sb.append(sep);
                } else {
                    first = false;
                }
                // The mask turns a negative byte such as -1 into 255, giving "ff" rather than
                // "ffffffff".
                String temp = Integer.toHexString(0xFF & bytes[i]);
                if (temp.length() < 2) {
                    // Appending the int 0 adds the character "0", padding single digits such as
                    // "a" to "0a".
                    sb.append(0x00);
                }
                sb.append(temp);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Being static synchronized, this locks MD5Utils.class, the same lock the byte-array overload
     * takes.
     */
    public static synchronized String getMD5(File file) {//文件md5
        if (null == mMessageDigest) {
            return null;
        }
        FileInputStream in = null;
        MappedByteBuffer byteBuffer = null;
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only, so the file length sets how much is hashed.
            byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            mMessageDigest.update(byteBuffer);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "getFileMD5.Exception : " + e.getMessage());
            return null;
        } catch (IOException e2) {
            Log.e(TAG, "getFileMD5.Exception : " + e2.getMessage());
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e3) {
                Log.e(TAG, "getFileMD5.Exception : " + e3.getMessage());
            }

            if (byteBuffer != null) {
                byteBuffer.clear();
            }
        }
        return bytesToHexString(mMessageDigest.digest(), null);
    }

    public static String getMD5(String data) {//字符串md5
        if (data != null) {
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            return getMD5(data.getBytes());
        } else {
            return null;
        }
    }

    public static String getMD5(byte[] data) {//字节流md5
        String res = null;
        if (null == mMessageDigest || data == null) {
            return null;
        }
        synchronized (MD5Utils.class) {
            // Reset discards any input left from an earlier call, so the digest covers only this
            // data.
            mMessageDigest.reset();
            mMessageDigest.update(data);
            res = bytesToHexString(mMessageDigest.digest(), null);
        }
        return res;
    }
}
