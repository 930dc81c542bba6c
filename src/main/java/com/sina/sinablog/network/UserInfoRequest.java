/*
 * Forwards the login and blog uids unchanged to GetUserPrivateRequest.getUserPrivate; the callback
 * type adds nothing to UserPrivateCallback beyond its tag constructor.
 */
package com.sina.sinablog.network;

/**
 * 用户的私密设置, 同 GetUserPrivateRequest
 */
public class UserInfoRequest extends GetUserPrivateRequest {

    public void request(UserInfoCallback callback, String loginUid, String blogUid) {
        getUserPrivate(callback, loginUid, blogUid);
    }

    public static abstract class UserInfoCallback extends UserPrivateCallback {
        public UserInfoCallback(Object tag) {
            super(tag);
        }
    }
}
