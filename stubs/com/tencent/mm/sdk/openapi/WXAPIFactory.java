// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry). It answers as the
// SDK does when WeChat is not installed: nothing registers, no request is sent, no intent is a callback.
// Where the run names the account that WeChat holds (the blog.wechat property), WeChat is there for
// sign-in: a sign-in request starts the app's wxapi.WXEntryActivity, as WeChat does, with an answer
// whose code names the account, and handleIntent hands that answer to the handler as a SendAuth.Resp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String AUTH_CODE = "wechat_auth_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return System.getProperty("blog.wechat") != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String account = System.getProperty("blog.wechat");
                if (account == null || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtra(AUTH_CODE, account));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(AUTH_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = intent.getStringExtra(AUTH_CODE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
