/*
 * Models a page of newest serials: two long marks and a list of entries. Each entry has numeric
 * blog and class ids, a tag id and name, a title, a picture and an audit pass time. The accessors
 * only store and return fields; nothing is derived or checked.
 */
package com.sina.sinablog.models.jsonui.serial;

import java.util.List;

public class SerialNewest {
    private long startMark;
    private long endMark;
    /**
     * Null until assigned; check before iterating.
     */
    private List<SerialListBean> serial_list;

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

    public List<SerialListBean> getSerial_list() {
        return this.serial_list;
    }

    public void setSerial_list(List<SerialListBean> serial_list) {
        this.serial_list = serial_list;
    }

    public static class SerialListBean {
        /**
         * The two ids are primitives, so an entry without them reads 0 rather than null. This
         * differs from SerialHot, where blog_uid is a String that stays null.
         */
        private long blog_uid;
        private String tag_id;
        private String tag_name;
        private String serial_title;
        private String serial_pic;
        /**
         * Kept as raw text; no parsing or formatting happens in this class.
         */
        private String audit_pass_time;
        private int class_id;

        public long getBlog_uid() {
            return this.blog_uid;
        }

        public void setBlog_uid(long blog_uid) {
            this.blog_uid = blog_uid;
        }

        public String getTag_id() {
            return this.tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public String getTag_name() {
            return this.tag_name;
        }

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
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

        public String getAudit_pass_time() {
            return this.audit_pass_time;
        }

        public void setAudit_pass_time(String audit_pass_time) {
            this.audit_pass_time = audit_pass_time;
        }

        public int getClass_id() {
            return this.class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }
    }
}
