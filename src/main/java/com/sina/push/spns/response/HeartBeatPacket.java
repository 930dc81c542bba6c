/*
 * Filled from a type 17 body's two big-endian unsigned bytes, so heartBeatTime ranges from 0 to
 * 65535 seconds.
 */
package com.sina.push.spns.response;

/** The answer to a heartbeat (type 17), with the interval the server wants, in seconds. */
public class HeartBeatPacket extends Packet {
    public int heartBeatTime;

    public int getHeartBeatTime() {
        return heartBeatTime;
    }

    @Override
    public String toString() {
        return "HeartBeatPacket [heartBeatTime=" + heartBeatTime + "]";
    }
}
