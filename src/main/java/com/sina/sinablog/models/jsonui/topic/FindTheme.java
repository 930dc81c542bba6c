/*
 * Describes a theme in a discovery list and adapts it to IFind, so title, picture, fan count and
 * id come from the theme fields. Attention state has two layers: an override field holds a
 * temporary value, and while it is unset (-1) reads fall through to a persisted default, which
 * protected hooks let subclasses redirect. setAttentionState writes the override and, unless the
 * value is STATE_CHANGING, the default too. retAttentionState clears the override.
 */
package com.sina.sinablog.models.jsonui.topic;

import com.google.gson.annotations.SerializedName;

public class FindTheme implements IFind {
    private String tag_name;
    /**
     * Filled from "fans_num" or "fans_count" in JSON.
     */
    @SerializedName(value = "fans_num", alternate = {"fans_count"})
    private int fans_num;//粉丝数量
    private String theme_id;//话题id
    private String theme_pic;//话题图片地址
    public boolean isSelected;
    public int viewType;
    private String theme_name;//话题名字

    private String theme_desc;//话题描述
    private int is_focus;//是否关注
    private int dbId;
    private String channelId = "";
    /**
     * -1 means no override; any other value hides the persisted default until retAttentionState
     * runs.
     */
    private int attentionState = -1;

    public String getChannelId() {
        return channelId;
    }

    public int getDbId() {
        return dbId;
    }

    @Override
    public String getDesc() {
        return getTheme_desc();
    }

    @Override
    public String getTitle() {
        return theme_name;
    }

    @Override
    public String getPic() {
        return theme_pic;
    }

    @Override
    public int getFansNum() {
        return fans_num;
    }

    public int getFans_num() {
        return fans_num;
    }

    @Override
    public String getIds() {
        return theme_id;
    }

    @Override
    public boolean getIsSelected() {
        return isSelected;
    }

    public int getIs_focus() {
        return is_focus;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getTheme_desc() {
        return theme_desc;
    }

    public String getTheme_id() {
        return theme_id;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public String getTheme_pic() {
        return theme_pic;
    }

    @Override
    public String getAttentionOptionId() {
        return theme_id;
    }

    /**
     * Example: after setAttentionState(110) this returns 110 while is_focus keeps its old value,
     * and after retAttentionState it returns is_focus again.
     */
    @Override
    public int getAttentionState() {
        return attentionState == -1 ? getAttentionStateDefault() : attentionState;
    }

    /**
     * Hook for the persisted value, which RecommendTheme points at a different field.
     */
    protected int getAttentionStateDefault() {
        return getIs_focus();
    }

    @Override
    public void setAttentionState(int state) {
        attentionState = state;
        // The in-progress marker lives only in the override, so clearing the override brings back
        // the earlier persisted value. Any other state is persisted as well.
        if (state != STATE_CHANGING) {
            setAttentionStateDefault(state);
        }
    }

    protected void setAttentionStateDefault(int state) {
        setIs_focus(state);
    }

    @Override
    public void retAttentionState() {
        attentionState = -1;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public void setIs_focus(int is_focus) {
        this.is_focus = is_focus;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public void setTheme_desc(String theme_desc) {
        this.theme_desc = theme_desc;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public void setTheme_pic(String theme_pic) {
        this.theme_pic = theme_pic;
    }

}
