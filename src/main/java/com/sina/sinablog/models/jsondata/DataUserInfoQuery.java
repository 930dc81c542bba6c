/*
 * Response model for a user information query; its fields are public and obtainUIModel returns the
 * object unchanged.
 */
package com.sina.sinablog.models.jsondata;

import java.util.List;

/**
 * 用户信息查询
 *
 */
public class DataUserInfoQuery extends BaseJsonData<DataUserInfoQuery> {

    @Override
    public DataUserInfoQuery obtainUIModel() {
        return this;
    }

    public String RetCode;              //返回码
    public String UID;                   //用户数字id
    public List<Integer> UserInfoTypes; //用户属性标识数组
    public List<List<String>> UserInfo; //用户属性数组
}
