/*
 * Bitmap helpers for the photo picker: decoding files, descriptors and resources at a reduced
 * sample size, shrinking image files over 5 MB by repeated re-encoding, reading EXIF rotation and
 * rotating, and saving a JPEG and registering it with the gallery. The decode methods share a
 * two-pass pattern: a bounds-only decode fills outWidth and outHeight, calculateInSampleSize turns
 * them into a power-of-two factor, and a second decode applies it. compressImageFile is the entry
 * for shrinking and hands the work to compressToFile, which re-encodes its own output until it is
 * at or below the limit.
 */
package com.sina.sinablog.ui.media.photo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Files under this size are left as they are; compressToFile stops once a file is at or below
     * it.
     */
    private final static long MAX_FILE_SIZE = (5 * 1024 * 1024);
    /**
     * Quality for every re-encoding pass; PNG is lossless and ignores it.
     */
    private final static int COMPRESS_QUALITY = 97;

    /**
     * 计算inSampleSize，用于压缩图片
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Returns a power of two. It returns 1 when the image already fits or when the bounds are
        // unknown (-1). Example: 4000x3000 to 800x600. The first loop stops at 4, since 375 is not
        // above 600. Then 12,000,000 / 16 = 750,000 px is already within a cap of 960,000, which
        // keeps 4.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Doubles only while half of each side, divided by the current factor, is still above
            // the target, so after the loop both sides stay above the requested size.
            while ((heightRatio / inSampleSize > reqHeight && (widthRatio / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
            long totalPixels = (long) width * height / ((long) inSampleSize * inSampleSize);
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Caps the decoded area at twice the requested area; each doubling quarters the
            // pixels, which catches long, thin images where only one side exceeded the target.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 4;
            }
        }
        return inSampleSize;
    }

    /**
     * Ignores null and only logs a failing close, so it can be used in finally blocks without
     * masking the first error.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 压缩大图
     */
    public static boolean compressImageFile(File file, String extension, File saved) {
        // True means the file is usable: either it is under the limit and was left untouched
        // (nothing is written to saved, so the caller must keep the original) or a compressed copy
        // was written to saved. False covers an empty extension, a missing or zero-length file, a
        // large bmp or gif, and failures.
        if (TextUtils.isEmpty(extension) || file == null || !file.exists()) {
            return false;
        }
        long size = file.length();
        if (size == 0) {
            return false;
        }
        if (size < MAX_FILE_SIZE) {
            return true;
        }
        // The extension check is case-sensitive, so "PNG" is not matched here and falls through to
        // JPEG output.
        if ("bmp".equals(extension) || "gif".equals(extension)) {
            return false;
        }
        Bitmap.CompressFormat format = "png".equals(extension) ?
                Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            // An IllegalStateException thrown for a write failure and an out-of-memory error both
            // end in false below.
            File result = compressToFile(format, file, saved);
            if (result != null) {
                return true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        return false;
    }

    /**
     * Each pass decodes at sample factor max(2, size / 5 MB), writes the result to saved and then
     * recurses on saved. For example, a 23 MB file gets 23 / 5 = 4 (integer division); a 12 MB
     * file gets 2. The decoder rounds factors that are not powers of two down. It returns the file
     * it checked once that file is at or below the limit, and null on out of memory.
     */
    private static File compressToFile(Bitmap.CompressFormat format, File file, File saved) {
        try {
            long size = file.length();
            if (MAX_FILE_SIZE >= size) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) Math.max(2, size / MAX_FILE_SIZE);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(saved);
                bitmap.compress(format, COMPRESS_QUALITY, out);
                // Recycled before recursing, so only one decoded bitmap is held per pass; a null
                // decode fails on compress and surfaces as IllegalStateException.
                bitmap.recycle();
                // Reads back the file just written, which is decoded in full before the next pass
                // opens it for writing again.
                return compressToFile(format, saved, saved);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("compressing image error");
            } finally {
                closeQuietly(out);
            }
        } catch (OutOfMemoryError err) {
            // 处理OOM
            err.printStackTrace();
            return null;
        }
    }

    /**
     * 根据计算的inSampleSize，得到压缩后图片
     */
    public static Bitmap decodeSampledFromDescriptor(FileDescriptor fd, int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Both passes read the same descriptor: the first fills only the bounds, and the second
        // decodes with the computed factor.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * 读取压缩大图
     */
    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        if (file != null) {
            return decodeSampledPath(file.getAbsolutePath(), reqWidth, reqHeight);
        }
        return null;
    }

    /**
     * 读取压缩大图
     */
    public static Bitmap decodeSampledPath(String pathName, int reqWidth, int reqHeight) {
        if (!TextUtils.isEmpty(pathName)) {
            // A non-positive required size skips sampling and decodes at full size.
            if (reqWidth > 0 && reqHeight > 0) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathName, options);
                // When the bounds decode fails, the EXIF dimension tags are used instead; a
                // missing tag yields the default of 1, and if EXIF cannot be read the sides stay
                // -1, so calculateInSampleSize returns 1.
                if (options.outHeight == -1 || options.outWidth == -1) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(pathName);
                        options.outHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.ORIENTATION_NORMAL);
                        options.outWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.ORIENTATION_NORMAL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(pathName, options);
            }
            return BitmapFactory.decodeFile(pathName);
        }
        return null;
    }

    /**
     * 读取压缩大图
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * insertImage adds a new media store entry from the file; a failure there is only logged and
     * the scan broadcast for the original path is still sent.
     */
    public static void insertImageToGallery(Context context, File file) {
        if (file != null && file.exists()) {
            String path = file.getAbsolutePath();
            String name = file.getName();
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        }
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; normal, mirrored and transposed values, a
     * missing tag and read errors all give 0.
     */
    public static int readExifRotation(String filepath) {
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        // Rotates into a new bitmap and then recycles the source when a new one was created, so
        // callers must use only the returned bitmap.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The source itself can come back when the matrix changes nothing, for example at angle 0,
        // which is why the recycle below checks identity first.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if (bitmap != null && newBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Writes fileName + ".jpg" at quality 100 and replaces an existing file of that name; mkdir
     * creates only the last directory level. Returns null for a null bitmap or an IO failure.
     */
    public static File saveBitmapToFile(Bitmap bitmap, File parent, String fileName) {
        if (bitmap == null) return null;
        if (!parent.exists()) {
            parent.mkdir();
        }
        File file = new File(parent, fileName + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
