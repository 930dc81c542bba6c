/*
 * Holds one public UserInfo field with no constructor, so it starts null until assigned.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.models.jsonui.UserInfo;

/**
 * 用户信息刷新
 */

public class UserInfoRefresh {
    public UserInfo data;
}
