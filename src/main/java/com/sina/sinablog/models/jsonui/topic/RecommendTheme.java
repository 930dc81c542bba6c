/*
 * Extends FindTheme for recommendation and contribution lists. While isLocalIncludePage is set,
 * the inherited attention logic reads and writes is_include instead of is_focus, because FindTheme
 * routes its default through the overridden hooks. Set the flag before touching the state: a value
 * written while it is false lands in is_focus.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.R;

public class RecommendTheme extends FindTheme implements IRecommend, IContributeOption {
    /**
     * Separate from theme_desc; the inherited getDesc still returns theme_desc.
     */
    @SerializedName(value = "description", alternate = {"theme_description"})
    private String description;
    private int is_include;
    private int article_num;
    private String create_uid;
    private String create_nick;
    private boolean isLocalIncludePage;

    public void setDescription(String description) {
        this.description = description;
    }

    public int getArticle_num() {
        return article_num;
    }

    @Override
    protected int getAttentionStateDefault() {
        return isLocalIncludePage ? getIs_include() : getIs_focus();
    }

    @Override
    protected void setAttentionStateDefault(int state) {
        if (isLocalIncludePage) {
            setIs_include(state);
        } else {
            setIs_focus(state);
        }
    }

    public String getCreate_nick() {
        return create_nick;
    }

    public String getCreate_uid() {
        return create_uid;
    }

    public String getDescription() {
        return description;
    }

    public int getIs_include() {
        return is_include;
    }

    public void setArticle_num(int article_num) {
        this.article_num = article_num;
    }

    public void setCreate_nick(String create_nick) {
        this.create_nick = create_nick;
    }

    public void setCreate_uid(String create_uid) {
        this.create_uid = create_uid;
    }

    @Override
    public String getTitle() {
        return getTheme_name();
    }

    @Override
    public String getPic() {
        return getTheme_pic();
    }

    public void setIs_include(int is_include) {
        this.is_include = is_include;
    }

    @Override
    public String getAddActionType() {
        // Constant for every RecommendTheme instance.
        return "2";
    }

    @Override
    public String getContent(Context context) {
        // Fills the my_theme_content resource with the creator nickname, article count and fan
        // count, in that order, so the format string must take those three arguments.
        return context.getResources().getString(R.string.my_theme_content, create_nick, article_num, getFans_num());
    }

    public void setLocalIncludePage(boolean localIncludePage) {
        isLocalIncludePage = localIncludePage;
    }

    @Override
    public String getTime() {
        // Themes carry no time text, so callers receive null.
        return null;
    }

}
