// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): sign-in through
// a platform. No platform's sign-in is available here, so the listener gets an error.
package com.umeng.socialize.controller.impl;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

final class AuthActions {
    private AuthActions() {
    }

    static void oauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        if (listener != null) {
            listener.onError(new SocializeException(platform + " sign-in is not available"), platform);
        }
    }
}
