/*
 * Offers a one-tap re-login screen that shows the saved avatar and nickname and repeats whichever
 * login method DataConfig2 says was used last. Tapping the login button sets loginPending and
 * picks Weibo SSO, WeChat, QQ or stored username and password; anything it cannot finish falls
 * back to LoginActivity. Password and QQ results are turned into a session through
 * LoginManager.loginWithTicket. WeChat results arrive through the LoginListener callback onLogin,
 * and SDK and open-blog results arrive through onActivityResult. On success, onLoginSuccess posts
 * the login event, updates the analytics uid and registers the push token.
 */
package com.sina.sinablog.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.simasdk.SIMAConfig;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.database.AccountTable;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.Cookies2LoginEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataLogin;
import com.sina.sinablog.models.jsondata.DataOauthLogin;
import com.sina.sinablog.models.jsonui.LoginInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.LoginPasswordService;
import com.sina.sinablog.network.OauthLoginApi;
import com.sina.sinablog.network.SetMyTokenService;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.ResourceUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is both the click handler for its three buttons and the LoginManager listener, so results from
 * LoginManager come back into onLogin and onLogout here.
 */
public class QuickLoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginListener {
    private static final String TAG = QuickLoginActivity.class.getSimpleName();

    private View topTabView;
    private ImageView closeButton;
    private TextView loginOtherButton;
    private TextView loginThisButton;
    private ImageView avatarImage;
    private View avatarMask;
    private TextView nickText;
    private CropCircleTransformation circleTransform;
    private View avatarLayout;

    /**
     * Set true only when the login-this button is tapped, and cleared when the progress dialog is
     * cancelled or the activity is destroyed. While it is false, onLogin ignores results for a
     * live activity, so a user who cancelled the dialog is not moved on by a late result.
     */
    private boolean loginPending;

    private LoginManager accountManager;

    /**
     * Copied from LoginManager's stored credentials in onClick just before loginByPassword sends
     * them. The password is saved back only after the ticket login succeeds, and it is passed to
     * the open-blog screen when the account needs one.
     */
    private String username;
    private String password;
    private LoginPasswordService loginRequest;

    /**
     * Taken from LoginManager in loginByWeibo. onActivityResult forwards Weibo SSO results to it,
     * and a null value there means the result is dropped.
     */
    private SsoHandler ssoHandler;

    private Tencent tencent;
    /**
     * One listener instance is reused for both tencent.login and Tencent.onActivityResultData, so
     * the QQ result always goes through QqLoginListener.
     */
    private QqLoginListener qqListener;

    private SinaProgressDialog progressDialog;
    private RequestManager glideManager;

    private LinearLayout loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_login;
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Any mode other than 1 gets the day resources; mode 1 switches every view to the
        // resources with the _night suffix and shows the avatar mask.
        if (themeMode != 1) {
            topTabView.setBackgroundColor(getResources().getColor(R.color.color_primary));
            closeButton.setImageResource(R.mipmap.icon_activity_close);
            avatarMask.setVisibility(View.GONE);
            nickText.setTextColor(getResources().getColor(R.color.c_333333));
            loginThisButton.setTextColor(getResources().getColorStateList(R.color.white_txt_selector));
            loginThisButton.setBackground(getResources().getDrawable(R.drawable.login_ok_shape_normal));
            loginOtherButton.setTextColor(getResources().getColorStateList(R.color.common_title_selector));
            avatarLayout.setBackgroundResource(R.drawable.quick_login_pic_border);
        } else {
            topTabView.setBackgroundColor(getResources().getColor(R.color.color_primary_night));
            closeButton.setImageResource(R.mipmap.icon_activity_close_night);
            avatarMask.setVisibility(View.VISIBLE);
            nickText.setTextColor(getResources().getColor(R.color.c_333333_night));
            loginThisButton.setTextColor(getResources().getColor(R.color.c_c2c2c2));
            loginThisButton.setBackground(getResources().getDrawable(R.drawable.login_ok_shape_normal_night));
            loginOtherButton.setTextColor(getResources().getColorStateList(R.color.common_title_selector_night));
            avatarLayout.setBackgroundResource(R.drawable.quick_login_pic_border_night);
        }
    }

    @Override
    protected void findViewById() {
        topTabView = findViewById(R.id.top_tab);
        closeButton = (ImageView) findViewById(R.id.iv_activity_close);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        avatarLayout = findViewById(R.id.layout_avatar);
        avatarMask = findViewById(R.id.v_avatar_mask);
        nickText = (TextView) findViewById(R.id.tv_nick);
        loginOtherButton = (TextView) findViewById(R.id.tv_login_other);
        loginThisButton = (TextView) findViewById(R.id.tv_login_this);
        loadingLayout = (LinearLayout) findViewById(R.id.login_fullscreen_loading);

        // All three buttons share this activity as listener; onClick tells them apart by view id.
        closeButton.setOnClickListener(this);
        loginThisButton.setOnClickListener(this);
        loginOtherButton.setOnClickListener(this);

    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition is applied to every normal close; goToLoginActivity calls
        // super.finish() instead, so this transition is not set twice.
        overridePendingTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate);
    }

    @Override
    public void onLogout(boolean succeeded, String errCode) {
        // Only hides the loading indicators; if the activity is already finishing there is nothing
        // to hide.
        if (!isFinishing()) {
            dismissLoading();
        }
    }

    @Override
    public void onLogin(boolean succeeded, String code, String msg, boolean needOpenBlog) {
        // For a live activity, a result is handled only after the user tapped login-this. Success
        // runs the success hooks and closes the screen; failure either opens the open-blog flow or
        // logs and toasts the message.
        if (!isFinishing()) {
            if (loginPending) {
                if (succeeded) {
                    onLoginSuccess();
                    finish();
                } else {
                    // The open-blog screen is opened only when the server says a blog is needed
                    // and the current account already has a uid; it gets an empty password here.
                    if (needOpenBlog && !TextUtils.isEmpty(LoginManager.getInstance().getAccount().uid)) {
                        ActivityNavigator.startOpenBlogForResult(this, LoginManager.getInstance().getAccount().uid, "");
                        dismissLoading();
                    } else {
                        // Failures from this path are logged with type "4", while password login
                        // uses "1" and QQ uses "3".
                        BlogApplication.sinaLogger.logEvent("login", "", "DlsbS", new String[][]{{"code", code}, {"type", "4"}});
                        ToastUtils.showText(this, msg);
                        dismissLoading();
                    }
                }
            }
        } else {
            // When the activity is already closing, a successful login still runs the side effects
            // so other screens get the login event; failures are dropped silently.
            if (succeeded) {
                onLoginSuccess();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Setup runs only when an earlier login type is stored (value above 0); otherwise the
        // manager, request objects, avatar and QQ instance stay null and the screen shows its
        // layout defaults.
        if (DataConfig2.getLoginType() > 0) {
            accountManager = LoginManager.getInstance();
            accountManager.setLoginListener(this);

            loginRequest = new LoginPasswordService();

            glideManager = Glide.with(this);
            // The circle crop shares Glide's bitmap pool and is handed to DisplayUtil so the
            // avatar is drawn round, with the large default avatar as placeholder.
            circleTransform = new CropCircleTransformation(Glide.get(this).getBitmapPool());

            if (!TextUtils.isEmpty(DataConfig2.getLoginPic())) {
                DisplayUtil.loadImage(glideManager, circleTransform, avatarImage, true, DataConfig2.getLoginPic(), R.mipmap.default_icon_for_user_avatar_big);
            }

            if (!TextUtils.isEmpty(DataConfig2.getLoginName())) {
                nickText.setText(DataConfig2.getLoginName());
            }

            qqListener = new QqLoginListener();
            // The QQ SDK instance is created once and kept for the life of the activity, so
            // tencent.login and onActivityResultData use the same session.
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            }
            // Records a page-view event each time the screen is set up with a stored login.
            BlogApplication.sinaLogger.logEvent("kjdl", "Page", "Bg", null);
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        hideToolBarLayout(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the last login was by QQ, every result goes to the QQ SDK with qqListener and
        // nothing else is handled; super.onActivityResult is skipped on this path.
        if (DataConfig2.getLoginType() == Account.LOGIN_TYPE_BY_QQ) {
            if (null != tencent) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 20 with RESULT_OK counts as a finished login: run the success hooks and
            // close. Any other result code is ignored.
            if (requestCode == 20) {
                if (resultCode == RESULT_OK) {
                    onLoginSuccess();
                    finish();
                }
            } else if (requestCode == 10) {
                // For request code 10 with RESULT_OK, a Weibo login first hands the result to the
                // SSO handler, with the full-screen loading view in place of the dialog. The
                // extras are then checked too, so either route can end the login.
                if (resultCode == RESULT_OK) {
                    if (DataConfig2.getLoginType() == Account.LOGIN_TYPE_BY_WEIBO) {
                        if (ssoHandler != null) {
                            dismissLoading();
                            setLoadingVisible(true);
                            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                        }
                    }
                    if (data != null) {
                        String code = data.getStringExtra("code");
                        String msg = data.getStringExtra("message");
                        String loginPwd = data.getStringExtra("login_pwd");
                        // Code "0" is success: a login password in the extras is stored, the
                        // account change is broadcast (its exceptions are only printed), and the
                        // screen closes. For example, extras code="0", login_pwd="abc" saves "abc"
                        // and finishes.
                        if ("0".equals(code)) {
                            if (!TextUtils.isEmpty(loginPwd)) {
                                LoginManager.getInstance().saveLoginPassword(loginPwd);
                            }
                            try {
                                LoginManager.getInstance().onAccountChanged(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            onLoginSuccess();
                            dismissLoading();
                            finish();
                        } else {
                            // A failure with a code or message shows the message; a failure with
                            // neither just hides the loading view. A null data intent leaves the
                            // loading state as it is.
                            if (!TextUtils.isEmpty(code) || !TextUtils.isEmpty(msg)) {
                                ToastUtils.showText(this, msg);
                                dismissLoading();
                            } else {
                                dismissLoading();
                            }
                        }
                    }
                }
            } else {
                // Any other request code is treated as a Weibo SSO callback, but only if an SSO
                // handler was obtained earlier.
                if (ssoHandler != null) {
                    dismissLoading();
                    setLoadingVisible(true);
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back logs out any account the manager holds, so an account half set up by
        // this screen does not stay signed in. The close button skips this and just finishes.
        if (accountManager != null && accountManager.getAccount() != null) {
            accountManager.logout(false);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_close:
                BlogApplication.sinaLogger.logEvent("kjdl", "Close", "C", null);
                finish();
                break;
            case R.id.tv_login_other:
                BlogApplication.sinaLogger.logEvent("kjdl", "Ghzh", "C", null);
                goToLoginActivity();
                break;
            case R.id.tv_login_this:
                // The dialog is shown and loginPending set before the branch runs, so a result
                // that comes back at once is still acted on.
                showProgressDialog();
                loginPending = true;
                BlogApplication.sinaLogger.logEvent("kjdl", "Login", "C", null);
                // log in again the same way as last time
                switch (DataConfig2.getLoginType()) {
                    case Account.LOGIN_TYPE_BY_WEIBO:
                        loginByWeibo();
                        break;
                    case Account.LOGIN_TYPE_BY_WECHAT:
                        loginByWechat();
                        break;
                    case Account.LOGIN_TYPE_BY_QQ:
                        loginByTencent();
                        break;
                    default:
                        // Any other stored type, including self login, uses the stored
                        // credentials. Both must be non-empty; for example an empty stored
                        // password sends the user to the full login screen instead.
                        username = LoginManager.getInstance().getUserName();
                        password = LoginManager.getInstance().getPassword();
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                            loginByPassword();
                        } else {
                            goToLoginActivity();
                            dismissLoading();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * showProgressDialog reuses the same dialog, so the second call does no harm. The result comes
     * back through onLogin.
     */
    private void loginByWechat() {
        showProgressDialog();
        accountManager.loginWechat(this);
    }

    /**
     * getSsoHandler can throw SecurityException, which is printed and logged. The loading is
     * hidden when no handler is held, so the spinner does not stay up with nothing running.
     */
    private void loginByWeibo() {
        try {
            ssoHandler = accountManager.getSsoHandler(this);
        } catch (SecurityException e) {
            e.printStackTrace();
            BlogApplication.sinaLogger.logError("QuickLoginActivity loginByWeibo error : " + e.getMessage());
        }
        if (ssoHandler == null) {
            dismissLoading();
        }
    }


    /**
     * Sends the QQ openid and access token to the OAuth login API together with the app key and
     * the aid from Utility.getAid. A successful reply goes on to handleOauthLogin. The failure
     * branches here only log with type "3" and do not hide the dialog.
     */
    private void loginByQqToken(final Activity activity, String openid, String access_token) {
        showProgressDialog();
        OauthLoginApi oauthLoginApi = new OauthLoginApi();
        oauthLoginApi.oauthLogin(new OauthLoginApi.OauthLoginTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataOauthLogin> response) {
                BlogApplication.sinaLogger.logEvent("login", "", "DlsbS",
                        new String[][]{
                                {"code", response.getErrorCode() + ""},
                                {"type", "3"}
                        });
            }

            @Override
            public void onRequestSucc(Object result) {
                // Replies of any other type are ignored.
                if (result instanceof DataOauthLogin) {
                    DataOauthLogin dataOauthLogin = (DataOauthLogin) result;
                    DataOauthLogin.OauthLogin oauthLogin = dataOauthLogin.data;
                    if (dataOauthLogin.isSucc()) {
                        handleOauthLogin(oauthLogin);
                    } else {
                        if (dataOauthLogin.getCode().equals("50112071")) {
                            // the server asks for a verification page
                            String url = oauthLogin.url;
                            Logger.debug(TAG, "oauth login url:" + url);
                            // The verification page is opened only when the server sent a URL; the
                            // verification page takes over and the dialog here stays up.
                            if (!TextUtils.isEmpty(url)) {
                                Intent i = new Intent(QuickLoginActivity.this, WeiboVerifyActivity.class);
                                i.putExtra("BUNDLE_URL", url);
                                startActivity(i);
                            }
                        } else {
                            // Every other error code is logged with type "3".
                            BlogApplication.sinaLogger.logEvent("login", "", "DlsbS",
                                    new String[][]{
                                            {"code", dataOauthLogin.getCode()},
                                            {"type", "3"}
                                    });
                        }
                    }
                }
            }
        }, openid, "", "YOUR_WEIBO_APP_KEY", access_token, "", Utility.getAid(activity, "YOUR_WEIBO_APP_KEY"), "1");
    }

    /**
     * Receives the QQ SDK result. onComplete expects a JSONObject holding openid, access_token and
     * expires_in. A missing key throws JSONException, which is only printed, so no login request
     * is sent.
     */
    private class QqLoginListener implements IUiListener {
        @Override
        public void onComplete(Object values) {
            JSONObject jsonObject = (JSONObject) values;
            try {
                String openid = jsonObject.getString("openid");
                String access_token = jsonObject.getString("access_token");
                String expires_in = jsonObject.getString("expires_in");
                // Stores the token on the shared Tencent instance before the server call, so the
                // SDK session matches what is sent.
                tencent.setOpenId(openid);
                tencent.setAccessToken(access_token, expires_in);
                Logger.debug(TAG, "qq login succ, openID:" + openid);

                // An empty openid ends the flow here without a server request.
                if (!TextUtils.isEmpty(openid)) {
                    loginByQqToken(QuickLoginActivity.this, openid, access_token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Shows the SDK's error text to the user; cancel below only logs.
            Logger.debug(TAG, "qq login error:" + uiError.errorMessage);
            ToastUtils.showText(QuickLoginActivity.this, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            Logger.debug(TAG, "qq login cancel:");
        }
    }

    /**
     * Starts the QQ SDK login. Its result comes back through onActivityResult, which passes it to
     * qqListener because the stored login type is QQ.
     */
    private void loginByTencent() {
        tencent.login(this, "YOUR_QQ_APP_KEY", qqListener);
    }

    /**
     * The full-screen loading layout is separate from the progress dialog; the Weibo path shows it
     * while the SSO result is handled.
     */
    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showProgressDialog() {
        // Created once and reused. Cancelling it clears loginPending, which makes onLogin ignore
        // any result that arrives afterwards.
        if (progressDialog == null) {
            progressDialog = SinaProgressDialog.create(this, "", true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            loginPending = false;
                        }
                    });
        }
        progressDialog.show();
    }


    /**
     * The shared success hooks: post the login event on EventBus, point the analytics SDK at the
     * new uid, and register the push aid with the server. They use no views of this activity, so
     * they also run when it is finishing.
     */
    private void onLoginSuccess() {
        EventBus.getDefault().post(new BlogEvent(EventType.TYPE_LOGIN, ""));
        new SIMAConfig().setUid(BlogApplication.getInstance().getLoginUid()).update();
        new SetMyTokenService().fetch(new SetMyTokenService.SetMyTokenRequest(TAG), DataConfig2.getPushAid());
    }

    /**
     * Turns an OAuth login reply into a session. It saves the cookies, records an account with the
     * uid as self login, then asks LoginManager for a ticket login. A null reply does nothing and
     * leaves the loading shown.
     */
    private void handleOauthLogin(final DataOauthLogin.OauthLogin oauthLogin) {
        if (oauthLogin != null) {
            SinaCookieManager.getInstance().saveLoginCookies(oauthLogin.cookies);
            if (!TextUtils.isEmpty(oauthLogin.uid)) {
                Account account = new Account();
                account.uid = oauthLogin.uid;
                account.loginType = Account.LOGIN_TYPE_BY_SELF;
                LoginManager.getInstance().setAccount(account);
            }

            LoginManager.getInstance().loginWithTicket(oauthLogin.uid, new LoginManager.ResultCallback() {
                @Override
                public void onResult(boolean succeeded, final String errorCode, final String errMsg, boolean encrypted) {
                    // finish and dismissLoading are posted with runOnUiThread, so they run on the
                    // main thread whichever thread delivers this callback.
                    if (succeeded) {
                        try {
                            LoginManager.getInstance().onAccountChanged(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onLoginSuccess();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                dismissLoading();
                            }
                        });
                    } else {
                        // An encrypted result opens the open-blog flow with the uid and an empty
                        // password, and the loading stays until that screen returns.
                        if (encrypted) {
                            ActivityNavigator.startOpenBlogForResult(QuickLoginActivity.this, oauthLogin.uid, "");
                        } else {
                            // the logged type depends on the login type used last time
                            BlogApplication.sinaLogger.logEvent("login", "", "DlsbS",
                                    new String[][]{
                                            {"code", errorCode},
                                            {"type", DataConfig2.getLoginType() == Account.LOGIN_TYPE_BY_QQ
                                                    ? "3"
                                                    : (DataConfig2.getLoginType() == Account.LOGIN_TYPE_BY_WECHAT
                                                    ? "5"
                                                    : "4")}
                                    });
                            // Clears the cookies saved at the start of this method, so a failed
                            // ticket login leaves no half session.
                            SinaCookieManager.getInstance().clearAll();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(errMsg)) {
                                        ToastUtils.showRes(QuickLoginActivity.this, R.string.login_fail_msg);
                                    } else {
                                        ToastUtils.showText(QuickLoginActivity.this, errMsg);
                                    }
                                    dismissLoading();
                                }
                            });
                            // Some error codes get extra handling from CommentErrorHandler, drawn
                            // with the current theme mode; other codes get only the toast.
                            if (CommentErrorHandler.isSpecialCode(errorCode)) {
                                CommentErrorHandler.handleSpecialCodeError(QuickLoginActivity.this, themeMode, errorCode);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Called by EventBus on the main thread when a Cookies2LoginEvent is posted while this
     * activity is subscribed. Its login payload goes through the same handleOauthLogin path as a
     * QQ reply.
     */
    public void onEventMainThread(Cookies2LoginEvent event) {
        if (event != null) {
            Logger.debug(TAG, "cookies2LoginEvent:");
            handleOauthLogin(event.login);
        }
    }

    /**
     * Hides both indicators. The null check covers the case where no dialog has been created yet,
     * for example when the Weibo path shows only the full-screen view.
     */
    private void dismissLoading() {
        setLoadingVisible(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the full login screen and closes this one through super.finish(), so only the
     * transition set here is used and the one in the finish override is not added again.
     */
    private void goToLoginActivity() {
        startActivity(new Intent(QuickLoginActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag first means a login result that arrives after destruction starts no UI
        // work. The dialog is dismissed so its window does not outlive the activity.
        loginPending = false;
        dismissLoading();
        super.onDestroy();
    }

    /**
     * Sends the stored username and password with the device aid. A server err of "0" with login
     * info leads to a ticket login; any other err updates the stored credentials and shows an
     * error.
     */
    private void loginByPassword() {

        loginRequest.loginWithPassword(new LoginPasswordService.LoginPasswordRequest(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataLogin> response) {
                BlogApplication.sinaLogger.logEvent("login", "", "DlsbS", new String[][]{{"code", response.getErrorCode() + ""}, {"type", "1"}});
                // The failure is logged even when the activity is closing; only the UI update is
                // skipped.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }


            @Override
            public void onRequestSucc(Object result) {
                if (isFinishing()) {
                    return;
                }

                // Replies of any other type are ignored and the loading stays shown.
                if (result instanceof  DataLogin) {
                    DataLogin dataLogin = (DataLogin) result;
                    final String err = dataLogin.getErr();
                    final String msg = dataLogin.getMsg();
                    if ("0".equals(err)) {
                        final LoginInfo loginInfo = dataLogin.getLoginInfo();
                        if (loginInfo != null) {
                            // Cookies, the persistent sub and the account are stored before the
                            // ticket login, because the ticket login relies on this session.
                            SinaCookieManager.getInstance().saveLoginCookies(loginInfo.cookies);
                            SinaCookieManager.getInstance().setPersistentSub(loginInfo.sub);
                            if (!TextUtils.isEmpty(loginInfo.uid)) {
                                Account account = new Account();
                                account.uid = loginInfo.uid;
                                account.loginType = Account.LOGIN_TYPE_BY_SELF;
                                // Also marks the application-wide login type as self login.
                                BlogApplication.getInstance().loginType = Account.LOGIN_TYPE_BY_SELF;
                                LoginManager.getInstance().setAccount(account);
                            }

                            LoginManager.getInstance().loginWithTicket(loginInfo.uid, new LoginManager.ResultCallback() {
                                @Override
                                public void onResult(boolean succeeded, final String errorCode, final String errMsg, boolean encryped) {
                                    if (succeeded) {
                                        // The password is saved only once the ticket login
                                        // succeeds, so a wrong password never replaces a good one.
                                        LoginManager.getInstance().saveLoginPassword(password);

                                        try {
                                            LoginManager.getInstance().onAccountChanged(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        onLoginSuccess();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                                dismissLoading();
                                            }
                                        });
                                    } else {
                                        if (encryped) {
                                            // Unlike the OAuth path, the open-blog screen gets the
                                            // real password here.
                                            ActivityNavigator.startOpenBlogForResult(QuickLoginActivity.this, loginInfo.uid, password);
                                        } else {
                                            BlogApplication.sinaLogger.logEvent("login", "", "DlsbS",
                                                    new String[][]{
                                                            {"code", errorCode},
                                                            {"type", "1"}
                                                    });
                                            // The failed account's row is removed from the account
                                            // table (errors are only printed) and all cookies are
                                            // cleared, undoing the setup done above.
                                            try {
                                                if (!TextUtils.isEmpty(loginInfo.uid)) {
                                                    AccountTable.deleteByUid(loginInfo.uid);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            SinaCookieManager.getInstance().clearAll();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (TextUtils.isEmpty(errMsg)) {
                                                        ToastUtils.showRes(QuickLoginActivity.this, R.string.login_fail_msg);
                                                    } else {
                                                        ToastUtils.showText(QuickLoginActivity.this, errMsg);
                                                    }
                                                    dismissLoading();
                                                }
                                            });
                                            if (CommentErrorHandler.isSpecialCode(errorCode)) {
                                                CommentErrorHandler.handleSpecialCodeError(QuickLoginActivity.this,
                                                        themeMode,
                                                        errorCode);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // Err "0" without login info is still a failure: it is logged and the
                            // generic err-0 message is shown.
                            BlogApplication.sinaLogger.logEvent("login", "", "DlsbS", new String[][]{{"code", err}, {"type", "1"}});
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showRes(QuickLoginActivity.this, R.string.login_err_0_msg);
                                    dismissLoading();
                                }
                            });
                        }
                    } else {
                        BlogApplication.sinaLogger.logEvent("login", "", "DlsbS", new String[][]{{"code", err}, {"type", "1"}});
                        // Err "1002" clears only the stored password; "1004" clears the username
                        // as well. After either, the next tap takes the default branch with an
                        // empty credential and opens the full login screen.
                        if ("1002".equals(err)) {
                            accountManager.clearPassword();
                        } else if ("1004".equals(err)) {
                            accountManager.clearUserName();
                            accountManager.clearPassword();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no server message, or for err "1200" even with one, the
                                // toast comes from a string resource named after the code. For
                                // example, err "1004" looks up login_err_1004_msg, and nothing is
                                // shown if no such resource exists (id 0). Otherwise the server
                                // message is logged and shown.
                                if (TextUtils.isEmpty(msg) || "1200".equalsIgnoreCase(err)) {
                                    int resId = ResourceUtils.getResourceId(QuickLoginActivity.this, "login_err_" + err + "_msg");
                                    if (resId > 0) {
                                        ToastUtils.showRes(QuickLoginActivity.this, resId);
                                    }
                                } else {
                                    Logger.error(TAG, "login failed msg : " + msg);
                                    ToastUtils.showText(QuickLoginActivity.this, msg);
                                }
                                dismissLoading();
                            }
                        });
                    }
                }
            }
        }, username, password, Utility.getAid(this, "YOUR_WEIBO_APP_KEY"));
    }

}
