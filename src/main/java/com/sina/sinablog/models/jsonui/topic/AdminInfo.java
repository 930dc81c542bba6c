/*
 * Extends the user summary with administrator data for a topic: record id, channel uid, status,
 * creation time, description, a verified-user flag and nested verification details. Only the
 * status string drives logic, through the two boolean checks; every other field is stored and
 * returned unchanged.
 */
package com.sina.sinablog.models.jsonui.topic;

import java.io.Serializable;

public class AdminInfo extends UserSimpleInfo{
    private String id;
    private String channel_uid;
    /**
     * Compared as text. "1" makes isAdmin true and "2" makes isAdminInvite true; any other value,
     * including null, makes both false.
     */
    private String status;
    private String createtime;
    private String desc;
    /**
     * Held as a String flag; unlike status, no method here tests it.
     */
    private String is_v_user;
    private VipInfo v_user_info;

    public VipInfo getV_user_info() {
        return v_user_info;
    }

    public void setV_user_info(VipInfo v_user_info) {
        this.v_user_info = v_user_info;
    }

    public String getChannel_uid() {
        return this.channel_uid;
    }

    public void setChannel_uid(String channel_uid) {
        this.channel_uid = channel_uid;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatetime() {
        return this.createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIs_v_user() {
        return this.is_v_user;
    }

    public void setIs_v_user(String is_v_user) {
        this.is_v_user = is_v_user;
    }

    public boolean isAdmin(){
        return "1".equals(this.status);
    }

    public boolean isAdminInvite(){
        return "2".equals(this.status);
    }

    /**
     * Implements Serializable, so verification details can be passed whole wherever Java
     * serialization is used, such as an Android Intent extra.
     */
    public static class VipInfo implements Serializable{
        private String verified_type;
        private String verified_reason;
        /**
         * An int, while verified_type and verified_reason are Strings.
         */
        private int verified_code;

        public String getVerified_type() {
            return this.verified_type;
        }
        public void setVerified_type(String verified_type) {
            this.verified_type = verified_type;
        }
        public String getVerified_reason() {
            return this.verified_reason;
        }
        public void setVerified_reason(String verified_reason) {
            this.verified_reason = verified_reason;
        }
        public int getVerified_code() {
            return this.verified_code;
        }
        public void setVerified_code(int verified_code) {
            this.verified_code = verified_code;
        }
    }
}
