/*
 * Feed item that adds serial and theme blocks to FeedSample and meets IAttention with fixed
 * results. Every interface getter returns null, and isRead returns false regardless of the
 * inherited is_read field, so data must be read from the fields.
 */
package com.sina.sinablog.models.jsonui;

import com.sina.sinablog.models.jsonui.serial.ArticleSerialInfo;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.models.jsonui.topic.ThemeInfoInArticle;

public class FeedUserAttention extends FeedSample implements IAttention {
    public ArticleSerialInfo serial_info;
    public ThemeInfoInArticle theme_info;

    /**
     * Returns null rather than the inherited content field, so read content directly to get the
     * text.
     */
    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getOptionId() {
        return null;
    }

    @Override
    public String getPic() {
        return null;
    }

    @Override
    public String getTime() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isRead() {
        return false;
    }
}
