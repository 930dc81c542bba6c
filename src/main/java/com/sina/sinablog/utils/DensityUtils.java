/*
 * Converts between dp or sp and pixels using the display metrics of the given context; dp2px and
 * dip2px only forward to dpToPx.
 */
package com.sina.sinablog.utils;

import android.content.Context;

/**
 * dp and sp to pixels and pixels to sp, rounded to the nearest whole unit.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values: 3 dp at density 1.5 is 4.5, plus
        // 0.5 is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // Divides by the font scale density, the inverse of sp2px, with the same rounding.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
