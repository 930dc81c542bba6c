/*
 * BinMessageParser fills it from a type 23 body: msgID first, then result as one unsigned byte, 0
 * to 255.
 */
package com.sina.push.spns.response;

/** The answer to a click feedback (type 23): result 0 received, 1 send it again. */
public class ClickMsgPacket extends Packet {
    public String msgID;
    public int result;

    public String getMsgID() {
        return msgID;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ClickMsgPacket [msgID=" + msgID + ", result=" + result + "]";
    }
}
