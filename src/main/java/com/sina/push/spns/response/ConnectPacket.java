/*
 * BinMessageParser assigns these public fields from a type 22 body in this order. result and
 * needAuth are single unsigned bytes, 0 to 255.
 */
package com.sina.push.spns.response;

/** The gateway's answer to a connect (type 22): result 0 names the server to go on with. */
public class ConnectPacket extends Packet {
    public int result;
    /** 1: authenticate at serverIp:serverPort first; 0: log in there directly. */
    public int needAuth;
    public String serverIp;
    /**
     * Two big-endian unsigned bytes, 0 to 65535.
     */
    public int serverPort;

    public int getResult() {
        return result;
    }

    public int getNeedAuth() {
        return needAuth;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    @Override
    public String toString() {
        return "ConnectPacket [result=" + result + ", needAuth=" + needAuth + ", server=" + serverIp + ":" + serverPort + "]";
    }
}
