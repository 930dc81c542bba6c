/*
 * Runs on the UI thread after a failed cookie renewal: an expired session logs the user out,
 * dismisses the upload progress dialog and opens login tagged with the source string that
 * UserCenterFragment's login event handler checks for, while any other failure only shows a
 * network error toast.
 */
package com.sina.sinablog.ui.account;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.utils.ToastUtils;

class LoginRetryTask implements Runnable {
    final CookieCheckCallback callback;
    final boolean isExpired;

    LoginRetryTask(CookieCheckCallback callback, boolean isExpired) {
        this.callback = callback;
        this.isExpired = isExpired;
    }

    @Override
    public void run() {
        if (isExpired) {
            LoginManager.getInstance().logout(true);
            callback.fragment.hideProgressDialog();
            if (callback.fragment.getActivity() != null) {
                ActivityNavigator.startLoginWithSource(callback.fragment.getActivity(), false,
                        "FROM_USERCENTER_FRAGMENT");
            }
        } else {
            ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.common_network_error);
        }
    }
}
