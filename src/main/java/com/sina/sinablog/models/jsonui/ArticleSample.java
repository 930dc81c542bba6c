/*
 * Base article model holding the fields shown in lists: id (from ArticleID), title, summary, tags,
 * picture, flags and counters. Tags are stored as a list but read and written as one string
 * through ArticleTagHelper, and equality and hashing go by article_id. As an IContributeOption it
 * keeps a cached attentionState that wins over the server status until it is reset to -1; Article
 * overrides the attention methods to follow the author instead.
 */
package com.sina.sinablog.models.jsonui;

import android.text.TextUtils;

import com.sina.sinablog.models.jsonui.topic.IContributeOption;
import com.sina.sinablog.ui.article.ArticleTagHelper;

import java.util.List;

public class ArticleSample extends ArticleID implements IContributeOption {

    /**
     * YES and NO are the 1 and 0 that the boolean helpers here and in Article compare the int
     * flags against.
     */
    public static final int YES = 1;
    public static final int NO = 0;
    public static final int ACT_DISPATCH = 1; // 再发
    public static final int ACT_DRAFT = 3; // 草稿
    public static final int ACT_DRAFT_PUBLISH = 4; //草稿发布

    /**
     * 文章分类id
     */
    public static int CLASS_ID;

    private String class_name; //文章所属的的专栏名称
    private List<String> article_tag; //文章标签
    private String article_picurl; // 文章配图
    private String content; //文章内容摘要
    private String article_pubdate; //文章发表时间
    /**
     * -1 means no cached state, so getAttentionState falls back to the server field.
     */
    protected int attentionState = -1;

    /**
     * 0正常，1不公开
     */
    private int is_secret = 0;
    /**
     * 文章状态，3为草稿
     */
    private int article_status = 1;
    private String article_title;

    private int editId; //博客编辑id
    private int comment_num; //评论数
    private int status; //状态 1 表示用户已关注
    public int hits_num; //点击数 (浏览量)
    private int like_num; //点赞数
    private int id; //文章ID
    private int is_video = 0; //是否有视频 0为无 1为有

    @Override
    public String getAddActionType() {
        // Constant action type for this model; Article inherits it unchanged.
        return "2";
    }

    /**
     * 日签标签
     */
    private static final String SIGN_TAG = "日签";

    public String getArticle_picurl() {
        return article_picurl;
    }

    public void setArticle_picurl(String article_picurl) {
        this.article_picurl = article_picurl;
    }

    /**
     * Joins the stored tag list into a single string; the list itself is never handed out.
     */
    public String getArticle_tag() {
        return ArticleTagHelper.joinTags(article_tag);
    }

    public void setArticle_tag(String article_tag) {
        // A null argument is ignored and leaves the current tags in place rather than clearing
        // them.
        if (article_tag != null) {
            this.article_tag = ArticleTagHelper.splitTags(article_tag);
        }
    }

    public void addArticleTag(String articleTag) {
        // The membership check turns adding an existing tag into a no-op, so no duplicates are
        // added; removeTag likewise acts only when the tag is present.
        if (!hasArticleTag(articleTag)) {
            article_tag = ArticleTagHelper.addTag(article_tag, articleTag);
        }
    }

    public void removeTag(String tag) {
        if (hasArticleTag(tag)) {
            article_tag = ArticleTagHelper.removeTag(article_tag, tag);
        }
    }

    public boolean hasArticleTag(String articleTag) {
        return ArticleTagHelper.containsTag(article_tag, articleTag);
    }

    public int getArticle_status() {
        return article_status;
    }

    public void setArticle_status(int article_status) {
        this.article_status = article_status;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getArticle_title() {
        return this.article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getIs_video() {
        return is_video;
    }

    public void setIs_video(int is_video) {
        this.is_video = is_video;
    }

    public boolean hasVideo() {
        return YES == is_video;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getArticle_pubdate() {
        return article_pubdate;
    }

    public void setArticle_pubdate(String article_pubdate) {
        this.article_pubdate = article_pubdate;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getEditId() {
        return editId;
    }

    public void setEditId(int editId) {
        this.editId = editId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_secret() {
        return is_secret;
    }

    public void setIs_secret(int is_secret) {
        this.is_secret = is_secret;
    }

    public int getHits_num() {
        return hits_num;
    }

    public void setHits_num(int hits_num) {
        this.hits_num = hits_num;
    }

    public boolean isSecret() {
        return YES == is_secret;
    }

    /**
     * 草稿判断
     */
    public boolean isDraft() {
        // Only article_status 3 (ACT_DRAFT) counts as a draft; the default of 1 does not.
        return ACT_DRAFT == article_status;
    }

    @Override
    public int hashCode() {
        // Hashes the article id so it agrees with equals. If the id is null, the
        // NullPointerException is caught and the identity hash is used, which matches equals
        // treating null-id objects as equal only to themselves. Two fresh instances both have the
        // empty default id, so they are equal and hash alike.
        try {
            return getArticle_id().hashCode() * 47;
        } catch (Exception e) {
            return super.hashCode();
        }
    }


    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        // Any ArticleSample subclass, such as Article, compares equal to another ArticleSample
        // when their ids match.
        if (o instanceof ArticleSample) {
            return this == o || (this.getArticle_id() != null
                    && this.getArticle_id().equals(((ArticleSample) o).getArticle_id()));
        }
        return false;
    }

    public boolean isArticleSign() {
        return isArticleSign(false);
    }

    public boolean isArticleSignFromDraft() {
        return isArticleSign(true);
    }

    /**
     * True only for an article with no summary, tagged with SIGN_TAG, and either a picture URL or,
     * when fromDraft is set, no article id yet. Example: empty content, tag present, no picture
     * and id "" gives true with fromDraft true, and false with fromDraft false.
     */
    public boolean isArticleSign(boolean fromDraft) {
        return TextUtils.isEmpty(content)
                && hasArticleTag(SIGN_TAG)
                && (!TextUtils.isEmpty(article_picurl) || (fromDraft && TextUtils.isEmpty(getArticle_id())));
    }

    /**
     * 获取关注状态
     *
     * @return
     */
    @Override
    public int getAttentionState() {
        // While attentionState is -1 the server status field is returned; otherwise the cached
        // state wins.
        return this.attentionState != -1 ? this.attentionState : this.getStatus();
    }

    @Override
    public String getAttentionOptionId() {
        return this.getArticle_id();
    }

    /**
     * 设置关注状态
     *
     * @param state
     */
    @Override
    public void setAttentionState(int state) {
        // Caches every state, and every state except 110 is also written to status. So after
        // setAttentionState(1) getStatus returns 1, while 110 changes only the cached value.
        this.attentionState = state;
        if (state != 110) {
            this.setStatus(state);
        }
    }

    @Override
    public void retAttentionState() {
        // Drops the cached state so that getAttentionState reads the server field again.
        attentionState = -1;
    }
}
