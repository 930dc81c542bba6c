/*
 * Stateless device and url checks. The EMUI check reads a hidden system property through
 * reflection and turns any failure into false. The other checks are one-line wrappers over display
 * metrics, a string prefix and the MiPush client.
 */
package com.sina.sinablog.util;

import android.content.Context;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;

import java.lang.reflect.Method;

public class DeviceUtils {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates rather than rounds: density 1.5 and 3 dp gives 4.5, returned as 4.
        return (int) (density * dp);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.toLowerCase().startsWith("http");
    }

    public static boolean isMiPushAvailable(){
        return com.xiaomi.mipush.sdk.MiPushClient.shouldUseMIUIPush(BlogApplication.getInstance());
    }

    public static boolean isEmui() {
        boolean isEmui = false;
        try {
            final String[] vs = { "EmotionUI_", "EmotionUI " };
            Class clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver argument is ignored; the key read is
            // ro.build.version.emui.
            String rom = (String) get.invoke(clz, "ro.build.version.emui");
            if (TextUtils.isEmpty(rom)) {
                return false;
            }
            for (int i = 0; i < vs.length; i++) {
                final String k = vs[i];
                // lastIndexOf finds the prefix anywhere in the value. For "EmotionUI_4.1" the
                // index is 0 and the rest "4.1" splits at the first non-digit to "4", so vc is 4
                // and the result is true.
                final int index = rom.lastIndexOf(k);
                // A prefix with no digits after it makes parseInt throw, and the catch below turns
                // that into false.
                if (index != -1) {
                    // major version number right after the prefix
                    int vc = Integer.parseInt(rom.substring(index + k.length()).split("\\D", 2)[0]);
                    isEmui = vc >= 2;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return isEmui;
    }
}
