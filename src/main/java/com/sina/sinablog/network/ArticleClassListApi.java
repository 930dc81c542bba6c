/*
 * Fetches the article category list of a blog as a given user sees it. The viewer's login_uid and
 * the owner's blog_uid join the common parameters. The task is aimed at getApiUrl's endpoint and
 * queued with enqueueRefresh, and the reply is parsed as DataUserClassList.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataUserClassList;

import java.util.HashMap;

public class ArticleClassListApi extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "user/get_article_class_list.php";
    }

    /**
     * 文章分类列表
     * @param task 执行相关任务的回调等
     * @param login_uid 登陆用户的UID
     * @param blog_uid 博客主人的UID
     * */
    public void getArticleClassList(ArticleClassListTask task, String login_uid, String blog_uid) {
        HashMap<String, String> params = createCommonParams();
        // Both uids are put without a null or empty check; a null is stored as a null value in the
        // HashMap.
        params.put("login_uid", login_uid);
        params.put("blog_uid", blog_uid);
        task.setUrl(getApiUrl());
        task.setRequestTime(System.currentTimeMillis());
        task.setParams(params);
        enqueueRefresh(task);
    }

    public static abstract class ArticleClassListTask extends ApiRequest<DataUserClassList> {
        public ArticleClassListTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataUserClassList> getClassForJsonData() {
            return DataUserClassList.class;
        }
    }
}
