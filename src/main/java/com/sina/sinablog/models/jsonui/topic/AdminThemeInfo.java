/*
 * Represents an administered or followed topic adapted to the recommendation and contribution
 * interfaces. Title comes from the inherited channel name and the option id from the inherited
 * channel id, while content is built from a string resource. Attention state follows an override
 * scheme: attentionState starts at -1, and getAttentionState falls back to the parsed
 * is_focus_include until setAttentionState stores a value. retAttentionState drops the override.
 * titleResId and needMore are plain display state with defaults -1 and false.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.R;

public class AdminThemeInfo extends ThemeInfoSample implements IRecommend, IContributeOption {
    private int blog_count;
    private String createtime;
    private String creater_nick;
    private String admin_status;

    private int focus_count;
    private String id;
    /**
     * Gson fills this from either is_focus or is_include when reading.
     */
    @SerializedName(alternate = {"is_include"}, value = "is_focus")
    private int is_focus_include;
    private String status;
    private String pic;
    private int titleResId = -1;
    private boolean needMore = false;
    private int attentionState = -1;

    public int getBlog_count() {
        return this.blog_count;
    }

    public void setBlog_count(int blog_count) {
        this.blog_count = blog_count;
    }

    public int getFocus_count() {
        return this.focus_count;
    }

    public void setFocus_count(int focus_count) {
        this.focus_count = focus_count;
    }

    public String getAdmin_status() {
        return this.admin_status;
    }

    public void setAdmin_status(String admin_status) {
        this.admin_status = admin_status;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_focus_include() {
        return this.is_focus_include;
    }

    public void setIs_focus_include(int is_focus_include) {
        this.is_focus_include = is_focus_include;
    }

    @Override
    public int getAttentionState() {
        if (this.attentionState == -1) {
            return getIs_focus_include();
        }
        return this.attentionState;
    }

    @Override
    public void retAttentionState() {
        this.attentionState = -1;
    }

    @Override
    public String getAddActionType() {
        // The same "1" for every instance of this type.
        return "1";
    }

    @Override
    public void setAttentionState(int attentionState) {
        this.attentionState = attentionState;
        // 110 is stored only as the override; every other value also replaces is_focus_include, so
        // it remains after retAttentionState. For example, setAttentionState(0) then
        // retAttentionState() reads 0.
        if (attentionState != 110) {
            this.setIs_focus_include(attentionState);
        }
    }

    @Override
    public String getAttentionOptionId() {
        return this.getChannel_id();
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTitleResId() {
        return this.titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public boolean getNeedMore() {
        return this.needMore;
    }

    public void setNeedMore(boolean needMore) {
        this.needMore = needMore;
    }

    @Override
    public String getContent(Context context) {
        // Fills my_theme_content with creator nick, blog count and focus count in that order,
        // autoboxing the two ints. Resources come from the given context, which must not be null.
        return context.getResources().getString(R.string.my_theme_content, new Object[]{this.creater_nick, this.blog_count, this.focus_count});
    }

    @Override
    public String getTitle() {
        return this.getChannel_name();
    }

    @Override
    public String getPic() {
        return this.pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public String getTime() {
        // Always null for this type.
        return null;
    }

    /**
     * True only when status is exactly "2"; null or any other text gives false.
     */
    public boolean isPendingReview() {
        return "2".equals(status);
    }
}
