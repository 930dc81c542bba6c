// Stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry). It answers as when QQ
// can't be reached: sign-in and share report an error to the listener; no activity result is QQ's.
// Where the run names the account that QQ holds (the blog.qq property), sign-in completes with it: its
// openid, and a token that names it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    static final int ERROR_UNAVAILABLE = -6;
    /** A token's lifetime in seconds: 90 days. */
    private static final String LIFETIME = "7776000";

    private String openId;
    private String accessToken;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * The lifetime is ignored in this stub, unlike the QQ SDK, which keeps it with the token to
     * tell when the session runs out.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String account = System.getProperty("blog.qq");
        if (account != null) {
            try {
                listener.onComplete(new JSONObject().put("openid", account)
                        .put("access_token", account).put("expires_in", LIFETIME));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return 0;
        }
        listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ is not available", null));
        return ERROR_UNAVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ is not available", null));
    }
}
