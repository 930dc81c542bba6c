/*
 * MD5 helpers that return uppercase hex or raw digests, plus a whole-file reader. toHex writes two
 * characters per byte, so a 16-byte digest becomes 32 characters. When hashing is not possible,
 * md5String returns its input, md5Hex returns an empty string and md5Digest returns null.
 */
package app.stats.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{

    public static String md5String(String hashString)
    {
        // A null input returns null.
        if (null == hashString)
            return hashString;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is hashed as UTF-8 bytes.
            byte[] bytes = md.digest(hashString.getBytes("utf-8"));
            hashString = toHex(bytes);

        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return hashString;
    }

    public static String md5Hex(final byte[] data)
    {
        String ret = "";

        try
        {
            ret = toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException ex)
        {
        }

        return ret;
    }

    private static String byteToHex(byte b)
    {
        String hexDigits = "0123456789ABCDEF";
        // & 0x0f keeps one nibble even though b >> 4 sign-extends negative bytes. For example,
        // (byte)0xAB gives "AB".
        char[] array = {hexDigits.charAt((b >> 4) & 0x0f), hexDigits
                .charAt(b & 0x0f)};
        return new String(array);
    }

    private static String toHex(byte[] md5Byte)
    {
        String md5 = "";
        for (byte b : md5Byte)
            md5 += byteToHex(b);
        return md5;
    }

    public static byte[] md5Digest(byte[] src)
    {
        byte[] ret = null;

        try
        {
            ret = MessageDigest.getInstance("MD5").digest(src);
        } catch (NoSuchAlgorithmException ex)
        {
        }

        return ret;
    }

    /**
     * Reads the whole file into memory. A length over Integer.MAX_VALUE or an early end of stream
     * throws IOException after closing the stream.
     */
    public static byte[] readFile(File file) throws IOException
    {
        InputStream is = new FileInputStream(file);
        long len = file.length();

        if (len > Integer.MAX_VALUE)
        {
            is.close();
            throw new IOException("File is to large " + file.getName());
        }

        byte[] bytes = new byte[(int) len];

        int offset = 0, numRead = 0;

        for (; offset < bytes.length; offset += numRead)
        {
            // read may return fewer bytes than asked for, so the loop continues from offset until
            // the array is full or the stream ends.
            numRead = is.read(bytes, offset, bytes.length - offset);
            if (numRead < 0)
            {
                break;
            }
        }
        if (offset < bytes.length)
        {
            is.close();
            throw new IOException(
                    "Could not completely read file " + file.getName());
        }

        is.close();

        return bytes;
    }
}
