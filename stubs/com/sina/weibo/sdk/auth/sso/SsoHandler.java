// Stand-in for the microblog SDK (com.sina.weibo.sdk; the maker's own, not fetched), written from its callers:
// single sign-on through the microblog client. Unless the run names the account that client holds (the
// blog.weibo property), that client is not on this device, so authorize reports an error to the listener.
// With an account, authorize completes with its uid and a token that names it, by which the stand-in
// server knows it. No activity result belongs to it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    /** A token's lifetime in seconds: a day. */
    private static final String LIFETIME = "86400";

    /**
     * The activity and sign-in settings are ignored in this stub, unlike the microblog SDK, whose
     * handler keeps them to start its client for the sign-in.
     */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        String account = System.getProperty("blog.weibo");
        if (account == null) {
            listener.onWeiboException(new WeiboException("microblog sign-in is not available"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("uid", account);
        values.putString("access_token", account);
        values.putString("expires_in", LIFETIME);
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
