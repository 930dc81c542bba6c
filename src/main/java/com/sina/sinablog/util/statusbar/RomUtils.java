/*
 * Guesses the vendor ROM from whether marker keys exist in build.prop. isOppo and isFlyme read the
 * file again on each call and turn any exception into false. isMiui first requires Android M or
 * later, then reuses a cached reader.
 */
package com.sina.sinablog.util.statusbar;

import android.os.Build;

import java.io.IOException;

public class RomUtils {

    //flyme
    private static final String KEY_FLYME_ICON_FALG = "persist.sys.use.flyme.icon";
    private static final String KEY_FLYME_SETUP_FALG = "ro.meizu.setupwizard.flyme";
    private static final String KEY_FLYME_PUBLISH_FALG = "ro.flyme.published";
    //miui
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    //oppo
    private static final String KEY_OPPO_ROM = "ro.build.version.opporom";
    private static final String KEY_OPPO_VERSION = "ro.oppo.version";
    private static final String KEY_OPPO_THEME_VERSION = "ro.oppo.theme.version";


    /**
     * Set by the first successful open in isMiui; if open throws, it stays null and the next call
     * tries again.
     */
    private static BuildPropReader buildProp;


    public static boolean isOppo() {
        try {
            BuildPropReader prop = BuildPropReader.open();
            // Each key only has to exist; its value is not checked.
            return prop.hasKey(KEY_OPPO_ROM) || prop.hasKey(KEY_OPPO_VERSION) || prop.hasKey(KEY_OPPO_THEME_VERSION);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFlyme() {
        try {
            BuildPropReader prop = BuildPropReader.open();
            return prop.hasKey(KEY_FLYME_ICON_FALG) || prop.hasKey(KEY_FLYME_SETUP_FALG) || prop.hasKey(KEY_FLYME_PUBLISH_FALG);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMiui() {
        // Below M this returns false even on a device that carries these keys.
        if (!isMarshmallowOrLater()) {
            return false;
        }
        try {
            if (buildProp == null) {
                buildProp = BuildPropReader.open();
            }
            BuildPropReader prop = buildProp;
            // getProperty with a null default returns null exactly when the key is absent, so each
            // test checks only whether the key is present.
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
