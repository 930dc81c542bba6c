/*
 * Maps one message from the polling and history responses, with the keys msgid and roomid mapped
 * onto camel-case fields. Only type and pritype fall back to an empty string. The other getters
 * return their fields unchanged, so msgId, topic, uuid and content may be null, and roomId and
 * createTime are 0 when absent. createTime is an int, so any fractional part in the JSON value is
 * not kept.
 */
package com.sina.messagechannel.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageItemBean implements Serializable {
    @SerializedName("msgid")
    private String msgId;
    @SerializedName("roomid")
    private int roomId;
    private String type;
    private String pritype;
    private String topic;
    private String uuid;
    /**
     * Stored as an int, which caps the value at Integer.MAX_VALUE (2147483647).
     */
    private int createTime;
    private String content;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgid) {
        this.msgId = msgid;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPritype() {
        return pritype == null ? "" : pritype;
    }

    public void setPritype(String pritype) {
        this.pritype = pritype;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
