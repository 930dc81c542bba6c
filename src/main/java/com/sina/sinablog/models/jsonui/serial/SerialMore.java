/*
 * Models a page of recommended serials: a total count, two long marks and a list of entries. Each
 * entry carries numeric blog and class ids, a title, a picture and a reader count, and every
 * accessor only stores or returns its field.
 */
package com.sina.sinablog.models.jsonui.serial;

import java.util.List;

public class SerialMore {
    /**
     * Kept separately from the list; nothing here ties it to serial_list.size().
     */
    private int total_count;
    private long startMark;
    private long endMark;
    /**
     * Null until set, so check it before iterating.
     */
    private List<MoreRecommendSerialListBean> serial_list;

    public int getTotal_count() {
        return this.total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public long getStartMark() {
        return this.startMark;
    }

    public void setStartMark(long startMark) {
        this.startMark = startMark;
    }

    public long getEndMark() {
        return this.endMark;
    }

    public void setEndMark(long endMark) {
        this.endMark = endMark;
    }

    public List<MoreRecommendSerialListBean> getSerial_list() {
        return this.serial_list;
    }

    public void setSerial_list(List<MoreRecommendSerialListBean> serial_list) {
        this.serial_list = serial_list;
    }

    public static class MoreRecommendSerialListBean {
        /**
         * Numeric here, while SerialHot and UserSerial keep blog_uid as a String. Moving an id
         * between these models needs a conversion such as String.valueOf(getBlog_uid()).
         */
        private long blog_uid;
        /**
         * A primitive int, so it reads 0 until a value is assigned.
         */
        private int class_id;
        private String serial_title;
        private String serial_pic;
        private int serial_readers_number;

        public long getBlog_uid() {
            return this.blog_uid;
        }

        public void setBlog_uid(long blog_uid) {
            this.blog_uid = blog_uid;
        }

        public int getClass_id() {
            return this.class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public String getSerial_title() {
            return this.serial_title;
        }

        public void setSerial_title(String serial_title) {
            this.serial_title = serial_title;
        }

        public String getSerial_pic() {
            return this.serial_pic;
        }

        public void setSerial_pic(String serial_pic) {
            this.serial_pic = serial_pic;
        }

        public int getSerial_readers_number() {
            return this.serial_readers_number;
        }

        public void setSerial_readers_number(int serial_readers_number) {
            this.serial_readers_number = serial_readers_number;
        }
    }
}
