/*
 * Holds one tag's serial listing: a tag id, start and end marks, and a list of SerialListBean
 * entries whose fields, including the readers number and the audit pass time, are all kept as
 * Strings.
 */
package com.sina.sinablog.models.jsonui.serial;

import java.util.List;

public class SerialClassifiedBlog {

    private String tag_id;
    /**
     * The marks are plain longs, and nothing here checks that startMark is at most endMark.
     */
    private long startMark;
    private long endMark;

    /**
     * Null until setSerial_list is called, since no empty list is created.
     */
    private List<SerialListBean> serial_list;

    public long getEndMark() {
        return endMark;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up here.
     */
    public List<SerialListBean> getSerial_list() {
        return serial_list;
    }

    public long getStartMark() {
        return startMark;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setEndMark(long endMark) {
        this.endMark = endMark;
    }

    public void setSerial_list(List<SerialListBean> serial_list) {
        this.serial_list = serial_list;
    }

    public void setStartMark(long startMark) {
        this.startMark = startMark;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    /**
     * Static nested, so entries can be created without an outer instance; it shares its simple
     * name with SerialHome.SerialListBean, so code that uses both must qualify one.
     */
    public static class SerialListBean {
        private String blog_uid;
        private String class_id;
        private String serial_title;
        private String serial_pic;
        private String user_pic;
        /**
         * A String with no parsing here; callers that compare or format the time must parse it
         * themselves.
         */
        private String audit_pass_time;
        private String serial_author_nick;
        /**
         * Kept as a String, unlike the int serial_readers_number in SerialDetail, so numeric use
         * needs parsing first.
         */
        private String serial_readers_number;

        public String getAudit_pass_time() {
            return audit_pass_time;
        }

        public String getBlog_uid() {
            return blog_uid;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getSerial_author_nick() {
            return serial_author_nick;
        }

        public String getSerial_pic() {
            return serial_pic;
        }

        public String getSerial_readers_number() {
            return serial_readers_number;
        }

        public String getSerial_title() {
            return serial_title;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public void setAudit_pass_time(String audit_pass_time) {
            this.audit_pass_time = audit_pass_time;
        }

        public void setBlog_uid(String blog_uid) {
            this.blog_uid = blog_uid;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setSerial_author_nick(String serial_author_nick) {
            this.serial_author_nick = serial_author_nick;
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

        public void setUser_pic(String user_pic) {
            this.user_pic = user_pic;
        }
    }
}
