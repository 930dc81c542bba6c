// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the share
// board's platform order and listener; with no share board here, neither is used.
package com.umeng.socialize.controller.impl;

import android.content.Context;

import com.umeng.socialize.controller.listener.SocializeListeners;

final class SocializeHelper {
    private SocializeHelper() {
    }

    static void setPlatformOrder(Context context, int... platformIndexs) {
    }

    static void registerPlatformListener(Context context, SocializeListeners.PlatformListener listener) {
    }
}
