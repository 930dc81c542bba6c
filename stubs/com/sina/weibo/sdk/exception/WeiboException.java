// Stand-in for the microblog SDK (com.sina.weibo.sdk; the maker's own, not fetched), written from its callers:
// an SDK failure.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
