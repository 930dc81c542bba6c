/*
 * Holds one parsed push response: result and error fields, a reconnect wait, a connect type, an
 * aid, a message count and the list of push messages. Its toString prints them all on one line.
 * Unset ints read as 0 and unset strings as null.
 */
package com.sina.push.spns.response;

import java.util.ArrayList;

public class HttpPushMsgPacket
{
    private String aid;
    private int result;
    private int code;
    private String msg;
    private String dext;
    private int reconnectWait;
    private int connectType;
    private int messageCount;


    public void setConnectType(int connectType)
    {
        this.connectType = connectType;
    }

    public int getConnectType()
    {
        return connectType;
    }

    public void setReconnectWait(int reconnectWait)
    {
        this.reconnectWait = reconnectWait;
    }

    public int getReconnectWait()
    {
        return reconnectWait;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * The count is stored as given and is not checked against the size of the list.
     */
    public void setMessageCount(int mCount)
    {
        this.messageCount = mCount;
    }

    public int getMessageCount()
    {
        return messageCount;
    }

    public void setAid(String aid)
    {
        this.aid = aid;
    }

    public String getAid()
    {
        return aid;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public int getResult()
    {
        return result;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setDext(String dext)
    {
        this.dext = dext;
    }

    public String getDext()
    {
        return dext;
    }

    /**
     * The list is created with the object, so it is never null; getPushMsgList hands out this same
     * list, so changes made through it change the packet.
     */
    private ArrayList mPushMsgList = new ArrayList();

    public void addPushMsg(PushMsgPacket packet)
    {
        mPushMsgList.add(packet);
    }

    public ArrayList getPushMsgList()
    {
        return mPushMsgList;
    }

    /**
     * Example: result 1, code 0 and one message with id 5 give "HttpPushMsgPacket = result:1
     * code:0 msg:null ..." followed by " msg:(msgid:5 msgData:...)". The message text and each
     * list entry both use the label msg.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("HttpPushMsgPacket = result:").append(this.getResult());
        builder.append(" code:").append(this.getCode());
        builder.append(" msg:").append(this.getMsg());
        builder.append(" dext:").append(this.getDext());
        builder.append(" reconnectWait:").append(this.getReconnectWait());
        builder.append(" aid:").append(this.getAid());
        builder.append(" connectType:").append(this.getConnectType());
        builder.append(" messageCount:").append(this.getMessageCount());

        for (int i = 0; i < this.getPushMsgList().size(); i++)
        {
            PushMsgPacket pushmsgPkt = (PushMsgPacket) this.getPushMsgList().get(i);
            builder.append(" msg:(msgid:").append(pushmsgPkt.getMsgID()).append(" msgData:").append(pushmsgPkt.getMsgData()).append(")");
        }
        return builder.toString();
    }

}
