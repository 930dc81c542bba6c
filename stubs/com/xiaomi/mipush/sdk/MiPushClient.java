// Stand-in for the Xiaomi MiPush client (com.xiaomi.mipush.sdk, not served by any registry). It answers
// as on a phone without MIUI push.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return false;
    }
}
