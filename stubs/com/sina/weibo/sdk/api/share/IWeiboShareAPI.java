// Stand-in for the microblog SDK (com.sina.weibo.sdk; the maker's own, not fetched), written from its callers:
// the client share API; the app only declares a field of this type.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
}
