/*
 * Channel data as it appears attached to an article. It adds its own id, a contribution status,
 * bt_status, a channel type read from the JSON key "class" (which cannot be a Java field name) and
 * channel_pid to ThemeInfoSample. It also maps a status string to a display string resource.
 */
package com.sina.sinablog.models.jsonui.topic;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.R;

/**
 * Description: (主题实体，在文章中 受影响)
 */
public class ThemeInfoInArticle extends ThemeInfoSample {

    private String id;

    /**
     * 投稿状态
     */
    private String status;

    private String bt_status;

    /**
     * 专栏类型
     */
    @SerializedName("class")
    private String themeClass;

    private String channel_pid;



    //投稿状态对应的文案，"2" 以外均为默认文案
    public static int getStatusResId(String status) {
        // Example: "2" gives contribute_status_2, while "1", "0", null or any other text keeps
        // contribute_status_1.
        int statusResId = R.string.contribute_status_1;
        if("2".equals(status)) {
            statusResId = R.string.contribute_status_2;
        }

        return statusResId;
    }


    public String getBt_status() {
        return bt_status;
    }

    public String getChannel_pid() {
        return channel_pid;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getThemeClass() {
        return themeClass;
    }

    public void setBt_status(String bt_status) {
        this.bt_status = bt_status;
    }

    public void setChannel_pid(String channel_pid) {
        this.channel_pid = channel_pid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThemeClass(String themeClass) {
        this.themeClass = themeClass;
    }
}
