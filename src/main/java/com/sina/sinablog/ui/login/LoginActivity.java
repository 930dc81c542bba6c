/*
 * Signs the user in by password, microblog, WeChat or QQ, and each way ends in
 * LoginManager.loginWithTicket. The password path calls LoginPasswordService and saves the
 * returned cookies. WeChat reports back through Cookies2LoginEvent and HideLoadingEvent. QQ goes
 * through QqLoginListener into oauthLogin, and the microblog results are passed to the SsoHandler
 * in onActivityResult and come back through onLogin. If the ticket login says the account has no
 * blog, the open-blog screen is started and its answer is finished in onActivityResult. The
 * loading view is shown while a login runs and is hidden by every failure path.
 */
package com.sina.sinablog.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.simasdk.SIMAConfig;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.database.AccountTable;
import com.sina.sinablog.models.event.AltLoginEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.Cookies2LoginEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.HideLoadingEvent;
import com.sina.sinablog.models.jsondata.DataLogin;
import com.sina.sinablog.models.jsondata.DataOauthLogin;
import com.sina.sinablog.models.jsonui.LoginInfo;
import com.sina.sinablog.network.LoginPasswordService;
import com.sina.sinablog.network.OauthLoginApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.SetMyTokenService;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.password.ResetPwdActivity;
import com.sina.sinablog.util.ResourceUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full login screen: user name and password, or the microblog, WeChat and QQ accounts; it
 * leads on to registration and to the password reset page. Each way ends in the same ticket
 * login as the quick login screen, which opens a blog first when the account has none.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * These request codes are checked first in onActivityResult; any other code is handed to the
     * microblog SsoHandler.
     */
    private static final int REQUEST_OPEN_BLOG = 10;
    private static final int REQUEST_REGISTER = 20;

    private EditText userNameEdit;
    private EditText passwordEdit;
    private View loadingLayout;
    /**
     * Kept in a field because the password request's success callback reads it to pass on to
     * loginWithTicket.
     */
    private String password;
    private SsoHandler ssoHandler;
    private Tencent tencent;
    /**
     * One listener serves both tencent.login and Tencent.onActivityResultData, so the QQ result
     * reaches the same handler either way.
     */
    private final QqLoginListener qqListener = new QqLoginListener();
    /**
     * Set when QQ login completes; oauthLogin sends them, and an empty qqOpenid stops an
     * AltLoginEvent retry.
     */
    private String qqOpenid;
    private String qqAccessToken;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViewById() {
        userNameEdit = (EditText) findViewById(R.id.login_input_username);
        passwordEdit = (EditText) findViewById(R.id.login_input_password);
        loadingLayout = findViewById(R.id.login_fullscreen_loading);
        // Every listed view routes its clicks to onClick.
        int[] clickable = {R.id.iv_activity_close, R.id.login_ok, R.id.tv_register, R.id.tv_forget_pwd,
                R.id.tv_login_weibo, R.id.tv_login_wechat, R.id.tv_login_qq};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        hideToolBarLayout(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registers this screen with LoginManager, so the microblog sign-in reports to onLogin and
        // onLogout.
        LoginManager.getInstance().setLoginListener(this);
        // Prefills the user name that loginByPassword saved on an earlier attempt.
        userNameEdit.setText(LoginManager.getInstance().getUserName());
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation runs on every finish, including after a successful login.
        overridePendingTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_activity_close) {
            finish();
        } else if (id == R.id.login_ok) {
            loginByPassword();
        } else if (id == R.id.tv_register) {
            ActivityNavigator.startRegisterForResult(this, REQUEST_REGISTER);
        } else if (id == R.id.tv_forget_pwd) {
            startActivity(new Intent(this, ResetPwdActivity.class));
        } else if (id == R.id.tv_login_weibo) {
            // Loading is shown before the handler is requested; a null handler means nothing
            // started, so loading is hidden again.
            setLoadingVisible(true);
            ssoHandler = LoginManager.getInstance().getSsoHandler(this);
            if (ssoHandler == null) {
                setLoadingVisible(false);
            }
        } else if (id == R.id.tv_login_wechat) {
            setLoadingVisible(true);
            LoginManager.getInstance().loginWechat(this);
        } else if (id == R.id.tv_login_qq) {
            // The Tencent instance is created once and reused; once it exists, onActivityResult
            // forwards every result to it.
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            }
            tencent.login(this, "YOUR_QQ_APP_KEY", qqListener);
        }
    }

    private void loginByPassword() {
        // The user name is trimmed but the password is not, so spaces count as part of the
        // password.
        final String userName = userNameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.makeShortToast(this, R.string.login_input_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.makeShortToast(this, R.string.register_input_pwd);
            return;
        }
        setLoadingVisible(true);
        // The name is saved before the request, so it is kept even when the login fails.
        LoginManager.getInstance().saveUserName(userName);
        new LoginPasswordService().loginWithPassword(new LoginPasswordService.LoginPasswordRequest(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataLogin> response) {
                showFailure(null, R.string.login_fail_msg);
            }

            @Override
            public void onRequestSucc(Object result) {
                DataLogin dataLogin = (DataLogin) result;
                String err = dataLogin.getErr();
                LoginInfo loginInfo = dataLogin.getLoginInfo();
                // Success needs both err "0" and a login info; otherwise the error branch builds
                // the message.
                if ("0".equals(err) && loginInfo != null) {
                    SinaCookieManager.getInstance().saveLoginCookies(loginInfo.cookies);
                    SinaCookieManager.getInstance().setPersistentSub(loginInfo.sub);
                    loginWithTicket(loginInfo.uid, password, 1);
                } else {
                    // As on the quick login screen: the server text, else "login_err_<err>_msg".
                    String msg = dataLogin.getMsg();
                    // With err "1200" the local string is always used, even when the server sent
                    // text: the resource looked up is "login_err_1200_msg".
                    if (TextUtils.isEmpty(msg) || "1200".equalsIgnoreCase(err)) {
                        showFailure(null, ResourceUtils.getStringId(LoginActivity.this, "login_err_" + err + "_msg"));
                    } else {
                        showFailure(msg, 0);
                    }
                }
            }
        }, userName, password, Utility.getAid(this, "YOUR_WEIBO_APP_KEY"));
    }

    /**
     * Sets the account of uid and runs the ticket login; an account with no blog opens one first.
     * The login type (1 password, 3 WeChat, 4 QQ) is what quick login repeats.
     */
    private void loginWithTicket(final String uid, final String loginPwd, int loginType) {
        // With an empty uid the account is not replaced, but the ticket login is still attempted.
        if (!TextUtils.isEmpty(uid)) {
            Account account = new Account();
            account.uid = uid;
            account.loginType = Account.LOGIN_TYPE_BY_SELF;
            BlogApplication.getInstance().loginType = loginType;
            LoginManager.getInstance().setAccount(account);
        }
        LoginManager.getInstance().loginWithTicket(uid, new LoginManager.ResultCallback() {
            @Override
            public void onResult(boolean succeeded, String errCode, String errMsg, boolean needOpenBlog) {
                if (succeeded) {
                    // Only the password path passes a password; the OAuth paths pass "", so
                    // nothing is saved for them.
                    if (!TextUtils.isEmpty(loginPwd)) {
                        LoginManager.getInstance().saveLoginPassword(loginPwd);
                    }
                    LoginManager.getInstance().onAccountChanged(true);
                    onLoginSuccess();
                } else if (needOpenBlog) {
                    // The loading view stays up while the open-blog screen runs.
                    ActivityNavigator.startOpenBlogForResult(LoginActivity.this, uid, loginPwd);
                } else {
                    // A failed login rolls back: the account row is deleted and all cookies are
                    // cleared before the error shows.
                    if (!TextUtils.isEmpty(uid)) {
                        AccountTable.deleteByUid(uid);
                    }
                    SinaCookieManager.getInstance().clearAll();
                    showFailure(errMsg, R.string.login_fail_msg);
                }
            }
        });
    }

    private void handleOauthLogin(DataOauthLogin.OauthLogin oauthLogin, int loginType) {
        // A null login result does nothing here and leaves the loading view as it is.
        if (oauthLogin != null) {
            SinaCookieManager.getInstance().saveLoginCookies(oauthLogin.cookies);
            loginWithTicket(oauthLogin.uid, "", loginType);
        }
    }

    /**
     * Posts the login, sets the statistics uid, registers the push token and closes the screen.
     */
    private void onLoginSuccess() {
        // The login event and push token request go out on the calling thread; only setResult and
        // finish are posted to the UI thread, so this works from network callbacks as well as from
        // onActivityResult.
        EventBus.getDefault().post(new BlogEvent(EventType.TYPE_LOGIN, ""));
        new SIMAConfig().setUid(BlogApplication.getInstance().getLoginUid()).update();
        new SetMyTokenService().fetch(new SetMyTokenService.SetMyTokenRequest(TAG), DataConfig2.getPushAid());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * A non-empty msg wins over resId; with no msg and resId 0 the loading view is only hidden,
     * with no toast.
     */
    private void showFailure(final String msg, final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingVisible(false);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.makeShortToast(LoginActivity.this, msg);
                } else if (resId > 0) {
                    ToastUtils.makeShortToast(LoginActivity.this, resId);
                }
            }
        });
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ result is forwarded before the request codes are checked, for every code once
        // tencent exists.
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        if (requestCode == REQUEST_REGISTER) {
            // Registration signs the new account in before it answers RESULT_OK.
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            }
        } else if (requestCode == REQUEST_OPEN_BLOG) {
            // A cancel or a missing intent only hides the loading view.
            if (resultCode != RESULT_OK || data == null) {
                setLoadingVisible(false);
            } else if ("0".equals(data.getStringExtra("code"))) {
                // The blog is open: finish the login as the quick login screen does.
                String loginPwd = data.getStringExtra("login_pwd");
                if (!TextUtils.isEmpty(loginPwd)) {
                    LoginManager.getInstance().saveLoginPassword(loginPwd);
                }
                LoginManager.getInstance().onAccountChanged(true);
                onLoginSuccess();
            } else {
                // Any code other than "0" shows the server's message; an empty message just hides
                // the loading view.
                showFailure(data.getStringExtra("message"), 0);
            }
        } else if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /** The microblog sign-in reports here through LoginManager. */
    @Override
    public void onLogin(boolean succeeded, String errCode, String errMsg, boolean needOpenBlog) {
        if (succeeded) {
            onLoginSuccess();
        } else if (needOpenBlog && !TextUtils.isEmpty(LoginManager.getInstance().getAccount().uid)) {
            ActivityNavigator.startOpenBlogForResult(this, LoginManager.getInstance().getAccount().uid, "");
        } else {
            showFailure(errMsg, R.string.login_fail_msg);
        }
    }

    @Override
    public void onLogout(boolean succeeded, String errCode) {
        // A logout report only hides the loading view.
        setLoadingVisible(false);
    }

    /** WeChat sign-in (WXEntryActivity) hands its session here. */
    public void onEventMainThread(Cookies2LoginEvent event) {
        // The WeChat session goes through the same cookie save and ticket login as QQ, tagged as a
        // WeChat login.
        handleOauthLogin(event.login, Account.LOGIN_TYPE_BY_WECHAT);
    }

    /** WeChat sign-in was refused or failed. */
    public void onEventMainThread(HideLoadingEvent event) {
        setLoadingVisible(false);
    }

    /**
     * Trades the QQ account for a blog session. When the server asks for a verification page it
     * is opened, and the "alt" it hands back (AltLoginEvent) is sent with the same account again.
     */
    private void oauthLogin(String alt) {
        setLoadingVisible(true);
        new OauthLoginApi().oauthLogin(new OauthLoginApi.OauthLoginTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataOauthLogin> response) {
                showFailure(null, R.string.login_fail_msg);
            }

            @Override
            public void onRequestSucc(Object result) {
                DataOauthLogin dataOauthLogin = (DataOauthLogin) result;
                if (dataOauthLogin.isSucc()) {
                    handleOauthLogin(dataOauthLogin.data, Account.LOGIN_TYPE_BY_QQ);
                } else if ("50112071".equals(dataOauthLogin.getCode()) && dataOauthLogin.data != null
                        && !TextUtils.isEmpty(dataOauthLogin.data.url)) {
                    Intent intent = new Intent(LoginActivity.this, WeiboVerifyActivity.class);
                    intent.putExtra(WeiboVerifyActivity.BUNDLE_URL_KEY, dataOauthLogin.data.url);
                    startActivity(intent);
                    showFailure(null, 0);
                } else {
                    showFailure(dataOauthLogin.getMsg(), R.string.login_fail_msg);
                }
            }
        }, qqOpenid, alt, "YOUR_WEIBO_APP_KEY", qqAccessToken, "", Utility.getAid(this, "YOUR_WEIBO_APP_KEY"), "1");
    }

    /** The verification page passed: the QQ login is sent again with its alt. */
    public void onEventMainThread(AltLoginEvent event) {
        // The retry runs only when a QQ login already gave an openid and the event carries a
        // non-empty alt.
        if (!TextUtils.isEmpty(qqOpenid) && !TextUtils.isEmpty(event.alt)) {
            oauthLogin(event.alt);
        }
    }

    private class QqLoginListener implements IUiListener {
        @Override
        public void onComplete(Object values) {
            try {
                // A missing key throws JSONException, which is only printed; loading has not been
                // shown yet, so the screen stays as it was.
                JSONObject json = (JSONObject) values;
                String openid = json.getString("openid");
                String accessToken = json.getString("access_token");
                // The token is set on the Tencent instance, and copies are kept so oauthLogin and
                // its retries can send them.
                tencent.setOpenId(openid);
                tencent.setAccessToken(accessToken, json.getString("expires_in"));
                qqOpenid = openid;
                qqAccessToken = accessToken;
                // The first attempt sends an empty alt; only a verification retry sends one.
                oauthLogin("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            showFailure(uiError.errorMessage, R.string.login_fail_msg);
        }

        @Override
        public void onCancel() {
            showFailure(null, R.string.login_cancel_msg);
        }
    }
}
