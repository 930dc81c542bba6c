/*
 * Two paths fill it. BinMessageParser assigns the public fields from a type 19 body, and
 * HttpMessageParser uses the setters and the feedBack field for each pull entry, so both paths
 * give the same shape.
 */
package com.sina.push.spns.response;

/**
 * A pushed message (socket type 19, or one entry of the HTTP pull): its id, its data (see
 * PushDataParser) and whether the server wants a receipt (feedBack 1).
 */
public class PushMsgPacket extends Packet {
    public String msgID;
    public String msgData;
    /**
     * One unsigned byte on the socket; from JSON, 0 when absent.
     */
    public int feedBack;

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgData() {
        return msgData;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    public int getFeedBack() {
        return feedBack;
    }

    @Override
    public String toString() {
        return "PushMsgPacket [msgID=" + msgID + ", feedBack=" + feedBack + ", msgData=" + msgData + "]";
    }
}
