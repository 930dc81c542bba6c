/*
 * Renders a string as a QR code bitmap with ZXing, returning null for empty text, a negative size
 * or an encoding failure. createQrCode fixes the character set, error correction level and
 * colours, then delegates to encodeQrCode. That method builds the hint table, encodes a bit matrix
 * and copies it into an ARGB bitmap.
 */
package com.sina.sinablog.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * 二维码生成，格式类型使用utf-8、纠错级别使用Q
     */
    @Nullable
    public static Bitmap createQrCode(String str, int widthInPixels, int heightInPixels, String marginStr) {

        return encodeQrCode(str, widthInPixels, heightInPixels, "UTF-8", "Q", marginStr, Color.BLACK, Color.WHITE);
    }

    /**
     * 二维码生成，可修改二维码颜色和背景颜色
     * @return 二维码bitmap
     */
    @Nullable
    public static Bitmap encodeQrCode(String str, int widthInPixels, int heightInPixels, @Nullable String encodeType, @Nullable String ecLevel, @Nullable String marginStr, @ColorInt int onColor, @ColorInt int offColor) {

        if (TextUtils.isEmpty(str) || widthInPixels < 0 || heightInPixels < 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // Each hint is set only when its string is non-empty, so a null or empty value leaves
            // that setting at ZXing's default.
            if (!TextUtils.isEmpty(encodeType)) {
                hst.put(EncodeHintType.CHARACTER_SET, encodeType);
            }
            if (!TextUtils.isEmpty(ecLevel)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, ecLevel);
            }
            if (!TextUtils.isEmpty(marginStr)) {
                hst.put(EncodeHintType.MARGIN, marginStr);
            }
            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthInPixels, heightInPixels, hst);
            // Pixels are stored row by row: in a 200-pixel-wide code, point (5, 2) goes to index 2
            // * 200 + 5 = 405 and gets onColor when set, offColor otherwise.
            int[] pixels = new int[widthInPixels * heightInPixels];
            for (int y = 0; y < heightInPixels; y++) {
                for (int x = 0; x < widthInPixels; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthInPixels + x] = onColor;
                    } else {
                        pixels[y * widthInPixels + x] = offColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthInPixels, heightInPixels, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthInPixels, 0, 0, widthInPixels, heightInPixels);
            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught here; it falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }
}
