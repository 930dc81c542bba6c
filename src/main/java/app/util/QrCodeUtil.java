/*
 * Renders text into a square ARGB bitmap as a QR code with ZXing, with or without a logo drawn
 * over the centre. The module matrix is turned into an int pixel array one row after another, and
 * that array is copied into a new bitmap. Errors give null, or a RuntimeException when
 * DebugFlags.enabled is set.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import app.util.DebugFlags;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public final class QrCodeUtil {
    /**
     * Opaque black, 0xFF000000, as a signed ARGB int; WHITE below is 0xFFFFFFFF.
     */
    private static final int BLACK = -0x1000000;
    private static final int WHITE = -0x1;

    // 生成带二维码的图片
    @Nullable
    public static Bitmap encodeQrWithLogo(String content, int widthAndHeight, Bitmap bitmap) {
        // Any failure, including a null logo, returns null, or throws when DebugFlags.enabled is
        // set.
        Bitmap logoBitmap = null;
        try {
            // For a 300 px code, logoWidth is 30, and the logo covers the square from 29 px before
            // the centre to 29 px after it.
            int logoWidth = widthAndHeight / 10;
            int logoHeight = logoWidth;
            int logoSize = logoWidth;
            //配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A zero margin removes the quiet zone, so the modules fill the requested size.
            hints.put(EncodeHintType.MARGIN, 0);
            // 容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成二维码矩阵信息
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int middleW = width / 2;
            int middleH = height / 2;

            Matrix m = new Matrix();
            // Scales the logo to 2*logoWidth pixels; a 120 px logo with logoWidth 30 gives sx =
            // 60/120 = 0.5.
            float sx = (float) 2 * logoWidth / bitmap.getWidth();
            float sy = (float) 2 * logoHeight / bitmap.getHeight();
            m.setScale(sx, sy);// 设置缩放信息
            //将LOGO图片按martix设置的信息缩放
            logoBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);

            int[] pixels = new int[widthAndHeight * widthAndHeight];
            //把信息装换成点保存下来
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    // The strict bounds keep x - middleW + logoSize between 1 and 2*logoSize-1,
                    // inside the scaled logo.
                    if (x > middleW - logoSize && x < middleW + logoSize && y > middleH - logoSize && y < middleH + logoSize) {
                        pixels[y * width + x] = logoBitmap.getPixel(x - middleW + logoSize, y - middleH + logoSize);//读取图片
                    } else {
                        if (matrix.get(x, y)) {//选中信息区
                            pixels[y * widthAndHeight + x] = BLACK;
                        } else {
                            pixels[y * widthAndHeight + x] = WHITE;
                        }
                    }
                }
            }

            Bitmap bitmap_ = Bitmap.createBitmap(widthAndHeight, widthAndHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap_.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
            return bitmap_;
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                throw new RuntimeException("error in encode QR-Code", e);
            }
            return null;
        }
    }

    @Nullable
    public static Bitmap encodeQr(String content, int widthAndHeight) {
        Bitmap bm = null;
        try {
            // Empty content returns null before any encoding.
            if (StringUtil.isEmpty(content)) {
                return null;
            }
            final int WIDTH = widthAndHeight;
            final int HEIGHT = widthAndHeight;

            //配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);

            //生成二维码矩阵信息
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hints);

            // Row-major layout: the pixel at (x, y) goes to index y*WIDTH + x, which matches the
            // stride passed to setPixels.
            int[] pixels = new int[WIDTH * HEIGHT];
            //把信息装换成点保存下来
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (matrix.get(x, y)) {//选中信息区
                        pixels[y * WIDTH + x] = BLACK;
                    } else {
                        pixels[y * WIDTH + x] = WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
            bm = bitmap;
        } catch (Exception e) {
            // Outside debug, the failure is dropped and bm stays null.
            if (DebugFlags.enabled) {
                throw new RuntimeException("error in encode QR code", e);
            }
        }
        return bm;
    }
}
