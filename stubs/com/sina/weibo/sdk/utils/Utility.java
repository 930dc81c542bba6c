// Stand-in for the microblog SDK (com.sina.weibo.sdk; the maker's own, not fetched), written from its callers:
// the SDK's device id (aid), which its server hands out; none has been handed out here, so it is empty.
package com.sina.weibo.sdk.utils;

import android.content.Context;

public final class Utility {
    private Utility() {
    }

    public static String getAid(Context context, String appKey) {
        return "";
    }
}
