/*
 * Records a contribution state from a string map plus an int status. The constructor copies the
 * login uid, action type, channel id and article id from the map keys "login_uid", "action_type",
 * "channel_id" and "article_id". The boolean helpers pass action_type or status to
 * ThemeContributeUtils rather than comparing values here.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.ui.article.contribute.ThemeContributeUtils;

import java.util.Map;

/**
 * 投稿状态
 */

public class ContributeStateEvent {
    private String loginBlogId;
    private String action_type;
    private String themeId;
    private String articleId;
    private int status;

    public ContributeStateEvent(Map<String, String> data, int s) {
        // With a null map every string field stays null, but the status is still kept; a missing
        // key also leaves its field null.
        if (data != null) {
            loginBlogId = data.get("login_uid");
            action_type = data.get("action_type");
            themeId = data.get("channel_id");
            articleId = data.get("article_id");
        }
        status = s;
    }

    public String getAction_type() {
        return action_type;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getLoginBlogId() {
        return loginBlogId;
    }

    public int getStatus() {
        return status;
    }

    public String getThemeId() {
        return themeId;
    }

    /**
     * action_type is kept as a string, so the type checks receive it unparsed, including a null
     * value.
     */
    public boolean isActionType_1() {
        return ThemeContributeUtils.isTypeOne(this.action_type);
    }

    public boolean isActionType_2() {
        return ThemeContributeUtils.isTypeTwo(this.action_type);
    }

    /**
     * Each status check forwards the stored int unchanged, so what each value means is decided in
     * ThemeContributeUtils.
     */
    public boolean isStatus_0() {
        return ThemeContributeUtils.isStatusNone(this.status);
    }

    public boolean isStatus_1() {
        return ThemeContributeUtils.isStatusAdded(this.status);
    }

    public boolean isStatus_2() {
        return ThemeContributeUtils.isStatusReviewing(this.status);
    }

    public boolean isStatus_4() {
        return ThemeContributeUtils.isStatusAddedToOther(this.status);
    }

    public boolean isStatus_5() {
        return ThemeContributeUtils.isStatusRejected(this.status);
    }

}
