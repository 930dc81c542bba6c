/*
 * Requests recommended hot users from the same recommend-square endpoint as FindHotThemeRequest;
 * type "1" instead of "2" is the only difference in the parameters. requestHotUser asks for 6 by
 * delegating to requestHotUserWithSize, which fills the callback and passes it to enqueueRefresh.
 * DataGetFindHotUser is the reply class.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataGetFindHotUser;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取热门用户推荐
 */

public class FindHotUserRequest extends ApiService {

    /**
     *  默认获取6个
     * @param cb
     */
    public void requestHotUser(FindHotUserCallback cb) {
        requestHotUserWithSize(cb,6);
    }
    public void requestHotUserWithSize(FindHotUserCallback cb,int size) {

        HashMap<String, String> params = createCommonParams();

        // A size of zero or less leaves the size key out of the request entirely.
        if (size > 0) {
            params.put("size",String.valueOf(size));
        }
        params.put("type","1");

        cb.setUrl(getApiUrl());
        cb.setRequestTime(System.currentTimeMillis());
        cb.setParams(params);

        enqueueRefresh(cb);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "cms/get_recommend_square_list.php";
    }

    public static abstract class FindHotUserCallback extends RequestCallback<DataGetFindHotUser> {

        public FindHotUserCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetFindHotUser> getClassForJsonData() {
            return DataGetFindHotUser.class;
        }
    }

}
