/*
 * Holds a blog user's profile: nick, pictures, resume, timestamps, many counts, and the viewer's
 * follow relation to this user. It implements IAttentionOption so follow controls can read and
 * change that relation. attentionBlogUid supplies the id, and attentionState is a local override
 * that starts at -1. While the override is -1, getAttentionState falls back to is_attention.
 * setAttentionState stores the new state and also copies it into is_attention unless it is 110,
 * and retAttentionState clears the override again. The has checks and isAttention turn counts and
 * flags into booleans.
 */
package com.sina.sinablog.models.jsonui;

import com.sina.sinablog.models.jsonui.topic.IAttentionOption;

import java.io.Serializable;

public class UserInfo implements Serializable, IAttentionOption {

    /**
     * Stored as a String, not as an int like the other counts.
     */
    private String blog_hits_num;  //文章阅读次数
    private int article_count;
    private int theme_count;
    private int articlepublic_num; //已发表文章
    private int articlesecret_num; //私密文章
    private int articlereft_num; //草稿箱文章
    private int vip_type;
    private int userpoint_num; //用户积分
    private String user_nick;
    private String user_pic_small;
    private String user_pic_big;
    private String last_update_time; //最后登录时间
    private String register_time; //注册时间
    private String user_bgpic; //背景图
    private int is_attention_by; //是否关注我
    // 是否关注了该用户
    private int is_attention;
    private int beliked_num;
    private int ilike_num;
    private String resume;
    private int attention_by_count;
    private int attention_count;
    private int attention_theme_count;
    private int serial_count;
    private int attention_serial_count;
    private int max_theme_num;
    private String blog_resume;
    private int fav_count;

    /**
     * The id reported by getAttentionOptionId; nothing else in the class fills it, so it stays
     * null until setAttentionBlogUid is called.
     */
    private String attentionBlogUid;
    /**
     * Local follow-state override; -1 means none, and getAttentionState then uses is_attention
     * instead.
     */
    private int attentionState = -1;

    /**
     * True only for a positive count; 0 or a negative value both give false.
     */
    public boolean hasAttentionSerial() {
        return attention_serial_count > 0;
    }

    /**
     * Same positive-count test, on attention_theme_count.
     */
    public boolean hasAttentionTheme(){
        return attention_theme_count > 0;
    }

    /**
     * Same positive-count test, on attention_count.
     */
    public boolean hasAttentionUser(){
        return attention_count > 0;
    }

    /**
     * Only the value 1 counts as following; 0, 110 or any other value gives false.
     */
    public boolean isAttention(){
        return is_attention == 1;
    }

    /**
     * The getters and setters below copy values unchanged, with no range checks; counts left unset
     * stay 0 and strings stay null.
     */
    public String getBlog_hits_num() {
        return blog_hits_num;
    }

    public int getArticle_count() {
        return article_count;
    }

    public int getArticlepublic_num() {
        return articlepublic_num;
    }

    public int getArticlereft_num() {
        return articlereft_num;
    }

    public int getArticlesecret_num() {
        return articlesecret_num;
    }

    public int getAttention_by_count() {
        return attention_by_count;
    }

    public int getAttention_count() {
        return attention_count;
    }

    public String getUser_bgpic() {
        return user_bgpic;
    }

    public int getBeliked_num() {
        return beliked_num;
    }

    public int getIlike_num() {
        return ilike_num;
    }

    /**
     * Raw is_attention, which setAttentionState keeps in step for every state except 110; while an
     * override is set, getAttentionState may return something else.
     */
    public int getIs_attention() {
        return is_attention;
    }

    public int getIs_attention_by() {
        return is_attention_by;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public String getRegister_time() {
        return register_time;
    }

    public String getResume() {
        return resume;
    }

    public int getUserpoint_num() {
        return userpoint_num;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public String getUser_pic_big() {
        return user_pic_big;
    }

    public String getUser_pic_small() {
        return user_pic_small;
    }

    public int getVip_type() {
        return vip_type;
    }

    public int getAttention_serial_count() {
        return attention_serial_count;
    }

    public int getAttention_theme_count() {
        return attention_theme_count;
    }

    public int getSerial_count() {
        return serial_count;
    }

    public int getTheme_count() {
        return theme_count;
    }

    public int getMax_theme_num() {
        return max_theme_num;
    }

    public String getBlog_resume() {
        return blog_resume;
    }

    public int getFav_count() {
        return fav_count;
    }

    /**
     * getAttentionOptionId returns null until this is called, since no other code here sets the
     * id.
     */
    public void setAttentionBlogUid(String attentionBlogUid) {
        this.attentionBlogUid = attentionBlogUid;
    }

    public void setAttention_by_count(int attention_by_count) {
        this.attention_by_count = attention_by_count;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public void setAttention_theme_count(int attention_theme_count) {
        this.attention_theme_count = attention_theme_count;
    }

    public void setBeliked_num(int beliked_num) {
        this.beliked_num = beliked_num;
    }

    public void setBlog_hits_num(String blog_hits_num) {
        this.blog_hits_num = blog_hits_num;
    }

    public void setBlog_resume(String blog_resume) {
        this.blog_resume = blog_resume;
    }

    public void setArticle_count(int article_count) {
        this.article_count = article_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public void setIlike_num(int ilike_num) {
        this.ilike_num = ilike_num;
    }

    /**
     * setAttentionState also calls this, so a value set directly is overwritten by the next state
     * change other than 110.
     */
    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public void setIs_attention_by(int is_attention_by) {
        this.is_attention_by = is_attention_by;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public void setMax_theme_num(int max_theme_num) {
        this.max_theme_num = max_theme_num;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public void setSerial_count(int serial_count) {
        this.serial_count = serial_count;
    }

    public void setTheme_count(int theme_count) {
        this.theme_count = theme_count;
    }

    public void setUser_bgpic(String user_bgpic) {
        this.user_bgpic = user_bgpic;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setUser_pic_big(String user_pic_big) {
        this.user_pic_big = user_pic_big;
    }

    public void setUser_pic_small(String user_pic_small) {
        this.user_pic_small = user_pic_small;
    }

    public void setUserpoint_num(int userpoint_num) {
        this.userpoint_num = userpoint_num;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    public void setAttention_serial_count(int attention_serial_count) {
        this.attention_serial_count = attention_serial_count;
    }

    public void setArticlepublic_num(int articlepublic_num) {
        this.articlepublic_num = articlepublic_num;
    }

    public void setArticlereft_num(int articlereft_num) {
        this.articlereft_num = articlereft_num;
    }

    public void setArticlesecret_num(int articlesecret_num) {
        this.articlesecret_num = articlesecret_num;
    }

    /**
     * Returns attentionBlogUid, not an id taken from the profile fields.
     */
    @Override
    public String getAttentionOptionId() {
        return attentionBlogUid;
    }

    /**
     * Example: a fresh object with is_attention 1 returns 1. After setAttentionState(110) it
     * returns 110 while is_attention stays 1. After retAttentionState it returns 1 again.
     */
    @Override
    public int getAttentionState() {
        if (attentionState == -1){
            return getIs_attention();
        }
        return attentionState;
    }

    /**
     * Resetting to -1 drops only the override and leaves is_attention alone, so the last state
     * other than 110 that was set stays visible.
     */
    @Override
    public void retAttentionState() {
        attentionState = -1;
    }

    @Override
    public void setAttentionState(int attentionState) {
        // The override is stored first, so getAttentionState returns this value at once, whatever
        // it is.
        this.attentionState = attentionState;
        // 110 不写入 is_attention
        if (attentionState != 110){
            // Only states other than 110 reach is_attention; for example, setAttentionState(0)
            // makes getIs_attention() return 0 and isAttention() return false.
            setIs_attention(attentionState);
        }
    }

    /**
     * Debug text of profile fields; attentionState and attentionBlogUid are not printed, so the
     * is_attention shown here may differ from getAttentionState().
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "blog_hits_num='" + blog_hits_num + '\'' +
                ", article_count=" + article_count +
                ", articlepublic_num=" + articlepublic_num +
                ", articlesecret_num=" + articlesecret_num +
                ", articlereft_num=" + articlereft_num +
                ", attention_count=" + attention_count +
                ", attention_by_count=" + attention_by_count +
                ", userpoint_num=" + userpoint_num +
                ", user_nick='" + user_nick + '\'' +
                ", user_pic_small='" + user_pic_small + '\'' +
                ", user_pic_big='" + user_pic_big + '\'' +
                ", last_update_time='" + last_update_time + '\'' +
                ", register_time='" + register_time + '\'' +
                ", user_bgpic='" + user_bgpic + '\'' +
                ", vip_type=" + vip_type +
                ", is_attention=" + is_attention +
                ", beliked_num=" + beliked_num +
                ", ilike_num=" + ilike_num +
                ", theme_count=" + theme_count +
                ", attention_theme_count=" + attention_theme_count +
                ", serial_count=" + serial_count +
                '}';
    }
}
