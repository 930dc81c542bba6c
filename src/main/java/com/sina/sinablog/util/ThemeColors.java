package com.sina.sinablog.util;

/**
 * LightColors and DarkColors hold constants with the same names. Callers pick the class by theme
 * mode and read the same name from either.
 */
public class ThemeColors {
    /**
     * These are the theme mode values, for example the themeMode given to the dialogs.
     */
    public static final int THEME_DEFAULT = 0; // 默认白天模式
    public static final int THEME_ALT = 1; // 暗黑模式

    public static class LightColors {
        /**
         * Colors are ARGB ints. The leading ff makes them fully opaque.
         */
        public static final int COLOR_01 = 0xffffffff;
        public static final int COLOR_02 = 0xfff7f7f7;
        public static final int COLOR_03 = 0xff8c8c8c;
        public static final int COLOR_04 = 0xff333333;
        public static final int COLOR_05 = 0xff434343;
        public static final int COLOR_06 = 0xff000000;
        public static final int COLOR_07 = 0xffc2c2c2;
        /**
         * Same value as COLOR_01 in light mode, but the two differ in dark mode, so they are
         * separate slots.
         */
        public static final int COLOR_08 = 0xffffffff;
        public static final int COLOR_09 = 0xff999999;
        public static final int COLOR_10 = 0xffededed;
        public static final int COLOR_11 = 0xff666666;
        public static final int COLOR_12 = 0xffff7043;
        public static final int COLOR_13 = 0xffbfbfbf;
        public static final int COLOR_14 = 0xff494949;

        /**
         * Light mode does not dim. The dark counterparts dim to 0.4 and 0.6, so both classes need
         * each name.
         */
        public static final float ALPHA_1 = 1f;
        public static final float ALPHA_2 = 1f;
    }

    public static class DarkColors {
        public static final int COLOR_01 = 0xff191919;
        public static final int COLOR_02 = 0xff121212;
        public static final int COLOR_03 = 0xff808080;
        public static final int COLOR_04 = 0xff666666;
        public static final int COLOR_05 = 0xff333333;
        public static final int COLOR_06 = 0xff555555;
        public static final int COLOR_07 = 0xff2e2e2e;
        public static final int COLOR_08 = 0xff262626;
        public static final int COLOR_09 = 0xff574437;
        public static final int COLOR_10 = 0xff75331e;
        public static final int COLOR_11 = 0xff262626;
        public static final int COLOR_12 = 0xff704f39;
        public static final int COLOR_13 = 0xffa34424;
        public static final int COLOR_14 = 0xff666666;

        public static final float ALPHA_1 = 0.4f;
        public static final float ALPHA_2 = 0.6f;
    }
}
