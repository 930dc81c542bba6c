/*
 * Fetches one page of a blog's posts in one category: fetchArticleClassList puts the query into a
 * common-parameter map, stamps the callback, and lets the action choose between a refresh GET and
 * a load-more GET, whose reply is parsed as DataArticleClassList.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataArticleClassList;

import java.util.HashMap;

/**
 * 一个分类下的博文
 */
public class ArticleClassListRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/article_class_list.php";
    }

    /**
     * @param isPublic 只要公开的博文 (看别人的博客时)
     */
    public void fetchArticleClassList(ArticleClassListCallback callback, String blogUid, long mark, int size,
                                      String action, int classId, boolean isPublic) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", blogUid);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);
        params.put("class_id", String.valueOf(classId));
        // Without isPublic no status field is sent at all.
        if (isPublic) {
            params.put("status", "11");
        }
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // Only "up", in any letter case, refreshes; any other action, null included, loads more.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    /**
     * Subclasses implement only the result handling; the parse type is fixed here.
     */
    public static abstract class ArticleClassListCallback extends RequestCallback<DataArticleClassList> {
        public ArticleClassListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataArticleClassList> getClassForJsonData() {
            return DataArticleClassList.class;
        }
    }
}
