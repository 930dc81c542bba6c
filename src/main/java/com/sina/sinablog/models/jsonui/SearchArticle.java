/*
 * Represents one article search hit and adapts it to IRecommend, so recommendation views can show
 * its title, picture, time and content and track a follow state. The pic and portrait keys map
 * onto article_pic and user_pic. The article id and user uid are worked out on demand from the
 * last path segment of articleurl and blogurl.
 */
package com.sina.sinablog.models.jsonui;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.models.jsonui.topic.IRecommend;

public class SearchArticle implements IRecommend{

    private String nick;
    private String title;
    private String content;
    private String blogurl;
    @SerializedName("pic")
    private String article_pic;
    @SerializedName("portrait")
    private String user_pic;  //图片地址
    private String id;
    private String pubtime;  //发布时间
    private String blogtitle; //博客标题
    private String articleurl;  //博客文章页面地址
    private String uid;   //用户uid
    private String article_id; // 博客文章id
    /**
     * -1 means no follow state has been set locally; retAttentionState puts it back to -1.
     */
    private int attentionState = -1;  // 关注状态
    private int header_type = -1; //头部浮层

    /**
     * articleurl must be non-null. Splitting on '/' and keeping the last piece turns "a/b/123"
     * into "123". split drops trailing empty pieces, so "a/b/123/" also gives "123". Each call
     * overwrites the article_id field.
     */
    public String getArticle_id() {
        String url = getArticleurl();
        String[] str = url.split("/");
        article_id = str[str.length - 1]; // 最后一个是文章id
        return article_id;
    }

    public String getArticle_pic() {
        return article_pic;
    }

    public String getArticleurl() {
        return articleurl;
    }

    @Override
    public String getAttentionOptionId() {
        return uid;
    }

    @Override
    public int getAttentionState() {
        return attentionState;
    }

    public String getBlogurl() {
        return blogurl;
    }

    @Override
    public String getContent(Context context) {
        return content;
    }

    public int getHeader_type() {
        return header_type;
    }

    public String getNick() {
        return nick;
    }

    @Override
    public String getPic() {
        return article_pic;
    }

    @Override
    public String getTime() {
        return pubtime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Uses the same last-segment rule on blogurl and overwrites uid, which getAttentionOptionId
     * returns as stored.
     */
    public String getUid() {
        String url = getBlogurl();
        String[] str = url.split("/");
        uid = str[str.length - 1]; // 最后一个是用户uid
        return uid;
    }

    public String getUser_pic() {
        return user_pic;
    }



    @Override
    public void retAttentionState() {
        attentionState = -1;
    }

    @Override
    public void setAttentionState(int attentionState) {
        this.attentionState = attentionState;
    }

    public void setHeader_type(int header_type) {
        this.header_type = header_type;
    }

}
