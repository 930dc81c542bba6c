/*
 * Holds a list of subscribed channels read from JSON together with a count and two integer marks,
 * with no logic beyond getters and setters.
 */
package com.sina.sinablog.models.jsonui.quality;

import java.util.List;

public class QualitySubscribeMine {

    /**
     * count, startMark and endMark are ints and read as 0 when the JSON omits them; nothing here
     * ties count to the size of channel_list.
     */
    private int count;
    private int startMark;
    private int endMark;
    /**
     * Null, not empty, when the JSON has no channel_list.
     */
    private List<ChannelListBean> channel_list;

    public List<ChannelListBean> getChannel_list() {
        return channel_list;
    }

    public int getCount() {
        return count;
    }

    public int getEndMark() {
        return endMark;
    }

    public int getStartMark() {
        return startMark;
    }

    public void setChannel_list(List<ChannelListBean> channel_list) {
        this.channel_list = channel_list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEndMark(int endMark) {
        this.endMark = endMark;
    }

    public void setStartMark(int startMark) {
        this.startMark = startMark;
    }

    /**
     * One channel entry; ids, title, image and type are Strings, and channel_tags is a list of
     * plain strings, null when absent.
     */
    public static class ChannelListBean {

        private String channel_id;
        private String channel_title;
        private String channel_img;
        private String channel_type;
        private List<String> channel_tags;

        public String getChannel_id() {
            return channel_id;
        }

        public String getChannel_img() {
            return channel_img;
        }

        public List<String> getChannel_tags() {
            return channel_tags;
        }

        public String getChannel_title() {
            return channel_title;
        }

        public String getChannel_type() {
            return channel_type;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public void setChannel_img(String channel_img) {
            this.channel_img = channel_img;
        }

        public void setChannel_tags(List<String> channel_tags) {
            this.channel_tags = channel_tags;
        }

        public void setChannel_title(String channel_title) {
            this.channel_title = channel_title;
        }

        public void setChannel_type(String channel_type) {
            this.channel_type = channel_type;
        }
    }
}
