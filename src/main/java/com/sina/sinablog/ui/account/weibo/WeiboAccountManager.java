/*
 * Drives Weibo sign-in for the app and turns the resulting OAuth token into sina.com.cn cookies.
 * login either reuses a token from WeiboAccountStore or starts the SDK's SsoHandler with
 * WeiboAuthCallback. A successful auth then requests the user profile, updateUserInfo stores it
 * and hands an Account to LoginManager, and refreshCookie exchanges the token for SUB and SUBP
 * cookies. The login stages report through local LOGIN or LOGOUT intents carrying a LoginExtra
 * with the step number (auth 1, user info 2, cookie 3, logout 4), a success flag and a message.
 * The singleton keeps the token and profile in fields that load lazily from the store and that
 * asynchronous callbacks read and overwrite; an expired token is renewed with its refresh token
 * only within 30 days of the last SSO authorization.
 */
package com.sina.sinablog.ui.account.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataSimple;
import com.sina.sinablog.models.jsondata.DataT2C;
import com.sina.sinablog.models.jsondata.DataWeiboUserInfo;
import com.sina.sinablog.network.RequestQueue;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.WeiboSessionRequest;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.article.service.ArticleUploadFailReceiver;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.openapi.RefreshTokenApi;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博帐号管理
 */
public class WeiboAccountManager {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed
     * instance.
     */
    private volatile static WeiboAccountManager sInstance;

    private String TAG = WeiboAccountManager.class.getSimpleName();
    /**
     * Set true when a cookie refresh starts with a token in hand, and set back to false when that
     * attempt finishes or fails; isCookieValid exposes it.
     */
    private boolean cookieValid;

    /**
     * Cached token shared by the login, refresh and cookie paths; the refresh-token handlers
     * update this same object in place before saving it, and clearAccessToken nulls it so the next
     * getAccessToken reloads from the store.
     */
    private Oauth2AccessToken accessToken;
    /**
     * Profile cache, filled by updateUserInfo or lazily by getUserInfo; logout sets it to null.
     */
    private DataWeiboUserInfo userInfo;

    private WeiboSessionRequest apiClient = new WeiboSessionRequest();

    /**
     * Raised when a profile request or SSO authorization starts; the auth callbacks and
     * resetLoginFlag lower it.
     */
    private boolean loggingIn;

    private WeiboAccountManager() {

    }

    /**
     * Asks the Weibo API for the profile of the token's uid. On a profile reply it stores the
     * result via updateUserInfo and, when the id is positive, continues the chain with
     * refreshCookie; a reply of any other type triggers no broadcast.
     */
    private void requestWeiboUserInfo(Oauth2AccessToken accessToken) {
        loggingIn = true;
        apiClient.requestUserInfo(new WeiboSessionRequest.WeiboUserInfoCallback("getWeiboUserInfo") {

            @Override
            public void onRequestSucc(Object data) {
                log("requestWeiboUserInfo onRequestSucc " + data.toString());
                if (data instanceof DataWeiboUserInfo) {
                    DataWeiboUserInfo dataWeiboUserInfo = (DataWeiboUserInfo) data;
                    updateUserInfo(dataWeiboUserInfo);
                    // updateUserInfo has already broadcast step 2 as successful, so an id of 0 or
                    // below is followed by a second, failing step-2 broadcast, and the cookie step
                    // is not attempted.
                    if (dataWeiboUserInfo != null && dataWeiboUserInfo.id > 0) {
                        //刷新Cookie
                        refreshCookie();
                    } else {
                        notifyLoginResult(LoginExtra.LOGIN_STEP_REQUEST_USERINFO, false, "获取微博用户信息失败");

                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataWeiboUserInfo> result) {
                log("requestWeiboUserInfo onRequestFail " + result.getTag());
                // The result's tag string becomes the failure message.
                notifyLoginResult(LoginExtra.LOGIN_STEP_REQUEST_USERINFO, false, result.getTag());
            }
        }, accessToken.getUid(), accessToken.getToken());
    }


    /**
     * Shorthand for broadcastLoginState with the launch-check flag off; the login chain's success
     * reports go through here.
     */
    private void notifyLoginResult(int loginStep, boolean success, String errorMsg) {
        broadcastLoginState(loginStep, success, errorMsg, false);
    }

    /**
     * Only step 4 (logout) maps to the LOGOUT action; steps 1 to 3 all use LOGIN, so receivers
     * tell stages apart by mCurrentLoginStep in the LoginExtra under the EXTRA key. The
     * launch-check flag can be true only on the cookie-step failures from refreshCookieIfNeeded
     * and tokenToCookie, which pass their caller's value.
     */
    private void broadcastLoginState(int loginStep, boolean success, String errorMsg, boolean launchCheck) {
        String action = loginStep == LoginExtra.LOGIN_STEP_LOGOUT
                ? "com.sina.sinablog.intent.action.LOGOUT"
                : "com.sina.sinablog.intent.action.LOGIN";
        Intent intent = new Intent(action);
        LoginExtra extra = new LoginExtra();
        extra.mCurrentLoginStep = loginStep;
        extra.mIsSuccess = success;
        extra.mErrorMsg = errorMsg;
        intent.putExtra("com.sina.sinablog.intent.EXTRA", extra);
        if (launchCheck) {
            extra.mIsLaunchCheck = true;
        }
        log("sendAccountBroadcast action = " + action);
        LocalBroadcastManager.getInstance(BlogApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * SINA Cookie 时间格式
     */
    private static String formatCookieExpires(Date cookieExpiresTime) {
        // Cookie expiry text has a full English weekday, a two-digit day, a short month, a
        // two-digit year, 24-hour time and the zone name. Locale.UK fixes the English names
        // whatever the device language, and the zero-offset GMT zone keeps both the time and its
        // label in GMT.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss z", Locale.UK);
        sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return sdf.format(cookieExpiresTime);
    }

    /**
     * Caches and persists the profile, publishes it to LoginManager as the current Account, sets
     * the app-wide login type to Weibo, then broadcasts success. Passing null is how logout
     * reports: the step becomes 4, so the broadcast uses the LOGOUT action, while the store keeps
     * its old profile because saveUserInfo ignores null.
     */
    private void updateUserInfo(DataWeiboUserInfo weiboUserInfo) {
        log("updateUserInfo userInfo " + weiboUserInfo);
        userInfo = weiboUserInfo;
        WeiboAccountStore.saveUserInfo(weiboUserInfo);

        int loginStep = LoginExtra.LOGIN_STEP_REQUEST_USERINFO;
        if (weiboUserInfo != null) {
            Account mAccount = new Account();
            mAccount.uid = String.valueOf(weiboUserInfo.id);
            mAccount.avatarUrl = weiboUserInfo.avatar_large;
            mAccount.nickName = weiboUserInfo.screen_name;
            mAccount.loginType = Account.LOGIN_TYPE_BY_WEIBO;

            BlogApplication.getInstance().loginType = Account.LOGIN_TYPE_BY_WEIBO;
            mAccount.userName = weiboUserInfo.name;
            LoginManager.getInstance().setAccount(mAccount);
        } else {
            loginStep = LoginExtra.LOGIN_STEP_LOGOUT;
        }
        notifyLoginResult(loginStep, true, null);
    }

    /**
     * Double-checked locking: the class lock is taken only while sInstance is still null, and the
     * second check stops two racing threads from each creating an instance.
     */
    public static WeiboAccountManager getInstance() {

        if (sInstance == null) {
            synchronized (WeiboAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new WeiboAccountManager();
                }
            }
        }
        return sInstance;

    }


    /**
     * SSO result handler. loginFlow picks the messages and decides whether a successful auth goes
     * on to the profile request. shareOAuth makes failures and cancels go out as a LOGIN broadcast
     * with mShareOAuth set, which broadcastLoginState cannot express.
     */
    class WeiboAuthCallback implements WeiboAuthListener {

        private Context context;
        private boolean shareOAuth;
        private boolean loginFlow;

        public WeiboAuthCallback(Context context) {
            this.context = context;
        }

        public void setShareOAuth(boolean shareOAuth) {
            this.shareOAuth = shareOAuth;
        }

        /**
         * 差异分享流程，用于区分登入和分享
         *
         * @param loginFlow
         */
        public void setLoginFlow(boolean loginFlow) {
            this.loginFlow = loginFlow;
        }

        @Override
        public void onComplete(Bundle values) {
            // The SDK bundle is parsed straight into the shared field, so an unsuccessful result
            // also replaces any earlier token held there.
            accessToken = Oauth2AccessToken.parseAccessToken(values);

            if (accessToken != null && accessToken.isSessionValid()) {


                WeiboAccountStore.saveToken(accessToken);
                // This timestamp opens the 30-day window in which refreshCookieIfNeeded and
                // fetchCookie may renew an expired token; it is written only here, so renewals do
                // not extend it.
                WeiboAccountStore.saveMarkRefreshToken(System.currentTimeMillis());


                // Step 1 is reported before the profile request, so listeners learn the auth
                // result even if later steps fail.
                notifyLoginResult(LoginExtra.LOGIN_STEP_AUTH, true, null);
                if (loginFlow) {
                    requestWeiboUserInfo(accessToken);
                }
                // 登录成功
                BlogApplication.sinaLogger.logEvent("", "", "BS_ACCOUNT_WBLOGIN", null);


            } else {
                String code = values.getString("code");
                // The toast text depends on the flow: the login failure message in login flows,
                // the share-cancel message otherwise.
                int toast = loginFlow ? R.string.login_fail_msg : R.string.share_cancel_share_msg;
                String msg = context.getString(toast);
                TextUtils.isEmpty(code);

                ToastUtils.makeShortToast(context, msg);
                // Share flows get their own broadcast, built here with mShareOAuth true and the
                // launch flag false; other flows go through notifyLoginResult with the same step
                // and message.
                if (shareOAuth) {
                    Intent intent = new Intent("com.sina.sinablog.intent.action.LOGIN");
                    LoginExtra extra = new LoginExtra();
                    extra.mCurrentLoginStep = LoginExtra.LOGIN_STEP_AUTH;
                    extra.mIsSuccess = false;
                    extra.mErrorMsg = msg;
                    intent.putExtra("com.sina.sinablog.intent.EXTRA", extra);
                    extra.mIsLaunchCheck = false;
                    extra.mShareOAuth = true;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    notifyLoginResult(LoginExtra.LOGIN_STEP_AUTH, false, msg);
                }


            }
            loggingIn = false;

        }

        @Override
        public void onWeiboException(WeiboException e) {
            loggingIn = false;

            // The SDK exception text is shown in the toast and also becomes the broadcast message.
            ToastUtils.makeShortToast(context, "Auth exception : " + e.getMessage());
            if (shareOAuth) {
                Intent intent = new Intent("com.sina.sinablog.intent.action.LOGIN");
                LoginExtra extra = new LoginExtra();
                extra.mCurrentLoginStep = LoginExtra.LOGIN_STEP_AUTH;
                extra.mIsSuccess = false;
                extra.mErrorMsg = e.getMessage();
                intent.putExtra("com.sina.sinablog.intent.EXTRA", extra);
                extra.mIsLaunchCheck = false;
                extra.mShareOAuth = true;
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                notifyLoginResult(LoginExtra.LOGIN_STEP_AUTH, false, e.getMessage());
            }
        }

        @Override
        public void onCancel() {
            loggingIn = false;
            // The message is chosen the same way as the failure toast in onComplete, but nothing
            // is toasted on cancel.
            String msg = loginFlow ? context.getString(R.string.login_cancel_msg) : context.getString(R.string.share_cancel_share_msg);
            if (shareOAuth) {
                Intent intent = new Intent("com.sina.sinablog.intent.action.LOGIN");
                LoginExtra extra = new LoginExtra();
                extra.mCurrentLoginStep = LoginExtra.LOGIN_STEP_AUTH;
                extra.mIsSuccess = false;
                extra.mErrorMsg = msg;
                intent.putExtra("com.sina.sinablog.intent.EXTRA", extra);
                extra.mIsLaunchCheck = false;
                extra.mShareOAuth = true;
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                notifyLoginResult(LoginExtra.LOGIN_STEP_AUTH, false, msg);
            }


        }

    }


    private void log(String message) {
        Logger.debug(TAG, message);
    }

    /**
     * Exchanges the access token for sina.com.cn cookies and reports the outcome to the given
     * callback or, when it is null, as step-3 broadcasts. A reply counts as success when msg is
     * succ or retcode is 5. SUB and SUBP are each saved as a separate cookie string, and a reply
     * with no cookie payload still counts as success.
     */
    private void tokenToCookie(boolean launchCheck, final Oauth2AccessToken accessToken,
                               final SinaCookieManager.RenewCallback callback) {
        apiClient.requestToken2Cookie(new WeiboSessionRequest.Token2CookieCallback("getWeiboCookie") {
            @Override
            public void onRequestSucc(Object data) {
                log("tokenToCookie onRequestSucc");
                if (data != null && data instanceof DataT2C) {
                    DataT2C dataT2C = (DataT2C) data;
                    // retcode 为 "5" 时也按兑换成功处理
                    if ("succ".equals(dataT2C.getMsg()) || "5".equals(dataT2C.retcode)) {
                        final DataT2C.TokenCookie tokenCookie = dataT2C.data;
                        if (tokenCookie != null) {
                            final DataT2C.SinaCookieKey cookieKeyObj = tokenCookie.domain_sina_com_cn;
                            if (cookieKeyObj != null) {
                                String sub = cookieKeyObj.SUB;
                                String subp = cookieKeyObj.SUBP;
                                // One builder serves both cookies; delete(0, length) empties it
                                // first so the SUBP string does not carry the SUB text.
                                StringBuilder builder = new StringBuilder();
                                if (!TextUtils.isEmpty(sub)) {
                                    builder = builder.delete(0, builder.length());
                                    // Resulting shape is
                                    // SUB=value;path=/;domain=.sina.com.cn;expires=formatted date,
                                    // one cookie per saveCookieString call.
                                    builder.append("SUB=").append(sub).append(";");
                                    builder.append("path=/;");
                                    builder.append("domain=").append(".sina.com.cn;");
                                    // expiretime is scaled by 1000 from seconds to the
                                    // milliseconds Date takes. The long literal forces long
                                    // arithmetic so the product cannot overflow int: 2,147,484
                                    // seconds times 1000 already exceeds Integer.MAX_VALUE.
                                    Date cookieExpiresTime = new Date(tokenCookie.expiretime * 1000l);
                                    String expiresTime = formatCookieExpires(cookieExpiresTime);
                                    builder.append("expires=").append(expiresTime);
                                    SinaCookieManager.getInstance().saveCookieString(builder.toString());
                                }
                                if (!TextUtils.isEmpty(subp)) {
                                    builder = builder.delete(0, builder.length());
                                    builder.append("SUBP=").append(subp).append(";");
                                    builder.append("path=/;");
                                    builder.append("domain=").append(".sina.com.cn;");
                                    Date cookieExpiresTime = new Date(tokenCookie.expiretime * 1000l);

                                    String expiresTime = formatCookieExpires(cookieExpiresTime);
                                    builder.append("expires=").append(expiresTime);
                                    SinaCookieManager.getInstance().saveCookieString(builder.toString());
                                }
                            }
                        }
                        // With a callback, the caller decides what follows. Without one (the login
                        // chain and refreshCookieIfNeeded), RequestQueue is flushed,
                        // ArticleUploadFailReceiver's retry broadcast is sent, and a step-3
                        // success ends the login chain.
                        if (callback != null) {
                            callback.onSuccess();
                        } else {
                            RequestQueue.getInstance().flush();
                            ArticleUploadFailReceiver.sendRetryBroadcast();
                            notifyLoginResult(LoginExtra.LOGIN_STEP_GET_COOKIE, true, null);
                        }
                    } else {
                        if (callback != null) {
                            // true marks a reply that arrived but was not a success; onRequestFail
                            // below passes false.
                            callback.onFailure(true);
                        } else {
                            broadcastLoginState(LoginExtra.LOGIN_STEP_GET_COOKIE, false, "微博Token换Cookie失败", launchCheck);
                        }
                    }
                }
                // Reached after any reply, successful or not, including one that is not DataT2C,
                // which gets no callback or broadcast.
                cookieValid = false;
            }

            @Override
            public void onRequestFail(ResponseResult<DataT2C> result) {
                log("tokenToCookie onRequestFail error " + result.getTag());
                cookieValid = false;
                if (callback != null) {
                    callback.onFailure(false);
                } else {
                    broadcastLoginState(LoginExtra.LOGIN_STEP_GET_COOKIE, false, result.getTag(), launchCheck);
                }
            }
        }, accessToken.getToken());
    }

    /**
     * Used by the login chain after the profile arrives; results come back as step-3 broadcasts
     * without the launch-check flag.
     */
    public void refreshCookie() {
        refreshCookieIfNeeded(false);
    }

    /**
     * Uses the cached or stored token and, if it is past its expiry time, tries to renew it before
     * exchanging it for cookies. Failures are reported as step-3 broadcasts carrying launchCheck,
     * but a missing token returns silently.
     */
    public void refreshCookieIfNeeded(final boolean launchCheck) {
        if (accessToken == null) {
            // getAccessToken(false) skips the expiry comparison, so an expired token still comes
            // back and can be renewed below.
            accessToken = getAccessToken(false);
        }
        if (accessToken == null) {
            cookieValid = false;
            return;
        }
        cookieValid = true;
        long expires = accessToken.getExpiresTime();
        // Example: the token has expired and the last SSO authorization was 10 days ago, so
        // pastTime is 864,000,000 ms, below the 2,592,000,000 ms limit, and renewal is tried. At
        // 40 days, or with no stored mark (read as 0), the limit is exceeded and failure is
        // broadcast.
        if (System.currentTimeMillis() > expires) {
            final long markTime = WeiboAccountStore.getMarkRefreshTime();
            // The l suffixes in the limit below matter: 30 days is 2,592,000,000 ms, more than
            // Integer.MAX_VALUE, so int arithmetic would wrap.
            long pastTime = System.currentTimeMillis() - markTime;
            // 距上次授权不足30天，可用 RefreshToken 刷新
            if (pastTime < 1000l * 3600l * 24l * 30l) {
                Logger.error(TAG, "tokenToCookie 微博Token过期了, 拿RefreshToken刷新新的AccessToken");

                RefreshTokenApi api = RefreshTokenApi.create(BlogApplication.getInstance());
                api.refreshToken("YOUR_WEIBO_APP_KEY", accessToken.getRefreshToken(), new RequestListener() {
                    @Override
                    public void onComplete(String result) {
                        // A reply with no opening brace cannot be a JSON object, so it is reported
                        // as failure before parsing.
                        if (result == null || result.indexOf("{") < 0) {
                            cookieValid = false;
                            broadcastLoginState(LoginExtra.LOGIN_STEP_GET_COOKIE, false, "微博Token换Cookie失败", launchCheck);
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(result);
                            // optString yields an empty string for a missing key, so a reply
                            // lacking a field puts an empty value into that part of the token
                            // instead of failing.
                            String uid = object.optString("uid");
                            String accessToken1 = object.optString("access_token");
                            String expiresIn = object.optString("expires_in");
                            String refreshToken = object.optString("refresh_token");
                            // The shared token is changed in place and then saved, so later
                            // getAccessToken calls see the renewed values.
                            accessToken.setUid(uid);
                            accessToken.setToken(accessToken1);
                            accessToken.setExpiresIn(expiresIn);
                            accessToken.setRefreshToken(refreshToken);
                            WeiboAccountStore.saveToken(accessToken);
                            // Renewal leaves the mark time alone, and the cookie exchange then
                            // runs with no callback, so it reports by broadcast.
                            tokenToCookie(launchCheck, accessToken, null);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            cookieValid = false;
                            broadcastLoginState(LoginExtra.LOGIN_STEP_GET_COOKIE, false, "微博Token换Cookie失败", launchCheck);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        cookieValid = false;
                        broadcastLoginState(LoginExtra.LOGIN_STEP_GET_COOKIE, false, "微博Token换Cookie失败", launchCheck);
                    }
                });
            } else {
                cookieValid = false;
                broadcastLoginState(LoginExtra.LOGIN_STEP_GET_COOKIE, false, "微博Token换Cookie失败", launchCheck);
            }
        } else {
            tokenToCookie(launchCheck, accessToken, null);
        }
    }

    /**
     * Callback form of refreshCookieIfNeeded, with the same token lookup, expiry check and 30-day
     * renewal, but outcomes go to callback rather than to broadcasts. onFailure(true) covers a
     * missing token, a passed window and renewal errors.
     */
    public void fetchCookie(final SinaCookieManager.RenewCallback callback) {
        if (accessToken == null) {
            accessToken = getAccessToken(false);
        }
        if (accessToken == null) {
            cookieValid = false;
            callback.onFailure(true);
            return;
        }
        cookieValid = true;
        long expires = accessToken.getExpiresTime();
        if (System.currentTimeMillis() > expires) {
            final long markTime = WeiboAccountStore.getMarkRefreshTime();
            long pastTime = System.currentTimeMillis() - markTime;
            // 距上次授权不足30天，可用 RefreshToken 刷新
            if (pastTime < 1000l * 3600l * 24l * 30l) {
                Logger.error(TAG, "tokenToCookie 微博Token过期了, 拿RefreshToken刷新新的AccessToken");

                RefreshTokenApi api = RefreshTokenApi.create(BlogApplication.getInstance());
                api.refreshToken("YOUR_WEIBO_APP_KEY", accessToken.getRefreshToken(), new RequestListener() {
                    @Override
                    public void onComplete(String result) {
                        if (result == null || result.indexOf("{") < 0) {
                            cookieValid = false;
                            callback.onFailure(true);
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(result);
                            String uid = object.optString("uid");
                            String accessToken1 = object.optString("access_token");
                            String expiresIn = object.optString("expires_in");
                            String refreshToken = object.optString("refresh_token");
                            accessToken.setUid(uid);
                            accessToken.setToken(accessToken1);
                            accessToken.setExpiresIn(expiresIn);
                            accessToken.setRefreshToken(refreshToken);
                            WeiboAccountStore.saveToken(accessToken);
                            tokenToCookie(false, accessToken, callback);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            cookieValid = false;
                            callback.onFailure(true);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        e.printStackTrace();
                        cookieValid = false;
                        callback.onFailure(true);
                    }
                });
            } else {
                cookieValid = false;
                callback.onFailure(true);
            }
        } else {
            // Passing the callback means the success path skips the queue flush and the step-3
            // broadcast that the login chain gets.
            tokenToCookie(false, accessToken, callback);
        }
    }

    /**
     * Re-fetches the profile only for an unexpired token; otherwise nothing happens and nothing is
     * broadcast.
     */
    public void requestUserInfo() {
        Oauth2AccessToken accessToken = getAccessToken(true);
        if (accessToken != null) {
            requestWeiboUserInfo(accessToken);
        }
    }

    /**
     * WeiboAccountStore.clear empties the whole preference file, so the profile, refresh mark and
     * device id go along with the token.
     */
    public void clearAccessToken() {
        accessToken = null;
        WeiboAccountStore.clear();
    }

    /**
     * 获取授权过的Access Token
     */
    public Oauth2AccessToken getAccessToken(boolean autoLogin) {
        // The field is filled from the store on first use; loadToken returns an object even when
        // nothing is stored, so isSessionValid decides whether a usable token exists.
        if (accessToken == null) {
            accessToken = WeiboAccountStore.loadToken();
        }
        if (accessToken == null || !accessToken.isSessionValid()) {
            return null;
        }
        // Only with autoLogin is the expiry time compared with now. login, isLoggedIn, logout and
        // requestUserInfo pass true, while the cookie paths pass false so they can renew an
        // expired token themselves.
        if (autoLogin) {
            long expires = accessToken.getExpiresTime();
            // The formatter serves only the debug log line.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            Logger.debug(TAG, "当前时间：" + formatter.format(new Date(now)) + " 微博Token过期时间： " + formatter.format(new Date(expires)));
            if (now > expires) {
                Logger.error(TAG, "getAccessToken 微博 Token 过期了");
                return null;
            }
            return accessToken;
        }
        return accessToken;
    }


    public Account getAccount() {

        // Unlike the Account built in updateUserInfo, userName is left unset here.
        DataWeiboUserInfo weiboUserInfo = getUserInfo();
        if (weiboUserInfo != null) {
            Account account = new Account();
            account.nickName = weiboUserInfo.screen_name;
            account.uid = String.valueOf(weiboUserInfo.id);
            account.avatarUrl = weiboUserInfo.avatar_large;
            account.loginType = Account.LOGIN_TYPE_BY_WEIBO;
            return account;
        }
        return null;
    }

    /**
     * 获取微博用户信息
     */
    public DataWeiboUserInfo getUserInfo() {
        // loadUserInfo returns null while no id is stored, so the store is read again on each call
        // until a profile has been saved.
        if (userInfo == null) {
            userInfo = WeiboAccountStore.loadUserInfo();
        }
        return userInfo;
    }

    /**
     * Logged in means a session-valid token whose expiry time has not passed; an expired but still
     * renewable token counts as logged out.
     */
    public boolean isLoggedIn() {
        Oauth2AccessToken accessToken = getAccessToken(true);
        if (accessToken != null) {
            return true;
        }
        return false;
    }

    public boolean isCookieValid() {
        return cookieValid;
    }

    /**
     * Clears any stored token before login checks for one, then runs the full login flow with
     * ordinary, non-share failure broadcasts.
     */
    public SsoHandler loginWithSso(Activity activity) {
        return login(activity, true, true, false);
    }

    /**
     * Either reuses an unexpired token, broadcasting step-1 success at once, or starts SSO
     * authorization, whose result reaches WeiboAuthCallback. The returned SsoHandler is null in
     * the reuse case and is handed back to the caller in the SSO case.
     */
    public SsoHandler login(Activity activity, boolean logoutBeforeLogin, boolean loginFlow, boolean shareOAuth) {
        if (logoutBeforeLogin) {
            clearAccessToken();
        }
        Oauth2AccessToken accessToken = getAccessToken(true);
        SsoHandler ssoHandler = null;
        if (accessToken != null) {
            notifyLoginResult(LoginExtra.LOGIN_STEP_AUTH, true, null);
            // 登录流程.
            if (loginFlow) {
                // getAccessToken has just filled the field, so this.accessToken is the same token
                // as the local one.
                requestWeiboUserInfo(this.accessToken);
            }
        } else {
            ssoHandler = new SsoHandler(activity, buildAuthInfo(activity));
            WeiboAuthCallback weiboAuthCallback = new WeiboAuthCallback(activity);
            weiboAuthCallback.setLoginFlow(loginFlow);
            weiboAuthCallback.setShareOAuth(shareOAuth);
            ssoHandler.authorize(weiboAuthCallback);
            loggingIn = true;
        }
        return ssoHandler;
    }

    /**
     * Sends the end-session request without waiting for or handling its reply, then broadcasts
     * logout via updateUserInfo(null) and wipes the stored data. The token is read before
     * clearAccessToken runs, since clearing first would leave nothing to send.
     */
    public void logout() {
        final Oauth2AccessToken accessToken = getAccessToken(true);
        if (accessToken != null) {
            String uid = accessToken.getToken();
            apiClient.requestEndSession(new WeiboSessionRequest.SimpleCallback("WeiboLogout") {
                @Override
                public void onRequestSucc(Object data) {

                }

                @Override
                public void onRequestFail(ResponseResult<DataSimple> result) {

                }
            }, uid);

        }

        updateUserInfo(null);
        clearAccessToken();
    }

    public void resetLoginFlag() {
        loggingIn = false;
    }

    /**
     * Like loginWithSso but without the profile and cookie steps, with fromShare choosing
     * share-style failure broadcasts.
     */
    public SsoHandler loginForShare(Activity activity, boolean fromShare) {
        return login(activity, true, false, fromShare);
    }

    /**
     * 构造weibo sdk AuthInfo
     */
    private AuthInfo buildAuthInfo(Activity activity) {
        // App key, redirect URI and the comma-separated permission scopes handed to SsoHandler in
        // login.
        return new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    }


    /**
     * Payload of the LOGIN and LOGOUT broadcasts under the EXTRA key; it is Serializable so it can
     * travel as an Intent extra.
     */
    public static class LoginExtra implements Serializable {

        /**
         * 授权
         */
        public static final int LOGIN_STEP_AUTH = 1;

        /**
         * 请求用户信息
         */
        public static final int LOGIN_STEP_REQUEST_USERINFO = 2;

        /**
         * 获取 Cookie
         */
        public static final int LOGIN_STEP_GET_COOKIE = 3;

        /**
         * 退出
         */
        public static final int LOGIN_STEP_LOGOUT = 4;
        private static final long serialVersionUID = 1L;

        public int mCurrentLoginStep;
        public boolean mIsSuccess;
        public String mErrorMsg;
        /**
         * Set from broadcastLoginState's launchCheck argument; the share-flow broadcasts set it
         * false explicitly.
         */
        public boolean mIsLaunchCheck;
        /**
         * True only on the share-flow failure and cancel broadcasts sent from WeiboAuthCallback.
         */
        public boolean mShareOAuth;
    }


}
