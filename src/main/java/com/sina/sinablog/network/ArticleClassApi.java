/*
 * Sends add, delete and rename requests for article categories. Each method starts from
 * createCommonParams, adds its own class_id and/or class_name, sets its own endpoint and the send
 * time on the caller's ArticleClassRequest, then passes it to executeRefresh. None of them calls
 * getApiUrl. ArticleClassRequest fixes the parsed response type to DataClass, so callers only
 * supply the result handlers.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataClass;

import java.util.HashMap;

/**
 * 添加、删除、重命名文章分类
 */
public class ArticleClassApi extends ApiService {

    public void addClass(ArticleClassRequest request, String className) {
        HashMap<String, String> map = createCommonParams();
        map.put("class_name", className);
        request.setParams(map);
        request.setUrl("http://app.blog.sina.com.cn/api/article/article_class_add.php");
        request.setRequestTime(System.currentTimeMillis());

        executeRefresh(request);
    }

    /**
     * Delete identifies the category by class_id alone; no name is sent.
     */
    public void deleteClass(ArticleClassRequest request, String classId) {
        HashMap<String, String> map = createCommonParams();
        map.put("class_id", classId);
        request.setParams(map);
        request.setUrl("http://app.blog.sina.com.cn/api/article/article_class_del.php");
        request.setRequestTime(System.currentTimeMillis());

        executeRefresh(request);
    }

    /**
     * Rename sends both keys, and class_name is the same key addClass uses for a new name.
     */
    public void editClass(ArticleClassRequest request, String classId, String newClassName) {
        HashMap<String, String> map = createCommonParams();
        map.put("class_id", classId);
        map.put("class_name", newClassName);
        request.setParams(map);
        request.setUrl("http://app.blog.sina.com.cn/api/article/article_class_edit.php");
        request.setRequestTime(System.currentTimeMillis());

        executeRefresh(request);
    }

    @Override
    protected String getApiUrl() {
        // Returns null; every method in this class sets a full endpoint on the request itself
        // instead.
        return null;
    }

    /**
     * Both constructors forward their one or two tags unchanged to RequestCallback.
     */
    public static abstract class ArticleClassRequest extends RequestCallback<DataClass> {
        public ArticleClassRequest(Object tag) {
            super(tag);
        }

        public ArticleClassRequest(Object tag, String tag1) {
            super(tag, tag1);
        }

        @Override
        public Class<DataClass> getClassForJsonData() {
            return DataClass.class;
        }

    }
}
