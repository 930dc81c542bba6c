package com.sina.sinablog.util;

import android.app.Activity;
import android.text.TextUtils;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.utils.ToastUtils;

/**
 * Turns server result codes from the comment flows into toasts or account dialogs.
 */
public class CommentErrorHandler {

    private static final String TAG = "e";


    /**
     * 处理评论/回复api返回码错误
     */
    public static void showBlogCodeError(Activity activity, String result_code, String result_msg) {
        // The code and message are joined with no separator.
        Logger.info(TAG, "->cmntBlogCodeError->" + result_code + result_msg);

        // Codes match exactly and are case-sensitive. An unknown or empty code falls back to the
        // server message, then to comment_add_failed.
        if (!TextUtils.isEmpty(result_code)) {
            if (result_code.equals("A00111")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_A00111);
            } else if (result_code.equals("A00110")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_A00110);
            } else if (result_code.equals("A00039")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_A00039);
            } else if (result_code.equals("A00103")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_A00103);
            } else if (result_code.equals("A00038")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_A00038);
            } else if (result_code.equals("B00002")) {
                // This code opens the login-expired dialog in the current app theme instead of
                // showing a toast.
                AccountDialogs.showLoginExpiredDialog(activity, DataConfig2.getAppThemeMode());
            } else {
                if (!TextUtils.isEmpty(result_msg)) {
                    ToastUtils.makeShortToast(activity, result_msg);
                } else {
                    ToastUtils.makeShortToast(activity, R.string.comment_add_failed);
                }
            }
        } else {
            if (!TextUtils.isEmpty(result_msg)) {
                ToastUtils.makeShortToast(activity, result_msg);
            } else {
                ToastUtils.makeShortToast(activity, R.string.comment_add_failed);
            }
        }
    }

    /**
     * 处理提交评论过滤api返回码错误
     */
    public static void showFilterCodeError(Activity activity, String result_code) {
        Logger.info(TAG, "->cmntFilterCodeError->" + result_code);
        // Unknown or empty filter codes show nothing. 4001 shows a toast here, but isFilterCode
        // does not list it.
        if (!TextUtils.isEmpty(result_code)) {
            if (result_code.equals("4001")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_4001);
            } else if (result_code.equals("1104")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_1104);
            } else if (result_code.equals("1105")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_1105);
            } else if (result_code.equals("1106")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_1106);
            } else if (result_code.equals("2000")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_2000);
            } else if (result_code.equals("2004")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_2004);
            } else if (result_code.equals("2005")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_2005);
            } else if (result_code.equals("2006")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_2006);
            } else if (result_code.equals("2100")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_2100);
            } else if (result_code.equals("1103")) {
                ToastUtils.makeShortToast(activity, R.string.result_code_1103);
            }
        }

    }

    /**
     * 处理添加评论成功的提示
     */
    public static void showAddSuccess(Activity activity, String result_code) {
        // result_code must not be null. Only 4001 picks the comment_success_audit text.
        if (result_code.equals("4001")) {
            ToastUtils.makeShortToast(activity, R.string.comment_success_audit);
        } else {
            ToastUtils.makeShortToast(activity, R.string.comment_add_success);
        }
    }

    /**
     * result_code must not be null, and other codes do nothing. The theme comes from the caller
     * here, unlike showBlogCodeError, which reads DataConfig2.
     */
    public static void handleSpecialCodeError(Activity activity, int themeMode, String result_code) {
        if (result_code.equals("S10002")) {
            AccountDialogs.showLoginExpiredDialog(activity, themeMode); // 授权过期
        } else if (result_code.equals("A00165")) {
            AccountDialogs.showAccountErrorDialog(activity, themeMode); // 账号状态异常
        }
    }

    /**
     * Accepts null. It returns true exactly for the two codes that handleSpecialCodeError acts on.
     */
    public static boolean isSpecialCode(String result_code) {
        return (result_code != null && (result_code.equals("S10002") || result_code.equals("A00165")));
    }

    /**
     * 是否被过滤
     */
    public static boolean isFilterCode(String result_code) {
        // result_code must not be null. These are the codes of showFilterCodeError except 4001.
        if (result_code.equals("1104") || result_code.equals("1105") || result_code.equals("1106")
                || result_code.equals("2000") || result_code.equals("2004") || result_code.equals("2005")
                || result_code.equals("2006") || result_code.equals("2100") || result_code.equals("1103")) {

            return true;
        }
        return false;
    }
}
