/*
 * Represents a followed topic in the attention list, mapping its latest article title, publish
 * date, picture and read flag onto IAttention. Identity is the inherited channel id: equals and
 * hashCode both use it and getOptionId returns it. Two instances with the same channel id
 * therefore count as one entry in hash-based collections.
 */
package com.sina.sinablog.models.jsonui.topic;

public class AttentionThemeInfo extends ThemeInfoSample implements IAttention {
    private String channel_latest_article_id;
    private String channel_latest_article_title;
    /**
     * Starts as an empty string, so getTime returns "" rather than null until a date is set.
     */
    private String channel_latest_article_pubdate = "";//日志发布时间
    private int is_read;//0未读，1已读

    /**
     * Also defaults to "" and is only stored and returned; no method here compares it with the
     * current date.
     */
    private String channel_latest_article_pubdate_old = "";
    private String channel_pic;

    public String getChannel_latest_article_id() {
        return this.channel_latest_article_id;
    }

    public void setChannel_latest_article_id(String channel_latest_article_id) {
        this.channel_latest_article_id = channel_latest_article_id;
    }

    public String getChannel_latest_article_title() {
        return this.channel_latest_article_title;
    }

    public void setChannel_latest_article_title(String channel_latest_article_title) {
        this.channel_latest_article_title = channel_latest_article_title;
    }

    public int getIs_read() {
        return this.is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getChannel_latest_article_pubdate() {
        return this.channel_latest_article_pubdate;
    }

    public void setChannel_latest_article_pubdate(String channel_latest_article_pubdate) {
        this.channel_latest_article_pubdate = channel_latest_article_pubdate;
    }

    public String getChannel_latest_article_pubdate_old() {
        return this.channel_latest_article_pubdate_old;
    }

    public void setChannel_latest_article_pubdate_old(String channel_latest_article_pubdate_old) {
        this.channel_latest_article_pubdate_old = channel_latest_article_pubdate_old;
    }

    @Override
    public boolean equals(Object o) {
        // Only another AttentionThemeInfo with a non-null channel id can be equal. If the
        // argument's channel id is null the result is false, even when the argument is this same
        // object.
        if (o == null) {
            return false;
        }
        if (o instanceof AttentionThemeInfo) {
            AttentionThemeInfo data = (AttentionThemeInfo) o;
            if (data.getChannel_id() != null) {
                return data.getChannel_id().equals(getChannel_id());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Requires a non-null channel id. Equal objects share a channel id string and so produce
        // the same hash; for example, a channel id of "" gives 0 * 47 = 0.
        return getChannel_id().hashCode() * 47;
    }

    @Override
    public String getContent() {
        return this.channel_latest_article_title;
    }

    @Override
    public String getTime() {
        return this.channel_latest_article_pubdate;
    }

    @Override
    public String getPic() {
        return this.channel_pic;
    }

    @Override
    public String getTitle() {
        return this.getChannel_name();
    }

    @Override
    public boolean isRead() {
        // Only 1 counts as read; 0 and any other value give false.
        return is_read == 1;
    }

    public String getChannel_pic() {
        return this.channel_pic;
    }

    public void setChannel_pic(String channel_pic) {
        this.channel_pic = channel_pic;
    }

    @Override
    public String getOptionId() {
        return this.getChannel_id();
    }
}
