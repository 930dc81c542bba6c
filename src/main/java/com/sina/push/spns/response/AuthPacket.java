/*
 * Plain holder that BinMessageParser fills from a type 13 body, in wire order. The fields are
 * public so the parser assigns them directly; the getters only read them.
 */
package com.sina.push.spns.response;

/** The answer to an auth (type 13): result 0 gives the device's aid and the gateway to log in at. */
public class AuthPacket extends Packet {
    public int result;
    public String aid;
    public String gatewayIp;
    /**
     * Two unsigned big-endian bytes, so 0 to 65535.
     */
    public int gatewayPort;

    public int getResult() {
        return result;
    }

    public String getAid() {
        return aid;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    @Override
    public String toString() {
        return "AuthPacket [result=" + result + ", aid=" + aid + ", gateway=" + gatewayIp + ":" + gatewayPort + "]";
    }
}
