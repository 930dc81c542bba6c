/*
 * Gson-mapped feed item that adds channel, video and serial fields to FeedSample. btid and btname
 * hold comma-separated lists, and getFirstBtId and getFirstBtName cut out and cache the first
 * entry. Serial_infoBean is a nested block of strings for one serial. Gson rejects a class
 * hierarchy that declares two fields with the same JSON name, so fields added here must not reuse
 * FeedSample names.
 */
package com.sina.sinablog.models.jsonui;

import android.text.TextUtils;

public class FeedChannel extends FeedSample {
    /**
     * Delimiter for btid and btname. String.split treats it as a regex, which makes no difference
     * for a comma.
     */
    private static final String SPLIT_TAG = ",";
    private String btclass;
    private String btid;
    private String btname;
    /**
     * Caches for the first btid and btname entries. Gson can also fill them if the JSON has these
     * keys, and a non-empty value here is never recomputed.
     */
    private String firstBtId;
    private String firstBtName;
    public String info;
    /**
     * Nested serial block, which is null when the JSON has no serial_info.
     */
    private com.sina.sinablog.models.jsonui.FeedChannel.Serial_infoBean serial_info;
    private String surl;
    private String thumb;
    /**
     * time_length and type are ints and default to 0 when absent.
     */
    private int time_length;
    private int type;
    private String video_url;

    /**
     * Every field here, including the reader and attention numbers, is a String, so callers parse
     * counts themselves.
     */
    public static class Serial_infoBean {
        private String blog_uid;
        private String class_id;
        private String id;
        private String serial_attention_number;
        private String serial_author_nick;
        private String serial_description;
        private String serial_pic;
        private String serial_readers_number;
        private String serial_title;
        private String tag_id;
        private String tag_name;

        public String getBlog_uid() {
            return this.blog_uid;
        }

        public String getClass_id() {
            return this.class_id;
        }

        public String getId() {
            return this.id;
        }

        public String getSerial_attention_number() {
            return this.serial_attention_number;
        }

        public String getSerial_author_nick() {
            return this.serial_author_nick;
        }

        public String getSerial_description() {
            return this.serial_description;
        }

        public String getSerial_pic() {
            return this.serial_pic;
        }

        public String getSerial_readers_number() {
            return this.serial_readers_number;
        }

        public String getSerial_title() {
            return this.serial_title;
        }

        public String getTag_id() {
            return this.tag_id;
        }

        public String getTag_name() {
            return this.tag_name;
        }

        public void setBlog_uid(String blog_uid) {
            this.blog_uid = blog_uid;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSerial_attention_number(String serial_attention_number) {
            this.serial_attention_number = serial_attention_number;
        }

        public void setSerial_author_nick(String serial_author_nick) {
            this.serial_author_nick = serial_author_nick;
        }

        public void setSerial_description(String serial_description) {
            this.serial_description = serial_description;
        }

        public void setSerial_pic(String serial_pic) {
            this.serial_pic = serial_pic;
        }

        public void setSerial_readers_number(String serial_readers_number) {
            this.serial_readers_number = serial_readers_number;
        }

        public void setSerial_title(String serial_title) {
            this.serial_title = serial_title;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
        }
    }

    public String getBtclass() {
        return this.btclass;
    }

    public String getBtid() {
        return this.btid;
    }

    public String getBtname() {
        return this.btname;
    }

    /**
     * Computed on the first call that finds firstBtId empty and btid non-empty, then cached: btid
     * "12,34" gives "12", and "56" gives "56". setBtid does not reset the cache, so a later btid
     * change is not reflected once a value is cached. With an empty btid, the stored firstBtId is
     * returned as is, possibly null.
     */
    public String getFirstBtId() {
        if (TextUtils.isEmpty(this.firstBtId) && !TextUtils.isEmpty(this.btid)) {
            this.firstBtId = this.btid.split(SPLIT_TAG)[0];
        }
        return this.firstBtId;
    }

    /**
     * Follows the same lazy rule for btname: "a,b" gives "a", and the cached value survives later
     * setBtname calls.
     */
    public String getFirstBtName() {
        if (TextUtils.isEmpty(this.firstBtName) && !TextUtils.isEmpty(this.btname)) {
            this.firstBtName = this.btname.split(SPLIT_TAG)[0];
        }
        return this.firstBtName;
    }

    public com.sina.sinablog.models.jsonui.FeedChannel.Serial_infoBean getSerial_info() {
        return this.serial_info;
    }

    public String getSurl() {
        return this.surl;
    }

    public String getThumb() {
        return this.thumb;
    }

    public int getTime_length() {
        return this.time_length;
    }

    public int getType() {
        return this.type;
    }

    public String getVideo_url() {
        return this.video_url;
    }

    public void setBtclass(String btclass) {
        this.btclass = btclass;
    }

    public void setBtid(String btid) {
        this.btid = btid;
    }

    public void setBtname(String btname) {
        this.btname = btname;
    }

    /**
     * Stores the reference as given, without making a copy.
     */
    public void setSerial_info(com.sina.sinablog.models.jsonui.FeedChannel.Serial_infoBean serial) {
        this.serial_info = serial;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTime_length(int time_length) {
        this.time_length = time_length;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
