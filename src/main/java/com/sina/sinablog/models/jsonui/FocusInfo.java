/*
 * Home focus image with a picture, a nested title-and-url Link and an int linktype; there are
 * getters only, and nothing here sets them.
 */
package com.sina.sinablog.models.jsonui;

/**
 * 首页焦点图的一项
 */
public class FocusInfo {

    private String pic;
    private Link link;
    private int linktype;

    public String getPic() {
        return pic;
    }

    public Link getLink() {
        return link;
    }

    public int getLinktype() {
        return linktype;
    }

    public static class Link {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
