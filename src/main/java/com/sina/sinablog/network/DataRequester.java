/*
 * Forwards the two calls of the privacy settings screen to one GetUserPrivateRequest and one
 * UserInfoApi. Both are created with the object and reused for every call, and the arguments pass
 * through unchanged.
 */
package com.sina.sinablog.network;

/**
 * 权限设置页用到的两个请求: 读私密设置, 改同步到微博
 */
public class DataRequester {

    private final GetUserPrivateRequest userPrivateRequest = new GetUserPrivateRequest();
    private final UserInfoApi userInfoApi = new UserInfoApi();

    public void requestUserInfo(GetUserPrivateRequest.UserPrivateCallback callback, String loginUid, String blogUid) {
        userPrivateRequest.getUserPrivate(callback, loginUid, blogUid);
    }

    public void requestUpdateWeiboSync(UserInfoApi.EditUserInfoTask callback, String userNick, String userBgpic, String pushToWeibo) {
        userInfoApi.editUserInfo(callback, userNick, userBgpic, pushToWeibo);
    }
}
