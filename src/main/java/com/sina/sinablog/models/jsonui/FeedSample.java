/*
 * Base feed item mapped by Gson. It holds a tag list exchanged as a joined string through
 * ArticleTagHelper, has an equals keyed on article id, blog uid and title, and maps one feed type
 * to display text.
 */
package com.sina.sinablog.models.jsonui;

import android.text.TextUtils;

import com.sina.sinablog.ui.article.ArticleTagHelper;

import java.util.List;

public class FeedSample {
    /**
     * article_id, article_title and blog_uid start empty, so equals can call equals on them when
     * the JSON omits them.
     */
    public String article_id = "";
    private List<String> article_tag;
    public String article_title = "";
    public String blog_uid = "";
    public int comment_num;
    public String content;
    public FeedAddition feed_addition;
    public String feed_time;
    public long feed_timestamp;
    public String feed_type;
    public String feed_user_nick;
    public int hits_num;
    private int id;
    public int is_like;
    public boolean is_read;
    public int is_video;
    public int like_num;
    public String pic_url;
    public String resume;
    public String user_pic;
    public int vip_type;

    public static class FeedAddition {
        public List<String> pic_list;
    }

    /**
     * Uses getClass rather than instanceof, so a FeedChannel never equals a FeedUserAttention.
     * Both article ids must be non-empty, so two distinct items with empty ids are never equal.
     * Otherwise id, blog uid and title must all match; for example, the same id and uid with
     * different titles gives false.
     */
    @Override
    public boolean equals(Object second) {
        if (this == second) {
            return true;
        }
        if (second == null || getClass() != second.getClass()) {
            return false;
        }
        FeedSample feedSample = (FeedSample) second;
        if (!TextUtils.isEmpty(this.article_id) && !TextUtils.isEmpty(feedSample.article_id)) {
            return !this.article_id.equals(feedSample.article_id) ?
                    false : this.blog_uid.equals(feedSample.blog_uid) ?
                    this.article_title.equals(feedSample.article_title) : false;
        } else {
            return false;
        }
    }

    public String getArticle_tag() {
        return ArticleTagHelper.joinTags(this.article_tag);
    }

    /**
     * Only feed_type "10" yields the fixed label; null, empty or any other value yields "".
     */
    public String getFeedType() {
        if (TextUtils.isEmpty(this.feed_type)) {
            return "";
        } else {
            return !this.feed_type.equals("10") ? "" : "喜欢了这篇文章";
        }
    }

    public int getId() {
        return this.id;
    }

    public boolean hasArticleTag(String tag) {
        return ArticleTagHelper.containsTag(this.article_tag, tag);
    }

    public boolean isArticleSign() {
        return TextUtils.isEmpty(this.content) && hasArticleTag("日签") && !TextUtils.isEmpty(this.pic_url);
    }

    /**
     * A null string keeps the current tags instead of clearing them.
     */
    public void setArticle_tag(String tags) {
        if (tags != null) {
            this.article_tag = ArticleTagHelper.splitTags(tags);
        }
    }

    public void setFeed_type(String feed_type) {
        this.feed_type = feed_type;
    }

    public void setId(int id) {
        this.id = id;
    }

}
