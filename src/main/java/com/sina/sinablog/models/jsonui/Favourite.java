/*
 * Gson-mapped favourite entry whose tags are stored as a list but exchanged as one joined string
 * through ArticleTagHelper. Its identity for equals and hashCode is the source article id alone.
 * isArticleSign combines the abstract, the tag list and the picture to recognise one kind of
 * entry.
 */
package com.sina.sinablog.models.jsonui;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.ui.article.ArticleTagHelper;

import java.util.List;

public class Favourite {
    private List<String> article_tag;
    /**
     * abstract is a Java keyword, so the JSON key "abstract" is mapped onto content.
     */
    @SerializedName("abstract")
    private String content;
    /**
     * create_time, is_attention and vip_type default to 0 when the JSON omits them.
     */
    private long create_time = 0;
    private String fav_time;
    private String fav_uid;
    private int is_attention = 0;
    private String pic_url;
    private String src_article_id;
    private String src_article_title;
    private String src_blog_uid;
    private String src_user_nick;
    private String user_pic;
    private int vip_type = 0;

    @Override
    public boolean equals(Object second) {
        // Equality rests only on src_article_id, so two favourites of the same article with
        // different fav times are equal. instanceof lets subclasses match too. The other object's
        // id must be non-null, or this throws NullPointerException.
        return second == null ? false : second instanceof Favourite ? ((Favourite) second).getSrc_article_id().equals(getSrc_article_id()) : false;
    }

    /**
     * Returns the tag list joined back into one string by the helper, mirroring setArticle_tag.
     */
    public String getArticle_tag() {
        return ArticleTagHelper.joinTags(this.article_tag);
    }

    public String getContent() {
        return this.content;
    }

    public long getCreate_time() {
        return this.create_time;
    }

    public String getFav_time() {
        return this.fav_time;
    }

    public String getFav_uid() {
        return this.fav_uid;
    }

    public int getIs_attention() {
        return this.is_attention;
    }

    public String getPic_url() {
        return this.pic_url;
    }

    public String getSrc_article_id() {
        return this.src_article_id;
    }

    public String getSrc_article_title() {
        return this.src_article_title;
    }

    public String getSrc_blog_uid() {
        return this.src_blog_uid;
    }

    public String getSrc_user_nick() {
        return this.src_user_nick;
    }

    public String getUser_pic() {
        return this.user_pic;
    }

    public int getVip_type() {
        return this.vip_type;
    }

    public boolean hasArticleTag(String tag) {
        return ArticleTagHelper.containsTag(this.article_tag, tag);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal favourites hash alike in sets and maps. A null id
        // throws NullPointerException.
        return getSrc_article_id().hashCode() * 47;
    }

    /**
     * True only when the abstract is null or empty, the tags include the fixed sign tag, and
     * pic_url is non-empty. An entry with that tag but no picture returns false.
     */
    public boolean isArticleSign() {
        return TextUtils.isEmpty(this.content) && hasArticleTag("日签") && !TextUtils.isEmpty(this.pic_url);
    }

    /**
     * A null string leaves the current tags untouched rather than clearing them.
     */
    public void setArticle_tag(String json) {
        if (json != null) {
            this.article_tag = ArticleTagHelper.splitTags(json);
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setFav_time(String fav_time) {
        this.fav_time = fav_time;
    }

    public void setFav_uid(String fav_uid) {
        this.fav_uid = fav_uid;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setSrc_article_id(String src_article_id) {
        this.src_article_id = src_article_id;
    }

    public void setSrc_article_title(String src_article_title) {
        this.src_article_title = src_article_title;
    }

    public void setSrc_blog_uid(String src_blog_uid) {
        this.src_blog_uid = src_blog_uid;
    }

    public void setSrc_user_nick(String src_user_nick) {
        this.src_user_nick = src_user_nick;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

}
