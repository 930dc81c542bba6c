/*
 * Registers the current account with the video upload service. The account's uid and nick name
 * plus a fixed app id are posted as an unsigned form to a fixed URL, and the reply is parsed as
 * DataMiaoPaiToken. The account is read from LoginManager at call time. The class does not extend
 * ApiService, so no common parameters are sent.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataMiaoPaiToken;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.util.Logger;

import java.io.IOException;
import java.util.HashMap;

/**
 * 向视频上传服务注册当前用户, 取回上传用的 token (MiaoPaiTokenData)
 */
public class MiaoPaiRegisterRequest {

    private static final String URL = "https://api.upload.example/m/register.json";
    private static final String CONSUMER_KEY = "1005";

    /**
     * @param needCheckLogin 为 true 时, 没有登录的账号就不注册
     */
    public void register(MiaoPaiRegisterCallback callback, boolean needCheckLogin) {
        Account account = LoginManager.getInstance().getAccount();
        // With the check on, a missing or guest account returns without calling the callback. With
        // it off, a guest is registered and a missing account sends an empty uid and nick name.
        if (needCheckLogin && (account == null || account.isGuest())) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", account != null ? account.uid : "");
        params.put("nickName", account != null ? account.nickName : "");
        params.put("appID", CONSUMER_KEY);
        callback.setUrl(URL);
        // The map is stored as built, with no sign key added.
        callback.setParamsNoSign(params);
        callback.setRequestTime(System.currentTimeMillis());
        try {
            OkHttpUtils.postForm(URL, params, callback);
        } catch (IOException e) {
            Logger.error("MiaoPaiRegisterRequest", "register: " + e.getMessage());
        }
    }

    public static abstract class MiaoPaiRegisterCallback extends RequestCallback<DataMiaoPaiToken> {
        public MiaoPaiRegisterCallback(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataMiaoPaiToken> getClassForJsonData() {
            return DataMiaoPaiToken.class;
        }
    }
}
