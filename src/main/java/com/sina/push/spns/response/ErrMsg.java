/*
 * Filled only inside BinMessageParser, which raises its text as an exception instead of returning
 * it.
 */
package com.sina.push.spns.response;

/** An error the server reported (type 3): its number and text. */
public class ErrMsg extends Packet {
    public int errno;
    public String errmsg;

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
