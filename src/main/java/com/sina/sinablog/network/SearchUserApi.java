/*
 * Searches blog users by query string and parses results into DataSearchUser, using a
 * mark/size/action paging scheme like BlacklistApi's.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataSearchUser;

import java.util.HashMap;

public class SearchUserApi extends ApiService {

    public void searchUsers(
            SearchUserRequest request, 
            String qstr, 
            String sort, 
            long mark, 
            int size,
            String action) {
        HashMap<String, String> map = createCommonParams();
        map.put("qstr", qstr);
        
        // sort must be a parseable integer string, since Integer.parseInt throws
        // NumberFormatException on null or non-numeric text before anything is sent. A sort of
        // "-1" leaves the sort key out; any other number is sent unchanged.
        if (Integer.parseInt(sort) != -1) {
            map.put("sort", String.valueOf(sort));
        }
        
        map.put("mark", String.valueOf(mark));
        map.put("size", String.valueOf(size));
        map.put("action", action);

        request.setUrl(getApiUrl());
        request.setRequestTime(System.currentTimeMillis());
        request.setParams(map);

        // action must not be null, because equals is called on it. Only exactly "up" refreshes;
        // unlike BlacklistApi the check is case-sensitive, so "UP" goes to load-more.
        if (action.equals("up")) {
            enqueueRefresh(request);
        } else {
            enqueueLoadMore(request);
        }
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/search/search_bloguser.php";
    }

    public static abstract class SearchUserRequest extends RequestCallback<DataSearchUser> {

        public SearchUserRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSearchUser> getClassForJsonData() {
            return DataSearchUser.class;
        }
    }
}
