/*
 * Handles the result WeChat sends back to the app after a login or share request. onCreate builds
 * and registers the WeChat API object and passes the launching intent to it, and the SDK then
 * calls onReq or onResp. A successful login response carries an auth code, which is exchanged for
 * an openid and access token; these are then sent to an OAuth login call. That call either posts a
 * Cookies2LoginEvent, opens WeiboVerifyActivity with a URL, or reports the failure. The authCode
 * field is shared by the token exchange and the login call, so onResp must set it before
 * fetchAccessToken runs.
 */
package com.sina.sinablog.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.event.Cookies2LoginEvent;
import com.sina.sinablog.models.event.HideLoadingEvent;
import com.sina.sinablog.models.jsondata.DataOauthLogin;
import com.sina.sinablog.models.jsondata.DataWxAccessToken;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OauthLoginApi;
import com.sina.sinablog.network.WxAccessTokenRequest;
import com.sina.sinablog.ui.login.WeiboVerifyActivity;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import app.ui.base.wechat.entry.BaseEntryActivity;

/**
 * 微信登录回调
 */
public class WXEntryActivity extends BaseEntryActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();
    private static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Weibo app key sent with the OAuth login, and also used to derive the aid value passed to the
     * same call.
     */
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private IWXAPI api;
    /**
     * Set from the successful SendAuth response in onResp and read later by both the token request
     * and the login request.
     */
    private String authCode;

    /**
     * Starts true and is cleared by the first onResp, so each activity instance handles only one
     * response; any later callback returns at once.
     */
    private boolean handling = true;
    /**
     * Compared with baseResp.getType() to tell a login response (1) from a share response (2).
     */
    private static final int TYPE_AUTH = 1;
    private static final int TYPE_SHARE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
        api.registerApp(WEIXIN_APP_ID);

        try {
            // handleIntent returns false when the intent is not one the SDK accepts; the activity
            // then closes without any callback.
            if (!api.handleIntent(getIntent(), this)) {
                Logger.debug(TAG, "参数不合法，未被SDK处理，退出");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are only logged; nothing else handles them.
        Logger.debug(TAG, "baseReq:" + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (!handling) {
            return;
        }
        handling = false;
        int type = baseResp.getType();
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response that really is a SendAuth.Resp carries a code. A
                // successful share, or any other type, just closes the activity and posts no
                // loading event.
                if (type == TYPE_AUTH && baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    authCode = authResp.code;
                    fetchAccessToken();
                    return;
                }
                finish();
                return;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // Denied login: tell the user, clear the waiting screen's loading state and close.
                ToastUtils.makeShortToast(this, "拒绝授权微信登录");
                EventBus.getDefault().post(new HideLoadingEvent());
                finish();
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                String text = "";
                // Only a cancelled login clears the loading state; a cancelled share shows its
                // toast only. For any other type the text stays empty.
                if (type == TYPE_AUTH) {
                    EventBus.getDefault().post(new HideLoadingEvent());
                    text = "取消了微信登录";
                } else if (type == TYPE_SHARE) {
                    text = "取消了微信分享";
                }
                ToastUtils.makeShortToast(this, text);
                finish();
                return;
            default:
                // Any other error code ends the flow, only clearing the loading state.
                EventBus.getDefault().post(new HideLoadingEvent());
                finish();
                return;
        }
    }

    private void fetchAccessToken() {
        // Exchanges authCode for a WeChat openid and access token. On success both go on to
        // loginWithWechat; on failure the loading state is cleared and the activity closes.
        new WxAccessTokenRequest().requestWxAccessToken(new WxAccessTokenRequest.WxAccessTokenCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataWxAccessToken> response) {
                EventBus.getDefault().post(new HideLoadingEvent());
                finish();
            }

            @Override
            public void onRequestSucc(Object data) {
                // A success payload of any other type is ignored, so nothing further happens and
                // the activity stays open.
                if (data instanceof DataWxAccessToken) {
                    DataWxAccessToken dataToken = (DataWxAccessToken) data;
                    loginWithWechat(dataToken.openid, dataToken.access_token);
                }
            }
        }, authCode);
    }

    private void loginWithWechat(String openId, String token) {
        // Sends openid, token and the original authCode, with the Weibo app key and its derived
        // aid, to the OAuth login request. The result is routed three ways: success posts the
        // login data, the one code checked below opens WeiboVerifyActivity, and anything else may
        // open a verification page or is reported.
        new OauthLoginApi().oauthLogin(new OauthLoginApi.OauthLoginTask(TAG) {
            @Override
            public void onRequestSucc(Object response) {
                // A response of another type is dropped without closing the activity.
                if (!(response instanceof DataOauthLogin)) {
                    return;
                }
                DataOauthLogin oauthLogin = (DataOauthLogin) response;
                Logger.debug(TAG, "wechat login code:" + oauthLogin.getCode());
                if (oauthLogin.isSucc()) {
                    DataOauthLogin.OauthLogin loginData = oauthLogin.data;
                    EventBus.getDefault().post(new Cookies2LoginEvent(loginData));
                    finish();
                } else if ("50112071".equals(oauthLogin.getCode())) {
                    //微博验证
                    String url = oauthLogin.data.url;
                    Logger.debug(TAG, "wechat login url:" + url);
                    // The activity closes whether or not a URL came back. Only a non-empty URL
                    // starts the verification screen, where it is passed as the BUNDLE_URL extra.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(WXEntryActivity.this, WeiboVerifyActivity.class);
                        intent.putExtra("BUNDLE_URL", url);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    // Only isjump == 1 with a non-empty url opens the verification page. Any other
                    // failure is reported, loading is hidden and the activity closes.
                    if (oauthLogin.data != null && oauthLogin.data.isjump == 1) {
                        String errorMsgURL = oauthLogin.data.url;
                        if (!TextUtils.isEmpty(errorMsgURL)) {
                            Logger.debug(TAG, "wechat login url:" + errorMsgURL);
                            Intent intent = new Intent(WXEntryActivity.this, WeiboVerifyActivity.class);
                            intent.putExtra("BUNDLE_URL", errorMsgURL);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                    // Failure is reported as a DlsbS login event carrying the server's code and
                    // type 5.
                    BlogApplication.sinaLogger.reportEvent("login", "", "DlsbS",
                            new String[][]{{"code", oauthLogin.getCode()}, {"type", "5"}});
                    EventBus.getDefault().post(new HideLoadingEvent());
                    finish();
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataOauthLogin> response) {
                // Here the code comes from the failed response itself and is turned into a string
                // by joining it to an empty string.
                BlogApplication.sinaLogger.reportEvent("login", "", "DlsbS",
                        new String[][]{{"code", "" + response.getCode()}, {"type", "5"}});
                EventBus.getDefault().post(new HideLoadingEvent());
                finish();
            }
        }, openId, "", WEIBO_APP_KEY, token, authCode,
                Utility.getAid(this, WEIBO_APP_KEY), "2");
    }
}
