/*
 * Adjusts the status bar of an Activity. setLightStatusBar acts only when RomUtils.isMiui holds,
 * and then sets a vendor window flag through reflection. setStatusBarColor chooses light
 * status-bar icons from the color on M and later, or sets the bar color itself from Lollipop up to
 * M.
 */
package com.sina.sinablog.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    public static void setLightStatusBar(Activity activity, boolean lightStatusBar) {
        if (activity != null) {
            if (RomUtils.isMiui()) {
                // lightStatusBar is passed on unchanged as the darkMode argument.
                setMiuiDarkMode(activity.getWindow(), lightStatusBar);
            }
        }
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // On M and later only the light flag changes; the bar color is set only in the Lollipop
        // branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = window.getDecorView().getSystemUiVisibility();
            // Light means every channel is above 0xAF (175). For example, 0xB0B0B0 has 176 in each
            // channel and turns the flag on, while 0xAFAFAF, or 0xFFFF00 with blue at 0, clears
            // it.
            boolean lightStatusBar = Color.red(statusColor) > 0xAF
                    && Color.green(statusColor) > 0xAF
                    && Color.blue(statusColor) > 0xAF;
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(flags);
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(flags);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(statusColor);
        }
    }

    // Sets MIUI's dark status bar flag through reflection on its window classes
    private static boolean setMiuiDarkMode(Window window, boolean darkMode) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // Where this class or its field is missing, forName or getField throws, and the
                // method returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkMode) {
                    // The flag always goes in the second argument; only the first argument
                    // differs, the flag here or 0 below.
                    method.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
                // Reached only when every lookup and the invoke succeeded.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

}
