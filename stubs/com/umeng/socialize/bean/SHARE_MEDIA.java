// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the share
// and sign-in platforms, named in lower case (e.g. "weixin_circle").
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    GENERIC, SINA, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, FACEBOOK, SMS, EMAIL;

    private static final int FIRST_REQUEST_CODE = 5650;

    /** The platform whose name is the given keyword, or null. */
    public static SHARE_MEDIA convertToEmun(String keyword) {
        for (SHARE_MEDIA media : values()) {
            if (media.toString().equals(keyword)) {
                return media;
            }
        }
        return null;
    }

    /** The request code of this platform's sign-in activity. */
    public int getReqCode() {
        return FIRST_REQUEST_CODE + ordinal();
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
