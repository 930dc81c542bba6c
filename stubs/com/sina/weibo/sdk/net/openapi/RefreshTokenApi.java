// Stand-in for the microblog SDK (com.sina.weibo.sdk; the maker's own, not fetched), written from its callers:
// the token refresh of the microblog open API. That server can't be reached from here, so the
// listener gets an error.
package com.sina.weibo.sdk.net.openapi;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class RefreshTokenApi {
    private RefreshTokenApi() {
    }

    public static RefreshTokenApi create(Context context) {
        return new RefreshTokenApi();
    }

    public void refreshToken(String appKey, String refreshToken, RequestListener listener) {
        listener.onWeiboException(new WeiboException("microblog open API is not available"));
    }
}
