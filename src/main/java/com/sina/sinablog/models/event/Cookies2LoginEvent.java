/*
 * Carries one DataOauthLogin.OauthLogin object, stored as given by the constructor without a null
 * check.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.models.jsondata.DataOauthLogin;

public class Cookies2LoginEvent {

    public DataOauthLogin.OauthLogin login;

    public Cookies2LoginEvent(DataOauthLogin.OauthLogin login) {
        this.login = login;
    }
}
