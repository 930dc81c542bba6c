/*
 * Holds the settings screen, whose only code-driven behavior is a hidden debug menu opened by
 * tapping the centered title three times quickly. The title listener keeps the last three tap
 * times in clickTimes and calls showDebugInfo when they fall within 500 ms. showDebugInfo gathers
 * the version, build, device, push token and user values and shows them, plus three actions, in a
 * list dialog. It keeps that dialog in alertDialog so the item listener can dismiss it.
 */
package com.sina.sinablog.ui.account.setting;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.statistic.StatisticManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.AppInfoUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.calridex.agent.android.SinaAppAgent;

/**
 * 设置页面
 * 
 */
public class SettingActivity extends BaseActivity {

    private AlertDialog alertDialog;
    /**
     * Sliding window of the last three title tap times from SystemClock.uptimeMillis, oldest at
     * index 0; all slots start at zero.
     */
    long[] clickTimes = new long[3];

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText("设置");
        tvCenterTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 三次点击间隔在500ms内时弹出调试信息
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                // After the shift the newest time goes in the last slot; for example, taps at
                // 1000, 1200 and 1400 ms leave [1000, 1200, 1400], and 1000 >= 1400 - 500 opens
                // the menu, while a first tap at 800 would not.
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 500)) {
                    showDebugInfo();
                }
            }
        });

    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    private void showDebugInfo() {
        final String appVersion = BlogApplication.appVersion;
        final String appVersionNum = "" + AppInfoUtils.getVersionCode(this);
        final String deviceId = BlogApplication.getBlogDeviceId();
        final String pushTokenId = DataConfig2.getPushAid();
        final String userId = BlogApplication.getInstance().getLoginUid();
        // copySource holds the raw values in the same order as the first five titles, so tapping
        // index 0 to 4 copies the value without its label.
        final String[] copySource = {appVersion, appVersionNum, deviceId, pushTokenId, userId};
        String[] titles = {"版本号：" + appVersion, "build号：" + appVersionNum, "设备ID：" + deviceId, "tokenID:" + pushTokenId,
                "用户ID：" + userId, "关闭sdk统计上报", "cookie失效", "在线申诉"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("调试信息");
        builder.setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 5, 6 and 7 are the three action items placed after the five value rows.
                switch (which) {
                    case 5:
                        // Turns statistics off by swapping in a StatisticManager built with false
                        // and disabling APM on the analytics agent.
                        BlogApplication.setStatisticManager(new StatisticManager(false));
                        SinaAppAgent.getInstance().withApplicationEnableAPM(false);
                        ToastUtils.makeShortToast(SettingActivity.this, "已关闭");
                        break;
                    case 6:
                        // Clears every cookie held by the cookie manager singleton.
                        SinaCookieManager.getInstance().clearAll();
                        ToastUtils.makeShortToast(SettingActivity.this, "cookie已设置为失效");
                        break;
                    case 7:
                        // The dialog is dismissed before the error handler runs; the isShowing
                        // check below then skips a second dismiss.
                        alertDialog.dismiss();
                        // Passes the current themeMode and a fixed code string to
                        // CommentErrorHandler.
                        CommentErrorHandler.handleSpecialCodeError(SettingActivity.this, themeMode, "A00165");
                        break;
                    default:
                        // The bounds check keeps any other index from reading past the five
                        // entries of copySource.
                        if (which >= 0 && which < copySource.length) {
                            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                            // getSystemService may return null; in that case nothing is copied and
                            // no toast appears.
                            if (clipboardManager != null) {
                                clipboardManager.setText(copySource[which]);
                                ToastUtils.makeShortToast(SettingActivity.this, "复制成功！");
                            }
                        }
                        break;
                }
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        // alertDialog is assigned before show, so it is already set when the item listener reads
        // it after a tap.
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
