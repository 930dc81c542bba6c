/*
 * Builds and sends link shares to WeChat chat, WeChat timeline and QQ, and turns their outcomes
 * into toasts or a share event. A caller first runs prepareForPlatform (or initWeixin or
 * initTencent) so the platform client exists, then shareLink or shareLinkWithArticle, which cleans
 * the title and summary and routes by SHARE_MEDIA. WeChat sends go through shareWebpageToWeixin,
 * which may fetch a thumbnail on a worker thread first. QQ results come back through
 * onActivityResult into QQShareListener, after which the QQ instance is dropped and must be
 * created again before the next QQ share.
 */
package com.sina.sinablog.ui.reader.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.util.BitmapLoader;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ShareManager {

    /**
     * qq分享API
     */
    private Tencent mTencent;
    /**
     * Also cast to Activity for QQ sharing, so the constructor must receive an Activity wherever
     * QQ is offered.
     */
    private Context context;
    /**
     * Overwritten by each shareLinkWithArticle call; an empty value, as shareLink passes,
     * suppresses the share event in snsListener.
     */
    private String articleId;
    /**
     * Null until initWeixin runs; both WeChat send paths call it without a check.
     */
    private IWXAPI wxApi;
    UMSocialService socialService;
    private static final String TAG = "f";
    private QQShareListener qqListener;
    /**
     * Maps a result code to feedback: 200 on a platform other than SINA logs BS_ARTICLE_SHARE with
     * the platform label, uid and article id; 40000 is passed over silently; any other code shows
     * a failure toast with the code appended.
     */
    SocializeListeners.SnsPostListener snsListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            if (eCode == 200) {
                // Ordinal comparison works as an enum identity check, so SINA results are never
                // logged here.
                if (SHARE_MEDIA.SINA.ordinal() != platform.ordinal()) {
                    // Platforms other than the two WeChat scenes are logged with an empty "to"
                    // value.
                    String sharePlatForm = "";
                    switch (platform) {
                        case WEIXIN:
                            sharePlatForm = "wechat";
                            break;
                        case WEIXIN_CIRCLE:
                            sharePlatForm = "friends";
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(articleId)) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_ARTICLE_SHARE", new String[][]{
                                {"to", sharePlatForm},
                                {"uid", BlogApplication.getInstance().getLoginUid()},
                                {"articleid", articleId}
                        });
                    }

                }
            } else if (eCode != 40000) {
                ToastUtils.makeShortToast(context, context.getString(R.string.weibosdk_toast_share_failed) + ": error code : " + eCode);
            }
        }

        @Override
        public void onStart() {
            Logger.debug(TAG, "UMENG SNSShare onStart ");
        }
    };

    public ShareManager(Context context) {
        this.context = context;
        // Only the UMeng service is created here; the WeChat and QQ clients wait for
        // prepareForPlatform.
        socialService = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService(context.getPackageName());
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Encodes to PNG and, when clear is true, recycles the bitmap after encoding, so the caller
     * must not draw or reuse it afterwards. A close failure is only printed, since the bytes are
     * already copied out by then.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean clear) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (clear)
            bitmap.recycle();

        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current time in milliseconds to type, so "webpage" yields "webpage" followed by
     * the digits; a null type gives the digits alone.
     */
    private String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * 初始化QQ分享,使用到此分享的页面会调用此方法
     *
     * @param activity 使用分享的Activity
     */
    public void initTencent(Activity activity) {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        qqListener = new QQShareListener();
    }

    public void initWeixin() {
        // Creates and registers a new client on every call, replacing any earlier one.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
    }

    /**
     * 按照分享渠道初始化相应的分享服务
     *
     * @param activity 使用分享的Activity
     * @param item     渠道选项
     */
    public void prepareForPlatform(Activity activity, SharePlatformAdapter.ShareItem item) {
        // A null item or media, such as the lone "more" entry from
        // SharePlatformAdapter.setMoreOnly, needs no client.
        if (item == null || item.media == null)
            return;
        // Only the WeChat and QQ/QZONE cases create a client; SINA and other media fall through
        // with no action.
        switch (item.media) {
            case WEIXIN_CIRCLE:
            case WEIXIN:
                initWeixin();
                break;
            case QQ:
            case QZONE:
                initTencent(activity);
                break;
        }
    }

    public UMSocialService getSocialService() {
        return socialService;
    }

    /**
     * 把QQ分享返回的结果交给监听器处理，之后释放QQ分享实例
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks cover a result that arrives when initTencent has not run.
        if (mTencent != null && qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            // For this request and result code pair the data also goes through handleResultData so
            // the listener receives the outcome.
            if (requestCode == 10100
                    && resultCode == 10103)
                Tencent.handleResultData(data, qqListener);
        }
        // Cleared in every case, even when no QQ result arrived, so each QQ share needs a fresh
        // initTencent.
        mTencent = null;
    }

    /**
     * 分享链接，不关联文章
     */
    public void shareLink(Context context, SHARE_MEDIA platform, String title, String content, String imgUrl, final String url, boolean needToSendImage) {
        // The empty article id makes snsListener skip event logging for this share.
        shareLinkWithArticle(context, platform, title, content, imgUrl, url, needToSendImage, "");
    }

    public void shareLinkWithArticle(Context context, SHARE_MEDIA platform, String title, String content, String imgUrl, final String url, boolean needToSendImage, String articleId) {
        // An empty title becomes a single space; otherwise its HTML is reduced to plain text.
        String realTitle = (TextUtils.isEmpty(title)) ? " " : Html
                .fromHtml(title).toString();
        this.articleId = articleId;
        // Stays a single space when content is empty or cleans down to nothing.
        String realContent = " ";
        if (!TextUtils.isEmpty(content)) {
            String origin = Html.fromHtml(content).toString();
            origin = origin.replace("\n", "");
            // Truncation to 80 characters happens before image placeholders are removed, so the
            // summary can end up shorter than 80.
            int length = Math.min(origin.length(), 80);
            String substring = origin.substring(0, length);
            StringBuilder builder = new StringBuilder();
            // 去掉图片占位字符
            Spanned imgSpan = Html.fromHtml("<img/>");
            // Asks Html for the character it emits for an img tag so that same character can be
            // filtered out. Example: "<b>Hi</b><img src='a'/>you" becomes "Hi", the placeholder,
            // "you", and then "Hiyou".
            char charAt = imgSpan.toString().charAt(0);
            for (int i = 0; i < substring.length(); i++) {
                char aChar = substring.substring(i, i + 1).charAt(0);
                if (aChar != charAt)
                    builder.append(substring.substring(i, i + 1));
            }

            if (!TextUtils.isEmpty(builder.toString()))
                realContent = builder.toString();
        }

        // Clears listeners left on the UMeng config by earlier shares before routing this one.
        socialService.getConfig().cleanListeners();

        // SINA and unlisted platforms send nothing from this method.
        switch (platform) {
            case SINA:
                break;
            case WEIXIN:
                shareWebpageToWeixin(url, realTitle, realContent, imgUrl, SendMessageToWX.Req.WXSceneSession);
                break;
            case WEIXIN_CIRCLE:
                shareWebpageToWeixin(url, realTitle, realContent, imgUrl, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case QQ:
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", realTitle);
                params.putString("summary", realContent);
                params.putString("targetUrl", url);
                params.putString("imageUrl", imgUrl);
                // Requires mTencent from initTencent and an Activity context; the outcome arrives
                // later through onActivityResult.
                mTencent.shareToQQ((Activity) this.context, params, qqListener);
                break;

            default:
                break;
        }
    }

    /**
     * Turns each QQ share outcome into a toast, appending the SDK error code on failure.
     */
    class QQShareListener implements IUiListener {

        @Override
        public void onCancel() {
            ToastUtils.makeShortToast(context, context.getString(R.string.share_cancel_share_msg));
        }

        @Override
        public void onComplete(Object response) {
            ToastUtils.makeShortToast(context, context.getString(R.string.weibosdk_toast_share_success));
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.makeShortToast(context, context.getString(R.string.weibosdk_toast_share_failed) + ": error code : " + e.errorCode);
        }

    }

    /**
     * Wraps url in a web page message; without imgUrl it sends at once on the calling thread,
     * using the bundled square icon as thumbnail.
     */
    public void shareWebpageToWeixin(final String url, final String title, final String content, final String imgUrl, final int scene) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        final WXMediaMessage message = new WXMediaMessage(webPage);
        message.title = title;
        message.description = content;
        // A single-element array lets the worker Runnable replace the bitmap while the variable
        // stays final.
        final Bitmap[] thumb = {BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_share_square)};
        if (TextUtils.isEmpty(imgUrl)) {
            message.thumbData = bitmapToPngBytes(thumb[0], true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId("webpage");
            req.message = message;
            req.scene = scene;
            wxApi.sendReq(req);
        } else {

            // Fetching imgUrl can block, so it runs on a new thread and the request is sent from
            // that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = BitmapLoader.openImageStream(imgUrl);
                        Bitmap ori = BitmapFactory.decodeStream(in);
                        // Scales to 100x100 before encoding; bitmapToPngBytes recycles the scaled
                        // copy.
                        thumb[0] = Bitmap.createScaledBitmap(ori, 100, 100, true);
                        message.thumbData = bitmapToPngBytes(thumb[0], true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = createTransactionId("webpage");
                    req.message = message;
                    req.scene = scene;
                    wxApi.sendReq(req);
                }
            }).start();
        }

    }
}
