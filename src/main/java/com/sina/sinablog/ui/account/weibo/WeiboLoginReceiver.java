/*
 * Turns login and logout broadcasts into calls on the single LoginCallback given at construction.
 * onReceive matches the intent action. A login broadcast must carry a serialized LoginExtra under
 * EXTRA_LOGIN_RESULT, which handleLoginResult maps by success flag and step to one callback
 * method. A failed result also clears the stored access token and, unless mShareOAuth is set, logs
 * the app out. A logout broadcast goes straight to onLogout.
 */
package com.sina.sinablog.ui.account.weibo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.utils.ToastUtils;

import java.io.Serializable;

public class WeiboLoginReceiver extends BroadcastReceiver {

    /**
     * May be null; every callback call is guarded, so a receiver built with null still consumes
     * broadcasts but reports nothing.
     */
    private LoginCallback listener;

    public interface LoginCallback {
        void onUserInfoLoaded();

        void onAuthorized();

        void onLoginFailed(int step, String errorInfo);

        void onLogout();

        void onCookieObtained();
    }

    public WeiboLoginReceiver(LoginCallback listener) {
        this.listener = listener;
    }

    public static final String ACTION_LOGIN = "com.sina.sinablog.intent.action.LOGIN";
    public static final String ACTION_LOGOUT = "com.sina.sinablog.intent.action.LOGOUT";

    /**
     * Key under which the sender stores the serialized LoginExtra; onReceive ignores a login
     * broadcast whose extra is missing or of another type.
     */
    public static final String EXTRA_LOGIN_RESULT = "com.sina.sinablog.intent.EXTRA";


    /**
     * On success only the auth, user info and cookie steps are forwarded; any other step value is
     * dropped without a callback.
     */
    private void handleLoginResult(WeiboAccountManager.LoginExtra result) {
        if (result.mIsSuccess) {
            switch (result.mCurrentLoginStep) {
                case WeiboAccountManager.LoginExtra.LOGIN_STEP_AUTH:
                    if (listener != null) {
                        listener.onAuthorized();
                    }
                    break;
                case WeiboAccountManager.LoginExtra.LOGIN_STEP_REQUEST_USERINFO:
                    if (listener != null) {
                        listener.onUserInfoLoaded();
                    }
                    break;
                case WeiboAccountManager.LoginExtra.LOGIN_STEP_GET_COOKIE:
                    if (listener != null) {
                        listener.onCookieObtained();
                    }
                    break;
            }
        } else {
            // All failure handling sits inside this check, so with a null listener a failed result
            // neither clears the token nor logs out.
            if (listener != null) {
                listener.onLoginFailed(result.mCurrentLoginStep, result.mErrorMsg);
                WeiboAccountManager.getInstance().clearAccessToken();
                // A result flagged mShareOAuth keeps the app logged in; the access token is
                // cleared either way.
                if (!result.mShareOAuth)
                    LoginManager.getInstance().logout(true);

                // The toast appears only for a failure at the cookie step that did not come from the
                // launch check.
                if (result.mCurrentLoginStep == WeiboAccountManager.LoginExtra.LOGIN_STEP_GET_COOKIE && !result.mIsLaunchCheck) {
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.result_code_S10002);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction can be null, and checking it here lets the logout branch call action.equals
        // without its own null test.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (ACTION_LOGIN.equals(action)) {
                Serializable extra = intent.getSerializableExtra(EXTRA_LOGIN_RESULT);
                if (extra != null && extra instanceof WeiboAccountManager.LoginExtra) {
                    WeiboAccountManager.LoginExtra loginExtra = (WeiboAccountManager.LoginExtra) extra;
                    handleLoginResult(loginExtra);

                }
            } else if (action.equals(ACTION_LOGOUT)) {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        }
    }
}
