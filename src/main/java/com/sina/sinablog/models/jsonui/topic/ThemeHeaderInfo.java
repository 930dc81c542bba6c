/*
 * Header data for one channel page, extending ThemeInfoInArticle with descriptive text, creator
 * and edit details, counts, flags and a tag name. The audit and contribution switches arrive as
 * strings and are turned into booleans by allowAudit and allowTougao. Follow state uses a server
 * value, is_focus, plus a local override, attentionState, where -1 means none. getAttentionState
 * prefers the override, setAttentionState records it and usually copies it to is_focus, and
 * retAttentionState clears it.
 */
package com.sina.sinablog.models.jsonui.topic;

/**
 * Description: (专栏头部信息)
 */
public class ThemeHeaderInfo extends ThemeInfoInArticle implements IAttentionOption{

    private String class_name;
    private String createip;
    private String createtime;
    /**
     * Kept as a String here, whereas ThemeAttentionInfo and UserCreateThemeInfo hold blog_count as
     * an int.
     */
    private String blog_count;
    private String channel_info;
    private String description;
    private String updatetime;
    private String editip;
    private String edittime;
    private String user_nick;
    private String channel_pic;
    private String creater_pic;
    private String is_audit; //"1" 表示开启
    private String is_tougao; //"1" 表示开启
    private int is_admin;
    private int is_modify_name;
    private int is_focus;
    private int focus_count;
    /**
     * Starts as an empty string, so getChannel_tag_name returns "" rather than null when the key
     * is absent from the JSON and the setter is never called.
     */
    private String channel_tag_name = "";

    /**
     * Calling equals on the literal makes a null or missing is_audit count as off instead of
     * throwing; any value other than "1", such as "0", also gives false.
     */
    public boolean allowAudit() {
        return "1".equals(is_audit);
    }

    public boolean allowTougao() {
        return "1".equals(is_tougao);
    }

    /**
     * -1 means no local override; only getAttentionState, setAttentionState and retAttentionState
     * read or write this field.
     */
    private int attentionState = -1;

    @Override
    public String getAttentionOptionId() {
        return getChannel_id();
    }

    @Override
    public int getAttentionState() {
        // Example: is_focus 0 from the server and no override gives 0; after setAttentionState(1)
        // both this getter and getIs_focus return 1.
        return attentionState == -1 ? getIs_focus() : attentionState;
    }

    public String getBlog_count() {
        return blog_count;
    }

    public String getChannel_info() {
        return channel_info;
    }

    public String getChannel_pic() {
        return channel_pic;
    }

    public String getChannel_tag_name() {
        return channel_tag_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getCreateip() {
        return createip;
    }

    public String getCreater_pic() {
        return creater_pic;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDescription() {
        return description;
    }

    public String getEditip() {
        return editip;
    }

    public String getEdittime() {
        return edittime;
    }

    public int getFocus_count() {
        return focus_count;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public String getIs_audit() {
        return is_audit;
    }

    public int getIs_focus() {
        return is_focus;
    }

    public int getIs_modify_name() {
        return is_modify_name;
    }

    public String getIs_tougao() {
        return is_tougao;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUser_nick() {
        return user_nick;
    }

    @Override
    public void retAttentionState() {
        // Resetting to -1 makes getAttentionState read is_focus again; after a 110 override, that
        // returns the last value stored in is_focus.
        attentionState = -1;
    }

    @Override
    public void setAttentionState(int attentionState) {
        this.attentionState = attentionState;
        // 110 is a transient state and is not written back to is_focus
        if (attentionState != 110) {
            setIs_focus(attentionState);
        }
    }

    public void setBlog_count(String blog_count) {
        this.blog_count = blog_count;
    }

    public void setChannel_info(String channel_info) {
        this.channel_info = channel_info;
    }

    public void setChannel_pic(String channel_pic) {
        this.channel_pic = channel_pic;
    }

    public void setChannel_tag_name(String channel_tag_name) {
        this.channel_tag_name = channel_tag_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setCreateip(String createip) {
        this.createip = createip;
    }

    public void setCreater_pic(String creater_pic) {
        this.creater_pic = creater_pic;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEditip(String editip) {
        this.editip = editip;
    }

    public void setEdittime(String edittime) {
        this.edittime = edittime;
    }

    public void setFocus_count(int focus_count) {
        this.focus_count = focus_count;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public void setIs_audit(String is_audit) {
        this.is_audit = is_audit;
    }

    public void setIs_focus(int is_focus) {
        this.is_focus = is_focus;
    }

    public void setIs_modify_name(int is_modify_name) {
        this.is_modify_name = is_modify_name;
    }

    public void setIs_tougao(String is_tougao) {
        this.is_tougao = is_tougao;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }
}
