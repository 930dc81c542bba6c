/*
 * Wraps a FailureData object, which carries three strings: an admin uid, a channel name and a
 * reason. obtainUIModel returns the wrapper itself, so the same instance serves as its own UI
 * model.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;

public class DataAdminAgreeRefuse extends BaseJsonData<DataAdminAgreeRefuse> {

    private FailureData data;

    public FailureData getData() {
        return this.data;
    }

    public void setData(FailureData data) {
        this.data = data;
    }

    /**
     * Plain holder: each getter returns null until its matching setter runs, because nothing else
     * assigns these fields.
     */
    public static class FailureData {
        private String admin_uid;
        private String channel_name;
        private String reason;

        public String getAdmin_uid() {
            return this.admin_uid;
        }

        public String getChannel_name() {
            return this.channel_name;
        }

        public String getReason() {
            return this.reason;
        }

        public void setAdmin_uid(String admin_uid) {
            this.admin_uid = admin_uid;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    public DataAdminAgreeRefuse obtainUIModel() {
        return this;
    }
}
