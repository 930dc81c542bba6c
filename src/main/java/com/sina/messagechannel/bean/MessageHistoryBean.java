/*
 * Maps the response to a history request: an envelope of code, msg and time, plus data holding one
 * HistoryInfo with message-id bounds for a topic and its list of messages. String getters return
 * an empty string in place of null, so callers can compare or print them without a null check.
 * getCode, getData, getHistoryInfo and getMsgs have no such fallback. Unlike MessageBean, the
 * nested types here are inner classes tied to an enclosing instance rather than static ones.
 */
package com.sina.messagechannel.bean;

import com.sina.simplehttp.http.annotation.HttpResponse;
import com.sina.simplehttp.http.common.DefaultResponseParser;

import java.io.Serializable;
import java.util.List;

@HttpResponse(parser = DefaultResponseParser.class)
public class MessageHistoryBean implements Serializable {


    private int code;
    /**
     * Null when the response has no data key, so callers must check it before reaching
     * historyInfo.
     */
    private DataBean data;
    private String msg;
    private String time;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public class DataBean implements Serializable {

        private HistoryInfo historyInfo;
        public HistoryInfo getHistoryInfo() {
            return historyInfo;
        }

        public void setHistoryInfo(HistoryInfo historyInfo) {
            this.historyInfo = historyInfo;
        }

    }

    public class HistoryInfo implements Serializable {

        private String minMsgId;
        private String maxMsgId;
        private String latestMsgId;
        private String topic;
        private String mockCurrentMsgId;
        /**
         * Can be null, unlike the string fields, because its getter returns it as is.
         */
        private List<MessageItemBean> msgs;

        public String getMinMsgId() {
            return minMsgId == null ? "" : minMsgId;
        }

        public void setMinMsgId(String minMsgId) {
            this.minMsgId = minMsgId;
        }

        public String getMaxMsgId() {
            return maxMsgId == null ? "" : maxMsgId;
        }

        public void setMaxMsgId(String maxMsgId) {
            this.maxMsgId = maxMsgId;
        }

        public String getLatestMsgId() {
            return latestMsgId == null ? "" : latestMsgId;
        }

        public void setLatestMsgId(String latestMsgId) {
            this.latestMsgId = latestMsgId;
        }

        public String getTopic() {
            return topic == null ? "" : topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getMockCurrentMsgId() {
            return mockCurrentMsgId == null ? "" : mockCurrentMsgId;
        }

        public void setMockCurrentMsgId(String mockCurrentMsgId) {
            this.mockCurrentMsgId = mockCurrentMsgId;
        }

        public List<MessageItemBean> getMsgs() {
            return msgs;
        }

        public void setMsgs(List<MessageItemBean> msgs) {
            this.msgs = msgs;
        }


    }
}
