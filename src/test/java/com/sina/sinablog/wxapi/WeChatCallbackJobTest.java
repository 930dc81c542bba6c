/*
 * Starts the WeChat callback activity with a plain intent and checks that it finishes during
 * setup. It then hands onResp a cancelled sign-in twice, under two error codes, and expects the
 * cancel text as the latest toast and one toast in all.
 */
package com.sina.sinablog.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The WeChat callback screen. WeChat is not installed here (the SDK stand-in takes no intent as its
 * callback), so the screen closes at once; an answer the SDK hands on is still acted on once.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackJobTest {

    @Test
    public void theCallbackScreenClosesAndACancelledSignInIsToldOnce() {
        Intent callback = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // setup() runs create, start and resume, so isFinishing already shows what the activity
        // decided while it was created.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        assertTrue(entry.isFinishing());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        assertEquals("取消了微信登录", ShadowToast.getTextOfLatestToast());
        // The same Resp object is reused with another error code, and the count of 1 below means
        // this second answer must show no new toast.
        cancelled.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(cancelled);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
