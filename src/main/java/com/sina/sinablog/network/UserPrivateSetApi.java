/*
 * Updates the user's profile resume text, sending user_resume with the common parameters. The
 * reply is parsed as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

public class UserPrivateSetApi extends ApiService {

    public void setUserResume(UserPrivateSetRequest request, String userResume) {
        HashMap<String, String> map = createCommonParams();
        map.put("user_resume", userResume);
        request.setUrl(getApiUrl());
        request.setRequestTime(System.currentTimeMillis());
        request.setParams(map);
        // Each update is one executeRefresh call, and the text is passed without checks on empty
        // or null.
        executeRefresh(request);
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/user/user_private_set.php";
    }

    public static abstract class UserPrivateSetRequest extends RequestCallback<DataString> {
        public UserPrivateSetRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }
}
