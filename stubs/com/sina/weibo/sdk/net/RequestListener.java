// Stand-in for the microblog SDK (com.sina.weibo.sdk; the maker's own, not fetched), written from its callers:
// the outcome of an open-API request.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
