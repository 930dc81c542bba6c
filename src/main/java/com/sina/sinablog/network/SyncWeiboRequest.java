/*
 * Passes the nick, background picture and push-to-weibo flag unchanged to
 * UserInfoApi.editUserInfo; the callback is an EditUserInfoTask built from a tag alone.
 */
package com.sina.sinablog.network;

/**
 * 博文是否同步到微博, 经 UserInfoApi 的资料修改提交
 */
public class SyncWeiboRequest extends UserInfoApi {

    public void request(SyncWeiboCallback callback, String userNick, String userBgpic, String pushToWeibo) {
        editUserInfo(callback, userNick, userBgpic, pushToWeibo);
    }

    public static abstract class SyncWeiboCallback extends EditUserInfoTask {
        public SyncWeiboCallback(Object tag) {
            super(tag);
        }
    }
}
