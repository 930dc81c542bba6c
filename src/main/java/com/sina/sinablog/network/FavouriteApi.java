/*
 * Adds an article to, or removes one from, the user's favourites. Both methods put article_id into
 * the common parameters, set a URL and a time, attach the params with setParams and run the task
 * with executeRefresh. Adding uses getApiUrl, while deleting names its own favourite_del endpoint.
 * Each task class takes an isOauthLogin string for ApiRequest and parses the reply as
 * DataFavouriteAdd or DataFavouriteDel.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataFavouriteAdd;
import com.sina.sinablog.models.jsondata.DataFavouriteDel;

import java.util.HashMap;

public class FavouriteApi extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "favourite/favourite_add.php";
    }

    /**
     * 文章添加到收藏
     * @param task 执行相关任务的回调等
     * @param article_id 文章id
     * */
    public void addFavourite(FavouriteAddTask task, String article_id) {
        HashMap<String, String> params = createCommonParams();
        // article_id is sent exactly as given; there is no null or empty check here.
        params.put("article_id", article_id);
        task.setUrl(getApiUrl());
        task.setRequestTime(System.currentTimeMillis());
        task.setParams(params);
        executeRefresh(task);
    }

    public static abstract class FavouriteAddTask extends ApiRequest<DataFavouriteAdd> {
        public FavouriteAddTask(Object cancelTag, String isOauthLogin) {
            super(cancelTag, isOauthLogin);
        }

        @Override
        public Class<DataFavouriteAdd> getClassForJsonData() {
            return DataFavouriteAdd.class;
        }

    }

    /**
     * 从收藏列表中删除一篇文章
     * @param task 执行相关任务的回调等
     * @param article_id 文章id
     * */
    public void deleteFavourite(FavouriteDelTask task, String article_id) {
        HashMap<String, String> params = createCommonParams();
        params.put("article_id", article_id);
        // getApiUrl is bound to the add endpoint, so the delete call builds its URL directly.
        task.setUrl(BlogConfig.API_URL + "favourite/favourite_del.php");
        task.setRequestTime(System.currentTimeMillis());
        task.setParams(params);
        executeRefresh(task);
    }

    public static abstract class FavouriteDelTask extends ApiRequest<DataFavouriteDel> {
        public FavouriteDelTask(Object cancelTag, String isOauthLogin) {
            super(cancelTag, isOauthLogin);
        }

        @Override
        public Class<DataFavouriteDel> getClassForJsonData() {
            return DataFavouriteDel.class;
        }

    }
}
