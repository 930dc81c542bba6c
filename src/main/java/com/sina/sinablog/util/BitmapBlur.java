package com.sina.sinablog.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs by first shrinking the image and then running the RenderScript intrinsic blur. The result
 * is smaller than the source by the scale factor.
 */
public class BitmapBlur {
    /**
     * At 0.4, a 1000x800 source becomes a 400x320 result. Shrinking first also makes the fixed
     * radius cover a larger share of the picture.
     */
    private static final float DEFAULT_SCALE = 0.4f;
    /**
     * Passed to ScriptIntrinsicBlur.setRadius, which accepts only values greater than 0 and up to
     * 25.
     */
    private static final int DEFAULT_RADIUS = 7;

    /**
     * 图片模糊处理
     *
     * @param context   上下文
     * @param bkg       待处理图片
     * @return 处理后的图片
     */
    public static Bitmap blur(Context context, Bitmap bkg) {
        return blurBitmap(context, bkg, DEFAULT_SCALE, DEFAULT_RADIUS);
    }

    /**
     * 图片模糊处理
     *
     * @param context   上下文
     * @param src       待处理图片
     * @param scale     缩放比例
     * @return 处理后的图片
     */
    public static Bitmap blurWithScale(Context context, Bitmap src, float scale) {
        return blurBitmap(context, src, scale, DEFAULT_RADIUS);
    }

    /**
     * 图片模糊处理
     *
     * @param context   上下文
     * @param src       待处理图片
     * @param scale     缩放比例
     * @param radius    模糊半径
     * @return 处理后的图片
     */
    public static Bitmap blurBitmap(Context context, Bitmap src, float scale, int radius) {
        // ScriptIntrinsicBlur 需要 API 17 及以上，低版本直接返回原图
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On older versions the source comes back unchanged and is not recycled.
            return src;
        }
        //Scale the source down and make a copy of it to hold the output
        Bitmap smaller = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale), false);
        // A separate copy receives the output, because the input and output allocations must not
        // share a bitmap.
        Bitmap scaledBg = Bitmap.createBitmap(smaller);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, smaller);
        Allocation allOut = Allocation.createFromBitmap(rs, scaledBg);

        //Set the radius of the blur
        blurScript.setRadius(radius);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(scaledBg);
        rs.destroy();
        // The source is recycled, so callers must use only the returned bitmap afterwards.
        src.recycle();
        return scaledBg;
    }

    /**
     * 图片模糊处理
     *
     * @param context   上下文
     * @param src       待处理图片
     * @param radius    模糊半径
     * @return 处理后的图片
     */
    public static Bitmap blurWithRadius(Context context, Bitmap src, int radius) {
        return blurBitmap(context, src, DEFAULT_SCALE, radius);
    }

}
