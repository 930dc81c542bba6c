// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): one platform
// on the share board. No platform can share here, so a click reports failure to the listener.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class SnsPlatform {
    public String mKeyword;
    public String mShowWord;
    public int mIcon = -1;
    public SHARE_MEDIA mPlatform;

    public void performClick(Context context, SocializeEntity entity, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onComplete(mPlatform, MultiStatus.UNAVAILABLE, entity);
        }
    }
}
