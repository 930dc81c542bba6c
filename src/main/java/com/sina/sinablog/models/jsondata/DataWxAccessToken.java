/*
 * Holds an access-token reply as flat public fields: the token, its expiry, the refresh token,
 * identity and scope, plus errcode and errmsg for failures; obtainUIModel returns the object
 * itself.
 */
package com.sina.sinablog.models.jsondata;

public class DataWxAccessToken extends BaseJsonData<DataWxAccessToken> {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    public String errcode;
    public String errmsg;

    @Override
    public DataWxAccessToken obtainUIModel() {
        return this;
    }
}
