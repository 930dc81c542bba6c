/*
 * Maps a polling response: an envelope of code, msg and time, plus a data object with the next
 * polling and socket intervals and one pollingInfo entry per topic. Each entry carries the topic,
 * its maxMsgId and its list of messages. Unlike the other beans here, the getters return fields
 * unchanged, so any of them may be null when the JSON omits the key. Interval values are kept as
 * strings, and any conversion happens outside these classes.
 */
package com.sina.messagechannel.bean;

import com.google.gson.annotations.SerializedName;

import com.sina.simplehttp.http.annotation.HttpResponse;
import com.sina.simplehttp.http.common.DefaultResponseParser;

import java.io.Serializable;
import java.util.List;

@HttpResponse(parser = DefaultResponseParser.class)
public class MessageBean implements Serializable {

    private int code;
    private String msg;
    private String time;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested classes, so they can be created without an enclosing MessageBean.
     */
    public static class DataBean implements Serializable {

        private String nextPollingInterval;
        private String nextSocketInterval;
        private List<PollingInfoBean> pollingInfo;

        public String getNextPollingInterval() {
            return nextPollingInterval;
        }

        public void setNextPollingInterval(String nextPollingInterval) {
            this.nextPollingInterval = nextPollingInterval;
        }

        public String getNextSocketInterval() {
            return nextSocketInterval;
        }

        public void setNextSocketInterval(String nextSocketInterval) {
            this.nextSocketInterval = nextSocketInterval;
        }

        public List<PollingInfoBean> getPollingInfo() {
            return pollingInfo;
        }

        public void setPollingInfo(List<PollingInfoBean> pollingInfo) {
            this.pollingInfo = pollingInfo;
        }

        public static class PollingInfoBean implements Serializable {

            private String maxMsgId;
            private String topic;

            /**
             * The JSON key msgs fills messageList; the setter keeps the JSON name while the getter
             * follows the field name.
             */
            @SerializedName("msgs")
            private List<MessageItemBean> messageList;

            public String getMaxMsgId() {
                return maxMsgId;
            }

            public void setMaxMsgId(String maxMsgId) {
                this.maxMsgId = maxMsgId;
            }

            public List<MessageItemBean> getMessageList() {
                return messageList;
            }

            public void setMsgs(List<MessageItemBean> messageList) {
                this.messageList = messageList;
            }

            public String getTopic() {
                return topic;
            }

            public void setTopic(String topic) {
                this.topic = topic;
            }




        }

    }
}
