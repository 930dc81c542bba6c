/*
 * Shows account-related dialogs from static helpers, each building a CommonDialog for the given
 * activity and theme id. Each sets a message and a click callback: cancel only dismisses, while
 * confirm dismisses and then navigates through ActivityNavigator. The first two methods keep their
 * dialog in a static field and return early while that dialog is still showing, so repeated calls
 * do not stack copies. The third keeps no reference.
 */
package com.sina.sinablog.util;

import android.app.Activity;

import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.ui.ActivityNavigator;

public class AccountDialogs {
    /**
     * Each static field holds the last dialog built by one method and so keeps a reference to that
     * dialog's activity until it is replaced.
     */
    private static CommonDialog accountErrorDialog;
    private static CommonDialog loginExpiredDialog;
    private static final String ABUSE_APPEAL_URL = "http://blog.example/dpool/blog/newblog/mblog/controllers/appeal.php";

    /**
     * 展示Account异常对话框
     */
    public static void showAccountErrorDialog(final Activity activity, int themeId) {
        // A finishing activity cannot host a new dialog window, so a null or finishing activity
        // makes the call do nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The guard checks the same field that is assigned just below, so only one of these
        // dialogs is on screen at a time; once it is dismissed, the next call builds a fresh
        // instance.
        if (loginExpiredDialog != null && loginExpiredDialog.isShowing()) {
            return;
        }
        loginExpiredDialog = new CommonDialog(activity, themeId);
        loginExpiredDialog.setMessage("抱歉！您的账号出现异常，目前无法操作。");
        loginExpiredDialog.setRightButtonText("在线申诉");
        int color;
        // Theme id 0 picks dark gray (0xff333333) and any other id picks a lighter gray
        // (0xff808080); the same color is used for both the message and the left button.
        if (themeId == 0) {
            color = 0xff333333;
        } else {
            color = 0xff808080;
        }
        loginExpiredDialog.setMessageColor(color);
        loginExpiredDialog.setLeftButtonTextColor(color);
        loginExpiredDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                // The dialog is dismissed before navigating, and the appeal page opens as a JS
                // bridge page started from the same activity.
                ActivityNavigator.startJsBridgePage(activity, ABUSE_APPEAL_URL);
            }
        });
        loginExpiredDialog.show();
    }

    /**
     * 展示登录过期对话框
     */
    public static void showLoginExpiredDialog(final Activity activity, int themeId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (accountErrorDialog != null && accountErrorDialog.isShowing()) {
            return;
        }
        accountErrorDialog = new CommonDialog(activity, themeId);
        accountErrorDialog.setMessage("登录失效，请重新登录");
        accountErrorDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                // Confirm hands off to ActivityNavigator.startLoginOrMain with false as its flag.
                ActivityNavigator.startLoginOrMain(activity, false);
            }
        });
        accountErrorDialog.show();
    }

    /**
     * 展示安全中心弹框
     */
    public static void showSecurityDialog(final Activity activity, int theme, String message) {
        // No static reference is kept here, and the caller supplies the message text; confirm
        // opens the security page through startShareLink.
        final CommonDialog commonDialog = new CommonDialog(activity, theme);
        commonDialog.setMessage(message);
        if (commonDialog.isShowing()) {
            return;
        }
        commonDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                ActivityNavigator.startShareLink(activity,
                        "https://security.example/mobile/index?entry=app_blog");
            }

            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
