/*
 * Posts a Weibo status through WeiboShareRequest, using the token stored by setAccessToken;
 * without that call the request receives null. Text goes alone or together with an image path.
 */
package com.sina.sinablog.ui.reader.share;

import android.app.Activity;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboShareHelper {


    /**
     * 微博分享 SsoHandler
     */
    private SsoHandler ssoHandler;
    /**
     * 微博分享API
     */
    private IWeiboShareAPI shareApi = null;
    /**
     * 微博分享使用的 AccessToken
     */
    private Oauth2AccessToken accessToken;

    public void setAccessToken(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 微博分享 图片，文字
     *
     * @param content      分享的文字
     * @param shareImgPath 分享的图片，为空时只分享文字
     * @param listener     请求回调
     */
    public void shareToWeibo(Activity activity, String content, String shareImgPath, String linkUrl, RequestListener
            listener) {
        // Builds a new request per call; an empty or null shareImgPath posts text only, otherwise
        // postTextWithImage gets the path, and listener receives the result either way.
        WeiboShareRequest request = new WeiboShareRequest(activity, "YOUR_WEIBO_APP_KEY", accessToken);
        if (TextUtils.isEmpty(shareImgPath)) {
            request.postText(content, null, null, listener);
        } else {
            request.postTextWithImage(content, shareImgPath, null, null, null, listener);
        }
    }
}
