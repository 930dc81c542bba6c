/*
 * Models one received comment message by extending CommentReply. It adds the article, the source
 * comment and its author, and a message type. It also exposes inherited comment fields under
 * message-style names. Accessors such as getComment_content, getMsg_id and getStair_msg_id read
 * and write the inherited content, mid and parent fields directly, so changes made under either
 * name affect the same data.
 */
package com.sina.sinablog.models.jsonui;

/**
 * 处理用户收到消息的类
 */
public class UserMessage extends CommentReply{
    //收到的信息类型为回复评论的是0，收到的信息为被评论的是1.
    public static final int TYPE_0 = 0;
    /**
     * Only these two type values are defined here; msg_type starts at TYPE_1, and setMsg_type
     * accepts any int without checking it.
     */
    public static final int TYPE_1 = 1;

    //评论回复消息id
    private String src_msg_id;
    //评论文章id
    private String article_id;
    //评论文章title
    private String article_title;
    //信息类型
    private int msg_type = TYPE_1;
    //评论文章用户pic
    private String src_user_pic ;
    //评论文章用户nick
    private String src_user_name ;
    //评论文章用户id
    private String src_user_id;
    //被评论内容
    private String src_content;

    // 评论内容是否包含动态表情
    public boolean comment_containGif;
    // 被评论内容是否包含动态表情
    public boolean src_containGif;

    public String getArticle_id() {
        return article_id;
    }

    public String getArticle_title() {
        return article_title;
    }

    /**
     * Reads the inherited content field, the same field that setComment_content writes.
     */
    public String getComment_content() {
        return content;
    }

    public String getComment_user_id() {
        return uid;
    }

    public String getSrc_user_name() {
        return src_user_name;
    }

    public String getComment_user_pic() {
        return profile_img;
    }

    public String getMsg_id() {
        return mid;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getSrc_content() {
        return src_content;
    }

    public String getSrc_user_id() {
        return src_user_id;
    }

    public String getSrc_user_pic() {
        return src_user_pic;
    }

    /**
     * Both this getter and setComment_user_nick use the inherited nick field, despite their
     * different suffixes.
     */
    public String getComment_user_name() {
        return nick;
    }

    /**
     * Returns the inherited parent field, the same field that setStair_msg_id writes.
     */
    public String getStair_msg_id() {
        return parent;
    }

    /**
     * Returns the inherited time field as stored, with no formatting in this class.
     */
    @Override
    public String getTime() {
        return time;
    }

    public void setComment_content(String comment_content) {
        this.content = comment_content;
    }

    public void setComment_user_id(String comment_user_id) {
        this.uid = comment_user_id;
    }

    public void setComment_user_nick(String comment_user_name) {
        this.nick = comment_user_name;
    }

    public void setComment_user_pic(String comment_user_pic) {
        this.profile_img = comment_user_pic;
    }

    public void setMsg_id(String msg_id) {
        this.mid = msg_id;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setSrc_content(String src_content) {
        this.src_content = src_content;
    }

    public void setSrc_user_id(String src_user_id) {
        this.src_user_id = src_user_id;
    }

    public void setSrc_user_name(String src_user_name) {
        this.src_user_name = src_user_name;
    }

    public void setSrc_user_pic(String src_user_pic) {
        this.src_user_pic = src_user_pic;
    }

    public void setStair_msg_id(String stair_msg_id) {
        this.parent = stair_msg_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }
}
