// Stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry). It answers as when QQ
// can't be reached: sign-in and share report an error to the listener; no activity result is QQ's.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    static final int ERROR_UNAVAILABLE = -6;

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

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ is not available", null));
        return ERROR_UNAVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ is not available", null));
    }
}
