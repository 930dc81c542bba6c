// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): a platform's
// single sign-on handler; SocializeConfig holds none here, since the app adds none.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.listener.SocializeListeners;

public abstract class UMSsoHandler {
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);

    public abstract void requestUserInfo(SocializeListeners.UMDataListener listener);
}
