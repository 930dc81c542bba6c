/*
 * Channel created by a user, parsed from JSON, with creator picture and nickname, counts and a
 * channel type read from the JSON key "class". Its attention state uses status, not is_focus, as
 * the server value behind a local override, attentionState, where -1 means none. getContent
 * formats a summary using the creator nickname.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.R;

/**
 * Description: (用户创建专栏 实体类)
 */
public class UserCreateThemeInfo extends ThemeInfoSample
                                    implements IContributeOption{
    private String id;
    private String user_pic;
    private String user_nick;
    private String channel_pic;
    private int focus_count;
    private int blog_count;
    @SerializedName("class")
    private String themeClass;

    private int is_focus = 0;
    /**
     * -1 means no override, so getAttentionState returns status; is_focus is never read by the
     * state methods and changes only through setIs_focus.
     */
    private int attentionState = -1;
    private int status;

    @Override
    public String getAttentionOptionId() {
        return getChannel_id();
    }

    @Override
    public int getAttentionState() {
        // Example: status 2 and no override gives 2; after setAttentionState(1) both this and
        // getStatus return 1, while getIs_focus is unchanged.
        return attentionState == -1 ? getStatus() : attentionState;
    }

    @Override
    public String getAddActionType() {
        return "1";
    }

    public int getBlog_count() {
        return blog_count;
    }

    public String getChannel_pic() {
        return channel_pic;
    }

    public String getContent(Context context){
        // Uses the same string resource as ThemeAttentionInfo, but fills it with user_nick where
        // that class uses create_nick.
        return context.getResources().getString(R.string.my_theme_content,user_nick,blog_count,focus_count);
    }

    public int getFocus_count() {
        return focus_count;
    }

    public String getId() {
        return id;
    }

    public int getIs_focus() {
        return is_focus;
    }

    public int getStatus() {
        return status;
    }

    public String getThemeClass() {
        return themeClass;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public String getUser_pic() {
        return user_pic;
    }

    @Override
    public void retAttentionState() {
        // Clearing to -1 makes getAttentionState read status again.
        attentionState = -1;
    }

    @Override
    public void setAttentionState(int attentionState) {
        this.attentionState = attentionState;
        // 110 is a transient state and is not written back to status
        if (attentionState != 110) {
            setStatus(attentionState);
        }
    }

    public void setBlog_count(int blog_count) {
        this.blog_count = blog_count;
    }

    public void setChannel_pic(String channel_pic) {
        this.channel_pic = channel_pic;
    }

    public void setFocus_count(int focus_count) {
        this.focus_count = focus_count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_focus(int is_focus) {
        this.is_focus = is_focus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThemeClass(String themeClass) {
        this.themeClass = themeClass;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }
}
