/*
 * Activity page from the update config: the title and url of the page plus a separate title and
 * url used for sharing, all read-only text.
 */
package com.sina.sinablog.models.jsonui;

/**
 * 配置下发的 H5 活动页 (UpdateConfig.activity_list)
 */
public class H5AdData {

    private String title;
    private String url;
    private String share_title;
    private String share_url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }
}
