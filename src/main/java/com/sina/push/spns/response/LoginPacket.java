/*
 * BinMessageParser fills it from a type 15 body whose only field is one unsigned byte.
 */
package com.sina.push.spns.response;

/** The answer to a login (type 15): result 0 opens the data state. */
public class LoginPacket extends Packet {
    public int result;

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "LoginPacket [result=" + result + "]";
    }
}
