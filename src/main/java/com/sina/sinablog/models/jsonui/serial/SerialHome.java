/*
 * Two-level listing: the top list holds groups with an int id and a name, and each group holds
 * ChildrenBean entries for single serials. Nothing is created up front, so both list levels stay
 * null until their setters run.
 */
package com.sina.sinablog.models.jsonui.serial;

import java.util.List;

public class SerialHome {

    /**
     * Null until setSerial_list is called, so iterating it without a check throws
     * NullPointerException.
     */
    private List<SerialListBean> serial_list;

    public List<SerialListBean> getSerial_list() {
        return serial_list;
    }

    public void setSerial_list(List<SerialListBean> serial_list) {
        this.serial_list = serial_list;
    }

    /**
     * Static nested group entry; it shares its simple name with
     * SerialClassifiedBlog.SerialListBean, so code that uses both must qualify one.
     */
    public static class SerialListBean {

        private int id;
        private String name;
        private List<ChildrenBean> children;

        /**
         * Returns the stored list itself rather than a copy.
         */
        public List<ChildrenBean> getChildren() {
            return children;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Nested inside SerialListBean, so code outside refers to it as
         * SerialHome.SerialListBean.ChildrenBean.
         */
        public static class ChildrenBean {
            /**
             * blog_uid is a long and class_id an int here, whereas the other serial beans keep
             * both as Strings.
             */
            private long blog_uid;
            private int class_id;
            private String serial_description;
            private String serial_title;
            private String serial_author;
            private String serial_author_nick;
            /**
             * The readers number stays a String, as in SerialClassifiedBlog, unlike the int in
             * SerialDetail.
             */
            private String serial_readers_number;
            private String serial_pic;
            private String user_pic;

            /**
             * A primitive, so an entry whose blog_uid was never set reads 0 rather than null.
             */
            public long getBlog_uid() {
                return blog_uid;
            }

            public int getClass_id() {
                return class_id;
            }

            public String getSerial_author() {
                return serial_author;
            }

            public String getSerial_author_nick() {
                return serial_author_nick;
            }

            public String getSerial_description() {
                return serial_description;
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

            /**
             * Takes a long, so a String id from the other beans must be parsed before it can be
             * stored.
             */
            public void setBlog_uid(long blog_uid) {
                this.blog_uid = blog_uid;
            }

            public void setClass_id(int class_id) {
                this.class_id = class_id;
            }

            public void setSerial_author(String serial_author) {
                this.serial_author = serial_author;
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

            public void setUser_pic(String user_pic) {
                this.user_pic = user_pic;
            }
        }
    }
}
