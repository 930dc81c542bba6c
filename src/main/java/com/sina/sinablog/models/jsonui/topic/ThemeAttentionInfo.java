/*
 * Holds one channel row of a followed-channel list as parsed from JSON, adding a picture, creator
 * nickname and counts to the id, name and owner inherited from ThemeInfoSample. Follow state and
 * contribute state each have a server value (is_focus, is_include), and both share one local
 * override, attentionState, where -1 means no override. The state getters return the override when
 * it is set and the server value otherwise. The setters store the override and copy it into their
 * server field. retAttentionState drops the override so the getters fall back again.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.content.Context;

import com.sina.sinablog.R;

/**
 * Description: (关注\我关注的 实体类)
 */
public class ThemeAttentionInfo extends ThemeInfoSample
        implements IRecommend,IThemeAttention,IContributeOption {

    /**
     * channel_id : string
     * channel_name : string
     * channel_uid : string
     * channel_pic : string
     * create_uid : string
     * create_nick : string
     * blog_count : integer
     * focus_count : integer
     * is_include : integer
     * is_focus : integer
     * id : string
     */

    private String channel_pic;
    private String create_nick;
    private int blog_count;
    private int focus_count;
    private int is_include;
    private String id;
    private int is_focus = 0;
    /**
     * -1 marks no local override. getAttentionState and getContributeState both read this one
     * field, so a value set through either setter shows in both getters until retAttentionState
     * resets it.
     */
    private int attentionState = -1;
    private int status;


    @Override
    public String getAttentionOptionId() {
        return getChannel_id();
    }

    @Override
    public int getAttentionState() {
        // Example: with is_focus 1 and attentionState -1 this returns 1; after
        // setAttentionState(110) it returns 110 while is_focus stays 1.
        return attentionState == -1 ? getIs_focus() : attentionState;
    }

    @Override
    public String getAddActionType() {
        return "2";
    }

    public int getBlog_count() {
        return blog_count;
    }

    public String getChannel_pic() {
        return channel_pic;
    }

    @Override
    public String getTime() {
        return null;
    }

    @Override
    public String getContent(Context context) {
        // Fills the my_theme_content string with the creator nickname, the blog count and the
        // follower count, in that order.
        return context.getResources().getString(R.string.my_theme_content,create_nick,blog_count,focus_count);
    }

    public int getContributeState(){
        return attentionState==-1?getIs_include():attentionState;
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

    public int getIs_include() {
        return is_include;
    }



    @Override
    public String getPic() {
        return channel_pic;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getTitle() {
        return getChannel_name();
    }

    @Override
    public void retAttentionState() {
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

    public void setBlog_count(int blog_count) {
        this.blog_count = blog_count;
    }

    public void setChannel_pic(String channel_pic) {
        this.channel_pic = channel_pic;
    }

    /**
     * Follows the same pattern as setAttentionState but writes is_include; because it shares
     * attentionState, it also changes what getAttentionState returns.
     */
    public void setContributeState(int state){
        attentionState = state;
        if (attentionState != 110) {
            setIs_include(state);
        }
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

    public void setIs_include(int is_include) {
        this.is_include = is_include;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
