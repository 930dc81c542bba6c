/*
 * Loads circle lists into DataCircleList, either a page of recommended circles or the circles the
 * user has joined. Each loader sets its own endpoint on the shared CircleListRequest type and
 * sends through executeRefresh.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataCircleList;

import java.util.HashMap;

public class CircleApi extends ApiService {
    /**
     * mark is sent as given to pick the page position; size is always "10", so callers cannot
     * change the page length here.
     */
    public void loadRecommendCircles(CircleListRequest request, int mark) {
        HashMap<String, String> map = createCommonParams();
        map.put("mark", String.valueOf(mark));
        map.put("size", "10");
        request.setParams(map);
        request.setUrl("http://app.blog.sina.com.cn/api/circle/recommend_circle_list.php");
        request.setRequestTime(System.currentTimeMillis());
        executeRefresh(request);
    }

    /**
     * Sends only the common parameters, with no paging, so the whole joined list comes back in one
     * response.
     */
    public void loadMyJoinedCircles(CircleListRequest request) {
        HashMap<String, String> map = createCommonParams();
        request.setParams(map);
        request.setUrl("http://app.blog.sina.com.cn/api/circle/my_join_circle_list.php");
        request.setRequestTime(System.currentTimeMillis());
        executeRefresh(request);
    }

    @Override
    protected String getApiUrl() {
        // Returns null because both loaders set their endpoints directly.
        return null;
    }

    public static abstract class CircleListRequest
            extends RequestCallback<DataCircleList> {
        protected CircleListRequest(Object object) {
            super(object);
        }

        @Override
        public Class<DataCircleList> getClassForJsonData() {
            return DataCircleList.class;
        }
    }
}
