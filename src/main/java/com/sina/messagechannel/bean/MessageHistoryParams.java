/*
 * Holds the parameters of a history query. Its getters fill in defaults for unset values: "-1" for
 * each of the three msgid4 ids when null or empty, "forward" for direction, "asc" for order, 200
 * for a size of 0, and an empty string for a null topic or msgId. Only the getters apply these
 * defaults. Gson reads fields directly, so an instance serialized with Gson carries the raw
 * values, with msgId written under the key msgid.
 */
package com.sina.messagechannel.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MessageHistoryParams {

    private String topic;
    @SerializedName("msgid")
    private String msgId;
    private String msgid4authUid;
    private String msgid4deviceId;
    private String msgid4weiboUid;
    private String direction;
    private String order;
    private int size;
    /**
     * Has no default and starts false until setReady is called.
     */
    private boolean ready;

    public String getTopic() {
        return topic == null ? "" : topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMsgId() {
        return msgId == null ? "" : msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgid4deviceId() {
        return TextUtils.isEmpty(msgid4deviceId) ? "-1" : msgid4deviceId;
    }

    public void setMsgid4deviceId(String msgid4deviceId) {
        this.msgid4deviceId = msgid4deviceId;
    }

    public String getMsgid4authUid() {
        return TextUtils.isEmpty(msgid4authUid) ? "-1" : msgid4authUid;
    }

    public void setMsgid4authUid(String msgid4authUid) {
        this.msgid4authUid = msgid4authUid;
    }

    public String getMsgid4weiboUid() {
        return TextUtils.isEmpty(msgid4weiboUid) ? "-1" : msgid4weiboUid;
    }

    public void setMsgid4weiboUid(String msgid4weiboUid) {
        this.msgid4weiboUid = msgid4weiboUid;
    }

    public String getDirection() {
        return TextUtils.isEmpty(direction) ? "forward" : direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getOrder() {
        return TextUtils.isEmpty(order) ? "asc" : order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getSize() {
        // Only exactly 0 is replaced: setSize(0) yields 200, while setSize(-5) returns -5
        // unchanged.
        return size == 0 ? 200 : size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
