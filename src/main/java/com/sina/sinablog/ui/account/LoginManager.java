/*
 * Manages the app's single login session: it holds the current Account, persists it through
 * AccountTable, and runs the ticket-based login flow. The constructor registers a local broadcast
 * receiver built around weiboCallback. When that receiver reports a cookie, onAccountChanged
 * switches the user database, and loginWithTicket checks the blog with OpenBlogCheckApi, fetches
 * user info, updates the account and reports to the LoginListener. logout stops uploads, clears
 * cookies, list marks and caches, then installs a fresh Account and posts a logout event. The
 * saved user name, password and UI flags live in the "account_info" PrefsStore.
 */
package com.sina.sinablog.ui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.crossplt.CpltUtil;
import com.sina.simasdk.SNLogManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.database.AccountTable;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.database.RecommendListDao;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.DataTicket;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OpenBlogCheckApi;
import com.sina.sinablog.network.TicketApi;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.weibo.WeiboAccountManager;
import com.sina.sinablog.ui.account.weibo.WeiboLoginReceiver;
import com.sina.sinablog.ui.article.service.ArticleUploadFailReceiver;
import com.sina.sinablog.ui.article.service.ArticleUploadService;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.PrefsStore;
import com.sina.sinablog.util.UserDataLoader;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class LoginManager {
    private static final String TAG = "b";
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock never sees a partly built instance.
     */
    private static volatile LoginManager manager;

    private LoginListener loginListener;
    /**
     * The application context is used, so receivers registered through LocalBroadcastManager are
     * not tied to any Activity's lifetime.
     */
    private Context context = BlogApplication.getInstance();
    private WeiboAccountManager weiboAccountManager;
    private UserInfoApi userInfoRequest;
    private TicketApi ticketRequest;
    /**
     * Null means "not loaded yet". getAccount fills it lazily from the database, or with a new
     * guest account, and onLogout in weiboCallback resets it to null.
     */
    private Account account;
    private PrefsStore prefs;
    private IWXAPI wxApi;
    private OpenBlogCheckApi openBlogCheckApi;
    private WeiboLoginReceiver weiboLoginReceiver;

    /**
     * Of the five callbacks, only onCookieObtained, onLogout and onLoginFailed act; onAuthorized
     * and onUserInfoLoaded do nothing.
     */
    private WeiboLoginReceiver.LoginCallback weiboCallback = new WeiboLoginReceiver.LoginCallback() {

        @Override
        public void onAuthorized() {
        }

        @Override
        public void onUserInfoLoaded() {
        }

        @SuppressWarnings("unused")
        @Override
        public void onCookieObtained() {
            // onAccountChanged runs first so guest drafts are saved and the user database is
            // switched before the login request starts; its getAccount call also ensures getUid
            // below reads a loaded account.
            onAccountChanged(true);
            loginWithTicket(getUid(), new ResultCallback() {
                @SuppressWarnings("all")
                @Override
                public void onResult(boolean success, String code, String msg, boolean needGuide) {
                    if (loginListener != null) {
                        loginListener.onLogin(success, code, msg, needGuide);
                    }
                }
            });
        }

        @Override
        public void onLogout() {
            if (loginListener != null) {
                loginListener.onLogout(true, "");
            }

            // Notifying the listener before clearing means it can still read the old account;
            // afterwards the next getAccount reloads the most recent row from the account table.
            account = null;
        }

        @Override
        public void onLoginFailed(int errCode, String errMsg) {
            if (loginListener != null) {
                // The integer error code becomes a string to fit LoginListener.onLogin, and
                // needGuide is always false for this path.
                loginListener.onLogin(false, String.valueOf(errCode), errMsg, false);
            }
        }
    };
    /**
     * Holds the ticket from the last successful requestTicket; it stays null until then and is not
     * cleared when a later request fails.
     */
    private String ticket;

    private LoginManager() {
        // The receiver is registered once, when the singleton is built, and the reference is kept
        // so destroy can unregister it; since the constructor never runs again, a destroyed
        // manager does not listen again.
        registerReceiver(weiboLoginReceiver = new WeiboLoginReceiver(weiboCallback));
        weiboAccountManager = WeiboAccountManager.getInstance();
        userInfoRequest = new UserInfoApi();
        openBlogCheckApi = new OpenBlogCheckApi();
        ticketRequest = new TicketApi();
        // Every preference key used by this class (flags, saved credentials, per-uid values) is
        // stored in this one "account_info" store.
        prefs = new PrefsStore(context, "account_info");
    }

    /**
     * Resets the recommend list's start and end marks together with the stored recommend list, so
     * none of them carries over to another account; logout and onAccountChanged both call this.
     */
    public static void clearConfigCaches() {
        DataConfig2.clearRecommendListMarkStart();
        DataConfig2.clearRecommendListMarkEnd();
        RecommendListDao.clearRecommendList();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check stops two threads that both saw null from each building one.
     */
    public static LoginManager getInstance() {
        if (manager == null) {
            synchronized (LoginManager.class) {
                if (manager == null) {
                    manager = new LoginManager();
                }
            }
        }
        return manager;
    }

    private static void log(String msg) {
        Logger.debug(TAG, msg);
    }

    public void onActivity(Activity activity) {
    }

    /**
     * 登录微信
     */
    public void loginWechat(Activity context) {
        // A new IWXAPI is created and the app id registered on every call before the auth request
        // is sent; this method does not wait for or handle the response.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 发送登录请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The WeChat SDK returns the state value unchanged in its auth response, so the response
        // can be matched to this request.
        req.state = "wechat_sdk_sinablog";
        wxApi.sendReq(req);
    }

    /**
     * Returns null when no network is available, so callers must check for null before using the
     * handler.
     */
    public SsoHandler getSsoHandler(Activity activity) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            return weiboAccountManager.loginWithSso(activity);
        }
        return null;
    }

    /**
     * With user false, pending uploads are also cancelled; with user true, the upload service is
     * only stopped. Stopping it first keeps uploads from running while the session state is being
     * cleared.
     */
    public void logout(boolean user) {
        ActivityNavigator.stopArticleUploadService(context);
        if (!user) {
            ArticleUploadService.cancelUploadsOnLogout();
        }
        ArticleUploadFailReceiver.clearFailed();

        DataConfig2.clearAllListMarks();
        weiboAccountManager.logout();
        SinaCookieManager.getInstance().clearAll();
        UserInfoSP.getInstance().clearPrefs();
        clearConfigCaches();

        // A new default Account is stored and made current through setAccount, and the user
        // database is reopened for it, so later reads no longer see the logged-out user.
        Account account = new Account();
        setAccount(account);
        BlogApplication.getInstance().initUserDb(account);

        if (loginListener != null) {
            loginListener.onLogout(true, "");
        }
        // The listener covers a single registered screen; the EventBus event lets any other
        // subscriber react to the logout.
        EventBus.getDefault().post(new BlogEvent(EventType.TYPE_LOGOUT, true));
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        // Only the app's LOGIN and LOGOUT actions are delivered, and only inside this process,
        // because LocalBroadcastManager is used.
        filter.addAction("com.sina.sinablog.intent.action.LOGIN");
        filter.addAction("com.sina.sinablog.intent.action.LOGOUT");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void destroy() {
        // Nulling the field makes a repeated destroy skip unregistering, while resetLoginFlag
        // still runs on each call.
        if (weiboLoginReceiver != null) {
            unregisterReceiver(weiboLoginReceiver);
            weiboLoginReceiver = null;
        }
        weiboAccountManager.resetLoginFlag();
    }

    public void requestTicket(final TicketCallback callback) {
        ticketRequest.loadTicket(new TicketApi.TicketRequest("getTicket_" + TAG, TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataTicket> request) {
                Logger.error(TAG, "requestUserTicket onRequestFail " + request.getTag());
                // A transport failure reports showTip false and retry true, unlike the server-side
                // failures below.
                if (callback != null) callback.onTicketFail(request.getCode(), false, true);
            }

            @Override
            public void onRequestSucc(Object data) {
                // A null or non-DataTicket response is ignored, so the callback is never invoked
                // in that case.
                if (data != null) {
                    if (data instanceof DataTicket) {
                        DataTicket dataTicket = (DataTicket) data;
                        if (dataTicket.isSucc()) {
                            // The field is set before the callback, so getTicket already returns
                            // the new ticket inside onTicketSuccess.
                            ticket = dataTicket.getTicket();
                            if (callback != null) callback.onTicketSuccess(ticket);
                        } else {
                            // Return codes 6101 and 6102 report showTip true and retry false, and
                            // any other failure reports both false; for example, retcode 6101
                            // gives onTicketFail(6101, true, false).
                            if (6101 == dataTicket.getRetcode() ||
                                    6102 == dataTicket.getRetcode()) {
                                if (callback != null)
                                    callback.onTicketFail(dataTicket.getRetcode(), true, false);

                            } else {
                                if (callback != null)
                                    callback.onTicketFail(dataTicket.getRetcode(), false, false);
                            }
                        }
                        // This checks the field, not this response, so after a failure it can
                        // still print true because of an earlier ticket.
                        log("requestUserTicket received: " + (ticket != null));
                    }
                }
            }
        });
    }

    public void clearGuideThemeFlag() {
        // Both flags read as true until cleared, because the getters default to true; storing
        // false turns the matching shouldShow method off for good.
        prefs.putBoolean("sp_key_show_guide_theme_layout", false);
    }

    public void clearPermissionFlag() {
        prefs.putBoolean("sp_key_show_permission_layout", false);
    }

    public void saveLoginPassword(String password) {
        // The password is stored only after passing through the CpltUtil crypt path; getPassword
        // reverses it with the matching decrypt path.
        prefs.putString("login_password", CpltUtil.invoke("/crypto/aes/crypt_base64",
                password));
    }

    public void saveUserName(String userName) {
        prefs.putString("login_user_name", CpltUtil.invoke("/crypto/aes/crypt_base64",
                userName));
    }

    /**
     * The account must not be null, since its uid is read right away; each call saves it to the
     * account table and sets the uid in SNLogManager.
     */
    public void setAccount(Account account) {
        this.account = account;
        Logger.debug(TAG, "setAccount mAccount id: " + account.uid + " isGuest ? " + this
                .account.isGuest());
        AccountTable.save(account);
        SNLogManager.setUid(this.account.uid);
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The value is keyed by the current uid, so each account keeps its own; it is a no-op while no
     * account is loaded, and getStoredCount reads it back with a default of 0.
     */
    public void saveUserValue(int value) {
        if (account != null) {
            prefs.putInt(account.uid, value);
        }
    }

    public void hideSubscribe() {
        // The flag is updated in the account table row matching the uid and in the cached object,
        // so both agree; this needs a loaded account.
        ContentValues cv = new ContentValues();
        cv.put("show_subscribe", 0);
        BlogApplication.getInstance().appDbHelper.getWritableDb().update("account", cv,
                "uid=?", new String[]{account.uid});
        account.show_subscribe = 0;
    }

    /**
     * A null or empty ticket does nothing, and the callback is never called. Otherwise the server
     * first checks for an open blog, then user info is fetched, and each outcome ends in exactly
     * one onResult.
     */
    public void loginWithTicket(final String ticket, final ResultCallback callback) {
        if (!TextUtils.isEmpty(ticket)) {
            openBlogCheckApi.checkOpenBlog(new OpenBlogCheckApi.OpenBlogCheckRequest(TAG) {
                @SuppressWarnings("all")
                @Override
                public void onRequestFail(ResponseResult<DataString> request) {
                    if (callback != null) {
                        callback.onResult(false, String.valueOf(request.getCode()), request.getTag(),
                                false);
                    }
                }

                @Override
                public void onRequestSucc(Object data) {
                    // A null or non-DataString response is dropped without a callback.
                    if (data != null && data instanceof DataString) {
                        DataString string = (DataString) data;
                        if (string.isSucc()) {
                            if (string.data != null) {
                                // A "true" answer starts loading user info and the class list
                                // through UserDataLoader, then requests user info here. Any other
                                // non-null answer reports failure with needGuide true, and return
                                // skips the generic failure below.
                                if (string.data.equals("true")) {
                                    UserDataLoader.loadUserInfo(ticket, TAG);
                                    UserDataLoader.loadClassList(ticket, TAG);
                                    userInfoRequest.getUserInfo(new UserInfoApi.GetUserInfoTask
                                            (TAG) {
                                        @Override
                                        public void onRequestSucc(Object data) {
                                            if (data != null && data instanceof DataUserInfo) {
                                                DataUserInfo userInfo = (DataUserInfo) data;
                                                if (userInfo.isSucc()) {
                                                    UserInfo user = userInfo.data.userinfo;
                                                    // getAccount loads the account first if needed, so
                                                    // the avatar and nickname are written onto the
                                                    // current account and saved again through
                                                    // setAccount.
                                                    Account account = getAccount();
                                                    account.avatarUrl = user.getUser_pic_big();
                                                    account.nickName = user.getUser_nick();
                                                    setAccount(account);
                                                    UserInfoSP.getInstance().saveUserInfo(user);
                                                    // Login time, type, picture and name are stored only
                                                    // while the application's pending login type is
                                                    // positive.
                                                    if (BlogApplication.getInstance().loginType > 0) {
                                                        DataConfig2.setLoginTime(System
                                                                .currentTimeMillis());
                                                        DataConfig2.setLoginType(BlogApplication
                                                                .getInstance().loginType);
                                                        DataConfig2.setLoginPic(user
                                                                .getUser_pic_big());
                                                        DataConfig2.setLoginName(
                                                                user.getUser_nick());
                                                    }
                                                    if (callback != null) {
                                                        callback.onResult(true, null, null, false);
                                                    }
                                                } else {
                                                    if (callback != null) {
                                                        callback.onResult(false,
                                                                userInfo.getCode(), userInfo
                                                                        .getMsg(), false);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onRequestFail(
                                                ResponseResult<DataUserInfo> request) {
                                            if (callback != null) {
                                                callback.onResult(false, String.valueOf(request
                                                                .getCode()),
                                                        request.getTag(), false);
                                            }
                                        }
                                    }, ticket, ticket);
                                } else {
                                    callback.onResult(false, null, null, true);
                                }
                                return;
                            }
                        }
                        // Reached when the response is not a success or carries null data, so the
                        // server's own code and message are reported with needGuide false.
                        callback.onResult(false, string.getCode(), string.getMsg(), false);
                    }
                }
            }, ticket);
        }

    }

    public void clearPassword() {
        prefs.remove("login_password");
    }

    public void clearUserName() {
        prefs.remove("login_user_name");
    }

    /**
     * Never returns null: it tries the most recently logged-in row first, and otherwise creates
     * and stores a guest account with an empty uid.
     */
    public Account getAccount() {
        if (account == null) {
            account = loadLatestAccount();
            if (account == null) {
                account = new Account();
                account.uid = "";
                Logger.error(TAG, "new Guest Account ");
                setAccount(account);
            } else {

                try {
                    // These try blocks only guard debug logging, so a failure while building the
                    // message cannot affect the returned account.
                    Logger.debug(TAG, "getLatestLoggedUserInfo isGuest " + (
                            account == null ? "null " : account
                            .isGuest()));
                } catch (Exception e) {
                }
            }
        } else {
            try {
                Logger.debug(TAG, "mAccount is not null And isGuest " +
                        (account == null ? "null " : account.isGuest()));
            } catch (Exception e) {
            }
        }

        return account;
    }

    public int getStoredCount() {
        // Reads the cached field without calling getAccount, so it returns 0 until an account has
        // been loaded.
        return account != null ? prefs.getIntOrDefault(account.uid, 0) : 0;
    }

    public Account loadLatestAccount() {
        Account latest = null;
        try {
            // Sorting by login_time DESC makes the first row the most recent login. Any exception
            // is printed and swallowed, so the method then returns null and getAccount falls back
            // to a guest.
            Cursor cursor = BlogApplication.getInstance().appDbHelper.getWritableDb().query("account",
                    null, null, null, null, null,
                    "login_time DESC");
            if (cursor.moveToFirst()) {
                latest = AccountTable.fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latest;
    }

    public String getPassword() {
        String password = prefs.getString("login_password");
        // A missing or empty stored value returns "" without calling the decrypt path.
        if (!TextUtils.isEmpty(password)) {
            return CpltUtil.invoke("/crypto/aes/decrypt_base64", password);
        } else {
            return "";
        }
    }

    public String getUserName() {
        String username = prefs.getString("login_user_name");
        if (!TextUtils.isEmpty(username)) {
            return CpltUtil.invoke("/crypto/aes/decrypt_base64", username);
        } else {
            return "";
        }
    }

    public String getTicket() {
        return ticket;
    }

    public String getUid() {
        // This goes through getAccount, so reading the uid also loads or creates the account when
        // none is cached.
        account = getAccount();
        return account != null ? account.uid : "";
    }

    public void onAccountChanged(boolean isLogin) {
        // Guest drafts are saved before initUserDb switches databases and restored after it, so
        // they move into the logged-in user's store. On logout only the switch and the cleanup
        // below run.
        if (isLogin) {
            // 缓存草稿到本地
            ArticleTable.saveGuestArticles();
            DataConfig2.clearAllListMarks();
            clearConfigCaches();
        }
        BlogApplication.getInstance().initUserDb(getAccount());
        if (isLogin) {
            // 恢复当前用户的草稿
            ArticleTable.restoreGuestArticles();
        }
        // This runs for both login and logout; the event then asks article screens to refresh
        // their local lists.
        ArticleTable.markExpiredUploadsFailed();
        EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_LOCAL_DEL, null));
    }

    public boolean isGuest() {
        Account current = getAccount();
        // getAccount never returns null, so the null check only guards the contract; the answer
        // comes from the account's own isGuest.
        return current == null || current.isGuest();
    }

    public boolean shouldShowGuideTheme() {
        return prefs.getBooleanOrDefault("sp_key_show_guide_theme_layout", true);
    }

    public boolean shouldShowPermission() {
        return prefs.getBooleanOrDefault("sp_key_show_permission_layout", true);
    }

    public boolean shouldShowSubscribe() {
        // Unlike isGuest, this does not load the account, so it is false until some call has
        // loaded one.
        return account != null && account.isShowSubscribe();
    }

    /**
     * showTip and retry follow requestTicket: a transport failure sends retry true, and return
     * codes 6101 and 6102 send showTip true.
     */
    public interface TicketCallback {
        void onTicketFail(int code, boolean showTip, boolean retry);

        void onTicketSuccess(String ticket);
    }

    /**
     * Set through setLoginListener. Only one listener is held at a time, and a new one replaces
     * the last.
     */
    public interface LoginListener {
        void onLogout(boolean success, String errMsg);

        void onLogin(boolean success, String errCode, String errMsg,
                     boolean needGuide);
    }

    /**
     * Receives the single outcome of loginWithTicket; needGuide is true only when the open-blog
     * check answers something other than "true".
     */
    public interface ResultCallback {
        @SuppressWarnings("unused")
        void onResult(boolean success, String errCode, String errMsg, boolean needGuide);
    }

}
