/*
 * Decides whether a newer app version exists and drives the upgrade prompt that downloads the new
 * package. isNewerVersion compares dotted version strings. showUpdateDialog builds the shared
 * updateDialog, and the upgrade_force flag sets its buttons, whether it can be cancelled and
 * whether it is shown at all. Pressing download checks the stored download id so a second download
 * is not started while one is running. It then checks connectivity: with no network it only shows
 * a toast, on Wi-Fi it starts ApkDownloader at once, and otherwise it asks through a mobile-data
 * warning dialog first.
 */
package com.sina.sinablog.ui.account.setting;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;

/**
 * Description ApkUpdateDialog 对话框帮助类
 */

public class ApkUpdateDialogHelper {
    /**
     * Replaced on every showUpdateDialog call and read by isUpdateDialogShowing, so only the most
     * recent dialog is tracked.
     */
    public static CommonDialog updateDialog;

    /**
     * Compares numeric segments left to right and stops at the first difference: "1.2.10" against
     * "1.2.9" gives diff 1, so true. A null old version or a non-numeric segment throws, is
     * caught, and yields false.
     */
    public static boolean isNewerVersion(String versionNew, String versionOld) {
        try {
            if (TextUtils.isEmpty(versionNew)) {
                return false;
            }
            if (versionOld.equals(versionNew)) {
                return false;
            }
            int diff = 0;
            String[] nverInt = versionNew.split("\\.");
            String[] overInt = versionOld.split("\\.");
            int indexLen = Math.min(nverInt.length, overInt.length);
            for (int i = 0; i < indexLen; i++) {
                diff = Integer.parseInt(nverInt[i]) - Integer.parseInt(overInt[i]);
                if (diff != 0) {
                    break;  //如果这一位不同,就不需要比较下一位
                }
            }
            // All shared segments are equal, so only the longer string counts as newer: "1.2.1"
            // beats "1.2", but "1.2" does not beat "1.2.0".
            if (diff == 0) {
                return nverInt.length > overInt.length;
            } else {
                return diff > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * False when no update dialog has been created yet.
     */
    public static boolean isUpdateDialogShowing() {
        return updateDialog != null ? updateDialog.isShowing() : false;
    }
    /**
     * 显示流量警告弹窗
     *
     * @param config  配置文件
     */
    private static void showNetWarningDialog(@NonNull final Context context, final UpdateConfig config) {
        CommonDialog dialog = new CommonDialog(context, DataConfig2.getAppThemeMode());
        dialog.setMessage(R.string.tip_current_net_warning);
        dialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                // Downloads only after the user accepts mobile-data use; a rejected argument is
                // logged and the download is skipped.
                ApkDownloader apkDownloader = new ApkDownloader(context, config.upgrade_url, context.getString(R.string.app_name), "");
                try {
                    apkDownloader.startDownload();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示 更新对话框
     *
     * @param context 宿主Activity
     */
    public static void showUpdateDialog(@NonNull final Context context, final UpdateConfig config) {
        // The second argument is true only when upgrade_force is 1.
        updateDialog = new CommonDialog(context, config.upgrade_force == 1, DataConfig2.getAppThemeMode());
        updateDialog.setTitle(R.string.setting_update_findnew);
        // The remote version line and the upgrade notes are joined into one message.
        updateDialog.setMessage(context.getString(R.string.setting_remote_version, config.appver) + config.upgrade_content);
        updateDialog.setMessageGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        updateDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
                //非强制弹窗 用户点击了 显示 主动点击取消
                DataConfig2.setApkCheckUpdateTime(System.currentTimeMillis());
                Logger.error("ApkUpdateUtil", "主动下次再说 记录时间");
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                // A non-forced dialog closes; a forced one stays open and greys its button as a
                // downloading label.
                if (config.upgrade_force == 0) {
                    dialog.dismiss();
                } else if (config.upgrade_force == 1) {
                    // 强制弹窗 点击下载动作
                    updateDialog.setRightButtonText(R.string.setting_update_downloading);
                    updateDialog.setRightButtonTextColor(R.color.c_b3b3b3);
                }
                // 首先如果是下载中 点击提示 不能重复下载
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The download id kept in DataConfig2 is checked so a running download is not
                // started twice.
                int status = ApkDownloader.queryDownloadStatus(manager, DataConfig2.getApkDownloadId());
                if (status == DownloadManager.STATUS_RUNNING) {
                    if (context != null) {
                        ToastUtils.makeShortToast(context, R.string.setting_update_download_ing);
                    }
                } else {
                    // 开始下载的时候 检查流量的情况
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils.makeShortToast(context, R.string.common_network_disconnect);
                    } else if (NetworkUtils.isWifiConnected(context)) {
                        ApkDownloader apkDownloader = new ApkDownloader(context, config.upgrade_url, context.getString(R.string.app_name), "");
                        try {
                            apkDownloader.startDownload();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showNetWarningDialog(context, config);
                    }
                }
            }
        });
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //非强制弹窗 用户点击了 显示 主动点击取消
                DataConfig2.setApkCheckUpdateTime(System.currentTimeMillis());
                Logger.error("ApkUpdateUtil", "onCancel 记录时间");
            }
        });
        // Forced dialogs cannot be cancelled and are shown only on Wi-Fi; an upgrade_force other
        // than 0 or 1 never shows the dialog.
        if (config.upgrade_force == 0) {
            updateDialog.setLeftButtonText(R.string.setting_update_later);
            updateDialog.setRightButtonText(R.string.setting_update_download);
            updateDialog.setCancelable(true);
            updateDialog.show();
        } else if (config.upgrade_force == 1) {
            updateDialog.setRightButtonText(R.string.setting_update_download);
            updateDialog.setCancelable(false);
            if (NetworkUtils.isWifiConnected(context)) {
                updateDialog.show();
            }
        }
    }
}
