/*
 * Filled by BinMessageParser from a type 20 body: reason is one byte and closeWait two unsigned
 * bytes, 0 to 65535.
 */
package com.sina.push.spns.response;

/**
 * The server closes the connection (type 20): close after closeWait seconds, connect again after
 * reconnectWait seconds, or never when it is -1.
 */
public class DisconnectPacket extends Packet {
    public int reason;
    public int closeWait;
    /**
     * Read from four bytes keeping the sign, so FF FF FF FF gives the -1 that means never.
     */
    public int reconnectWait;

    public int getReason() {
        return reason;
    }

    public int getCloseWait() {
        return closeWait;
    }

    public int getReconnectWait() {
        return reconnectWait;
    }

    @Override
    public String toString() {
        return "DisconnectPacket [reason=" + reason + ", closeWait=" + closeWait + ", reconnectWait=" + reconnectWait + "]";
    }
}
