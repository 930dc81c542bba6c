/*
 * Publishes a new article or updates an existing one: submit turns the editor's choices into form
 * fields, and whether articleId is empty decides both whether article_id is sent and which
 * endpoint the refresh POST goes to. The reply is parsed as DataArticleID.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataArticleID;

import java.util.HashMap;

/**
 * 发布或修改博文: 有 article_id 时走修改接口
 */
public class ArticleEditService extends ApiService {

    @Override
    protected String getApiUrl() {
        // Used only for edits; new articles go to article_add.php, which submit chooses.
        return BlogConfig.API_URL + "article/article_edit.php";
    }

    /**
     * @param type 1 发布, 3 存草稿, 4 重新发布已有的博文
     * @param imageIds 正文图片的 id, 为空时不提交
     */
    public void submit(ArticleEditRequest callback, String articleId, String title, String body, int classId,
                       boolean hasPic, int type, int isSecret, int isToWeibo, int allowComment, int allowRepost,
                       String imageIds, String articleTag) {
        HashMap<String, String> params = createCommonParams();
        // TextUtils.isEmpty treats null and "" alike, so both mean a new article.
        boolean edit = !TextUtils.isEmpty(articleId);
        if (edit) {
            params.put("article_id", articleId);
        }
        params.put("article_title", title);
        params.put("article_body", body);
        params.put("class_id", String.valueOf(classId));
        // Booleans become "1" or "0"; the int flags are sent unchanged as their decimal text.
        params.put("is_pic", hasPic ? "1" : "0");
        params.put("type", String.valueOf(type));
        params.put("is_secret", String.valueOf(isSecret));
        params.put("is_to_weibo", String.valueOf(isToWeibo));
        params.put("allow_comment", String.valueOf(allowComment));
        params.put("allow_repost", String.valueOf(allowRepost));
        if (!TextUtils.isEmpty(imageIds)) {
            params.put("pic_ids", imageIds);
        }
        if (!TextUtils.isEmpty(articleTag)) {
            params.put("article_tag", articleTag);
        }
        callback.setParams(params);
        // Example: an articleId of "" sends no article_id and posts to article_add.php, while a
        // non-empty id posts to article_edit.php.
        callback.setUrl(edit ? getApiUrl() : BlogConfig.API_URL + "article/article_add.php");
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    public static abstract class ArticleEditRequest extends RequestCallback<DataArticleID> {
        public ArticleEditRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataArticleID> getClassForJsonData() {
            return DataArticleID.class;
        }
    }
}
