/*
 * Serializable user account record in which loginType marks a guest (0, the default) or one of
 * four login routes; subscribe display needs a non-guest with show_subscribe equal to 1.
 */
package com.sina.sinablog.ui.account;

import java.io.Serializable;

public class Account implements Serializable {

    /**
     * The fixed serialVersionUID keeps previously serialized accounts readable as long as field
     * changes stay serialization-compatible.
     */
    private static final long serialVersionUID = 2639043539292535053L;

    public static final int LOGIN_TYPE_BY_GUEST = 0;
    public static final int LOGIN_TYPE_BY_SELF = 1;
    public static final int LOGIN_TYPE_BY_WEIBO = 2;
    public static final int LOGIN_TYPE_BY_WECHAT = 3;
    public static final int LOGIN_TYPE_BY_QQ = 4;

    public String nickName;
    public String userName;
    public String password;
    /**
     * -1 means unset; only the value 1 turns on isShowSubscribe.
     */
    public int show_subscribe = -1;

    public String uid = "";
    public String gSid;

    public String avatarUrl;
    public int loginType = LOGIN_TYPE_BY_GUEST;
    public long loginTime;

    public boolean isGuest() {
        return loginType == LOGIN_TYPE_BY_GUEST;
    }

    public boolean isShowSubscribe() {
        return !isGuest() && show_subscribe == 1;
    }

    @Override
    public String toString() {
        // password and gSid are printed as *** so logged accounts do not expose them.
        return "Account{" +
            "userName='" + userName + '\'' +
            ", password='***'" +
            ", uid='" + uid + '\'' +
            ", gSid='***'" +
            ", nickName='" + nickName + '\'' +
            ", avatarUrl='" + avatarUrl + '\'' +
            ", loginType=" + loginType +
            ", loginTime=" + loginTime +
            '}';
    }
}
