/*
 * Models the reply to a comment post. result carries the post's details, a status with a numeric
 * code and message, and the posting user. isSucc decides success from result.status alone.
 */
package com.sina.sinablog.models.jsondata;

public class DataCommentSubmit extends BaseJsonData<DataCommentSubmit> {
    public CommentSubmit result;

    @Override
    public boolean isSucc() {
        // Comparing String.valueOf of the code with "0" is the same test as getCode() == 0.
        return "0".equals(String.valueOf(result.status.getCode()));
    }

    @Override
    public DataCommentSubmit obtainUIModel() {

        return this;
    }

    /**
     * These are non-static inner classes, so each instance is tied to an enclosing
     * DataCommentSubmit. Their private fields have getters only.
     */
    public class CommentSubmit {
        private String encoding;

        private String language;

        private String id;

        private String filter_code;

        private String time;

        private String filter_msg;

        private String content;

        private String blog_code;
        /**
         * status and user are public, while the other fields are reached through getters.
         */
        public CommentStatus status;

        public CommentUser user;

        public String getBlog_code() {
            return blog_code;
        }

        public String getContent() {
            return content;
        }

        public String getEncoding() {
            return encoding;
        }

        public String getFilter_code() {
            return filter_code;
        }

        public String getFilter_msg() {
            return filter_msg;
        }

        public String getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getTime() {
            return time;
        }
    }

    public class CommentStatus {
        private int code;

        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

    }

    public class CommentUser {
        private String id;

        private String nick;

        public String getId() {
            return id;
        }

        public String getNick() {
            return nick;
        }

    }
}
