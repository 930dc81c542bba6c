/*
 * Describes a user in a discovery list and adapts it to IFind, with name, picture and fan count
 * each read from JSON under either of two key names. getDesc picks the first non-empty resume text
 * and otherwise builds a summary line from the fan and article counts. Attention follows the same
 * override pattern as FindTheme: attentionState at -1 defers to is_attention, a STATE_CHANGING
 * value lives only in the override, and any other value is also written to is_attention.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.models.jsonui.RecommendArticleSimple;
import com.sina.sinablog.util.TimeFormatUtils;

public class FindUser implements IFind {
    private String channelId = "";
    private String uid;
    private String bresume;
    private String wresume;// 非空时优先显示
    /**
     * Gson fills this from "nickname" or "uname"; getTitle and getUser_nick both return it.
     */
    @SerializedName(value = "nickname", alternate = {"uname"})
    private String name;
    @SerializedName(value = "userpic", alternate = {"pic"})
    private String user_pic;
    @SerializedName(value = "fans_num", alternate = {"fans_count"})
    private int fans_num;
    private int article_count;
    private int is_attention;// 是否已关注
    private int is_attention_by;// 是否被对方关注
    private int attentionState = -1;
    public RecommendArticleSimple article_info;
    public boolean isSelected;

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getPic() {
        return user_pic;
    }

    @Override
    public String getDesc() {
        // Checks run in the order wresume, bresume, counts, and TextUtils.isEmpty treats null and
        // "" alike. Example: with wresume "" and bresume null, the result is the formatted fan
        // count, then " · ", then the formatted article count with the article suffix.
        if (!TextUtils.isEmpty(wresume)) {
            return wresume;
        } else if (!TextUtils.isEmpty(bresume)) {
            return bresume;
        } else {
            return TimeFormatUtils.formatFollowerCount(getFansNum()) + " · " + TimeFormatUtils.formatCount(getArticle_count()) + "篇文章";
        }
    }

    @Override
    public int getFansNum() {
        return fans_num;
    }

    @Override
    public String getIds() {
        return uid;
    }

    @Override
    public boolean getIsSelected() {
        return isSelected;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUid() {
        return uid;
    }

    public String getBresume() {
        return bresume;
    }

    public String getUser_nick() {
        return name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public int getFans_num() {
        return fans_num;
    }

    public int getIs_attention_by() {
        return is_attention_by;
    }

    public int getArticle_count() {
        return article_count;
    }

    public int getIs_attention() {
        return is_attention;
    }

    @Override
    public String getAttentionOptionId() {
        return uid;
    }

    @Override
    public int getAttentionState() {
        // With no override, the stored is_attention value is returned; is_attention_by plays no
        // part.
        return attentionState == -1 ? getIs_attention() : attentionState;
    }

    @Override
    public void setAttentionState(int state) {
        attentionState = state;
        // STATE_CHANGING stays in the override only, while other states are persisted too.
        if (state != STATE_CHANGING) {
            setIs_attention(state);
        }
    }


    @Override
    public void retAttentionState() {
        // Resets to -1 so reads return is_attention again.
        attentionState = -1;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBresume(String bresume) {
        this.bresume = bresume;
    }

    public void setUser_nick(String user_nick) {
        this.name = user_nick;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public void setIs_attention_by(int is_attention_by) {
        this.is_attention_by = is_attention_by;
    }

    public void setArticle_count(int article_count) {
        this.article_count = article_count;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public String getWresume() {
        return wresume;
    }

    public void setWresume(String wresume) {
        this.wresume = wresume;
    }
}
