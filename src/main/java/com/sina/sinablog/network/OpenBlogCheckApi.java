/*
 * Checks whether the given login uid has opened a blog, sending only login_uid on top of the
 * common parameters. The reply is parsed as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 检查用户是否已开通博客
 */
public class OpenBlogCheckApi extends ApiService {

    public void checkOpenBlog(OpenBlogCheckRequest request, String loginUid) {
        HashMap<String, String> map = createCommonParams();
        map.put("login_uid", loginUid);
        request.setUrl(getApiUrl());
        request.setRequestTime(System.currentTimeMillis());
        request.setParams(map);
        // The check always uses enqueueRefresh; there is no paging.
        enqueueRefresh(request);
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/user/open_blog_check.php";
    }

    public static abstract class OpenBlogCheckRequest extends RequestCallback<DataString> {
        public OpenBlogCheckRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }
}
