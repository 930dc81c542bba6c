package com.sina.sinablog.ui.account.weibo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.utils.ToastUtils;

import java.io.Serializable;

/**
 * Turns login and logout broadcasts into LoginCallback calls. Every callback is skipped when the
 * listener is null.
 */
public class WeiboLoginReceiver extends BroadcastReceiver {

    private LoginCallback listener;

    public interface LoginCallback {
        void onStepTwo();

        void onStepOne();

        void onLoginFailed(int step, String errorInfo);

        void onLogout();

        void onStepThree();
    }

    public WeiboLoginReceiver(LoginCallback listener) {
        this.listener = listener;
    }

    public static final String ACTION_LOGIN = "com.sina.sinablog.intent.action.LOGIN";
    public static final String ACTION_LOGOUT = "com.sina.sinablog.intent.action.LOGOUT";

    public static final String EXTRA_LOGIN_RESULT = "com.sina.sinablog.intent.EXTRA";

    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;


    /**
     * On success only steps one, two and three are forwarded; any other step value is dropped
     * without a callback.
     */
    private void handleLoginResult(WeiboAccountManager.LoginExtra result) {
        if (result.mIsSuccess) {
            switch (result.mCurrentLoginStep) {
                case WeiboLoginReceiver.STEP_ONE:
                    if (listener != null) {
                        listener.onStepOne();
                    }
                    break;
                case WeiboLoginReceiver.STEP_TWO:
                    if (listener != null) {
                        listener.onStepTwo();
                    }
                    break;
                case WeiboLoginReceiver.STEP_THREE:
                    if (listener != null) {
                        listener.onStepThree();
                    }
                    break;
            }
        } else {
            // The token clearing, logout and toast below also run only when a listener is
            // registered.
            if (listener != null) {
                listener.onLoginFailed(result.mCurrentLoginStep, result.mErrorMsg);
                WeiboAccountManager.getInstance().clearAccessToken();
                // The full logout is skipped when the OAuth session is shared.
                if (!result.mShareOAuth)
                    LoginManager.getInstance().logout(true);

                // The toast appears only for a failure at step three that did not come from the
                // launch check.
                if (result.mCurrentLoginStep == WeiboLoginReceiver.STEP_THREE && !result.mIsLaunchCheck) {
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.result_code_S10002);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (ACTION_LOGIN.equals(action)) {
                Serializable extra = intent.getSerializableExtra(EXTRA_LOGIN_RESULT);
                // The instanceof check also rejects null, so a missing extra or one of another
                // type is ignored.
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
