/*
 * Weibo user profile whose fields sit at the top level of the reply beside the envelope, not under
 * data; obtainUIModel returns the reply itself.
 */
package com.sina.sinablog.models.jsondata;

/**
 * 微博用户信息 (users/show)
 */
public class DataWeiboUserInfo extends BaseJsonData<DataWeiboUserInfo> {

    public long id;
    public String screen_name;
    public String name;
    public String description;
    public String profile_image_url;
    public String avatar_large;
    public String avatar_hd;

    @Override
    public DataWeiboUserInfo obtainUIModel() {
        return this;
    }
}
