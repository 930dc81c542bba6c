/*
 * Checks whether the system downloads provider package is disabled, since downloads depend on it.
 * When it is disabled, checkAndPromptEnable shows a dialog that opens that package's settings
 * page. The dialog falls back to the app list when the details page cannot be opened. The caller
 * learns the enabled state from the return value.
 */
package com.sina.sinablog.ui.account.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.dialog.CommonDialog;

public class DownloadProviderHelper {
    /**
     * Package name of the system downloads content provider.
     */
    private static final String downloadsPackage = "com.android.providers.downloads";

    /**
     * 授权dialog
     */
    private static CommonDialog createEnableDialog(final Context context) {
        CommonDialog dialog = new CommonDialog(context, false, DataConfig2.getAppThemeMode());
        dialog.setMessage(R.string.setting_download_require_enable);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setMessageLineVisibility(View.GONE);
        dialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                // Settings are opened before the dialog is dismissed.
                openAppDetailSettings(context);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 跳转app 详情设置
     */
    private static void openAppDetailSettings(Context context) {
        try {
            // Targets the details page for the downloads package, not this app.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + downloadsPackage);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // If no activity handles the details page, the general application list opens instead.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true when the provider is usable. When it returns false it has already shown the
     * prompt, and the caller should not start a download.
     */
    public static boolean checkAndPromptEnable(Context context) {
        boolean downloadProviderEnabled = isDownloadProviderEnabled(context);
        if (!downloadProviderEnabled) {
            Dialog dialog = createEnableDialog(context);
            dialog.show();
        }
        return downloadProviderEnabled;
    }

    /**
     * DownloadProvider 是否禁用了，下载需要此 ContentProvider 的支持
     */
    private static boolean isDownloadProviderEnabled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int enable = packageManager.getApplicationEnabledSetting(downloadsPackage);
        int sdkInt = Build.VERSION.SDK_INT;
        // Above API 18, DISABLED_UNTIL_USED also counts as disabled; at 18 and below, only
        // DISABLED and DISABLED_USER do.
        if (sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return !(enable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || enable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || enable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        } else {
            return enable != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && enable != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        }
    }
}
