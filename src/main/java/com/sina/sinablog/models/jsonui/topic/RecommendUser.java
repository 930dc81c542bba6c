/*
 * Extends FindUser for recommendation rows, exposing the latest article's title and publish date
 * as IRecommend content and time. Title, picture and attention state come from FindUser fields.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.content.Context;

public class RecommendUser extends FindUser implements IRecommend {

    /**
     * Independent of FindUser's article_count, which getDesc uses.
     */
    private int article_num;
    /**
     * Not read by the inherited getDesc, which looks only at wresume and bresume.
     */
    private String resume;
    private int vip_type;
    private String tag_name;
    private String latest_article_id;
    private String latest_article_title;
    private String latest_article_pubdate;

    public int getArticle_num() {
        return article_num;
    }

    public void setArticle_num(int article_num) {
        this.article_num = article_num;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    @Override
    public String getTitle() {
        return getUser_nick();
    }

    @Override
    public String getPic() {
        return getUser_pic();
    }

    @Override
    public String getContent(Context context) {
        // Ignores the Context and returns the stored title, which may be null.
        return latest_article_title;
    }

    @Override
    public String getTime() {
        // Returned as received, without formatting.
        return latest_article_pubdate;
    }

    public int getVip_type() {
        return vip_type;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getLatest_article_id() {
        return latest_article_id;
    }

    public void setLatest_article_id(String latest_article_id) {
        this.latest_article_id = latest_article_id;
    }

    public String getLatest_article_title() {
        return latest_article_title;
    }

    public void setLatest_article_title(String latest_article_title) {
        this.latest_article_title = latest_article_title;
    }

    public String getLatest_article_pubdate() {
        return latest_article_pubdate;
    }

    public void setLatest_article_pubdate(String latest_article_pubdate) {
        this.latest_article_pubdate = latest_article_pubdate;
    }
}
