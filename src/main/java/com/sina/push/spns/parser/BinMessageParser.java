/*
 * Turns one framed packet into a typed response object. parse switches on the frame's type byte,
 * and a Body cursor reads that type's fields in wire order from the frame's body. Error packets
 * and unknown types never return; they become PushRequestException, as does a body that ends
 * before its fields do. Body keeps a single position, so each type's reads must follow the layout
 * in the class comment's table exactly.
 */
package com.sina.push.spns.parser;

import com.sina.push.spns.exception.PushRequestException;
import com.sina.push.spns.exception.ServerErrorException;
import com.sina.push.spns.response.AuthPacket;
import com.sina.push.spns.response.ClickMsgPacket;
import com.sina.push.spns.response.ConnectPacket;
import com.sina.push.spns.response.DisconnectPacket;
import com.sina.push.spns.response.ErrMsg;
import com.sina.push.spns.response.HeartBeatPacket;
import com.sina.push.spns.response.LoginPacket;
import com.sina.push.spns.response.Packet;
import com.sina.push.spns.response.PushMsgPacket;
import com.sina.push.spns.socket.RawPacket;

import java.io.UnsupportedEncodingException;

/**
 * Reads the packets the push server sends. The frame is the one the client sends
 * ([length][flag][type][seq][body], see PacketBuilder), and so are the body's fields: a string or
 * byte block is a var-length size (LengthEncoder) and its bytes, a number is fixed big-endian.
 * Bodies by type:
 * <pre>
 *  3 error       u16 errno, str errmsg            (raised as PushRequestException)
 * 13 auth        u8 result, str aid, str gatewayIp, u16 gatewayPort
 * 15 login       u8 result
 * 17 heartbeat   u16 heartBeatTime (seconds)
 * 19 push msg    str msgId, str msgData, u8 feedBack
 * 20 disconnect  u8 reason, u16 closeWait, i32 reconnectWait (seconds; -1 never)
 * 22 connect     u8 result, u8 needAuth, str serverIp, u16 serverPort
 * 23 click ack   str msgId, u8 result
 * </pre>
 */
public class BinMessageParser {

    public static Packet parse(RawPacket raw) throws PushRequestException {
        // A null frame is rejected before any offset is read.
        if (raw == null) {
            throw new PushRequestException("no packet");
        }
        // getBody copies the bytes after the header, so Body's position starts at 0 of that copy.
        Body in = new Body(raw.getBody());
        try {
            switch (raw.readType()) {
                case 3: {
                    ErrMsg err = new ErrMsg();
                    err.errno = in.fixed(2);
                    err.errmsg = in.string();
                    // The ErrMsg only supplies the message text: it is wrapped in
                    // ServerErrorException and that text is thrown, so callers never receive it as
                    // a return value.
                    throw new PushRequestException(new ServerErrorException(err).getMessage());
                }
                case 13: {
                    AuthPacket p = new AuthPacket();
                    p.result = in.fixed(1);
                    p.aid = in.string();
                    p.gatewayIp = in.string();
                    p.gatewayPort = in.fixed(2);
                    return p;
                }
                case 15: {
                    LoginPacket p = new LoginPacket();
                    p.result = in.fixed(1);
                    return p;
                }
                case 17: {
                    HeartBeatPacket p = new HeartBeatPacket();
                    p.heartBeatTime = in.fixed(2);
                    return p;
                }
                case 19: {
                    PushMsgPacket p = new PushMsgPacket();
                    p.msgID = in.string();
                    p.msgData = in.string();
                    p.feedBack = in.fixed(1);
                    return p;
                }
                case 20: {
                    DisconnectPacket p = new DisconnectPacket();
                    p.reason = in.fixed(1);
                    p.closeWait = in.fixed(2);
                    p.reconnectWait = in.fixed(4);
                    return p;
                }
                case 22: {
                    ConnectPacket p = new ConnectPacket();
                    p.result = in.fixed(1);
                    p.needAuth = in.fixed(1);
                    p.serverIp = in.string();
                    p.serverPort = in.fixed(2);
                    return p;
                }
                case 23: {
                    ClickMsgPacket p = new ClickMsgPacket();
                    p.msgID = in.string();
                    p.result = in.fixed(1);
                    return p;
                }
                default:
                    // The type is read again for the message text; unknown types are errors, not
                    // ignored.
                    throw new PushRequestException("unknown packet type " + raw.readType());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Any read past the body's end lands here: fixed and varLength index the array
            // directly, and string throws this same exception type, so a truncated body of any
            // type becomes one PushRequestException.
            throw new PushRequestException("short packet of type " + raw.readType());
        }
    }

    /** The fields of a body, read in order. */
    static final class Body {
        /**
         * pos is the next unread byte; every read advances it past exactly what it consumed.
         */
        private final byte[] data;
        private int pos;

        Body(byte[] data) {
            this.data = data;
        }

        /** A big-endian number of n bytes; 4 bytes keep the sign (reconnectWait -1). */
        int fixed(int n) {
            // Shifts in one byte at a time, most significant first: n 2 with 0x01 0xBB gives
            // 0x01BB, 443. For n up to 3 the result is never negative.
            int v = 0;
            for (int i = 0; i < n; i++) {
                v = (v << 8) | (data[pos++] & 0xff);
            }
            return v;
        }

        /**
         * The first byte's top two bits say how many more bytes follow (0 to 3), and its low six
         * bits start the value. 0x41 0x02 reads two bytes, 0x01 then 0x02, giving 258; 0x05 alone
         * gives 5.
         */
        int varLength() {
            int n = ((data[pos] & 0xc0) >> 6) + 1;
            int v = data[pos++] & 0x3f;
            for (int i = 1; i < n; i++) {
                v = (v << 8) | (data[pos++] & 0xff);
            }
            return v;
        }

        String string() throws PushRequestException {
            int len = varLength();
            // Checked up front because new String would throw a different
            // IndexOutOfBoundsException, which parse does not catch; throwing this type routes a
            // short string to the short packet error.
            if (pos + len > data.length) {
                throw new ArrayIndexOutOfBoundsException(pos + len);
            }
            try {
                String s = new String(data, pos, len, "UTF-8");
                // pos moves only after a successful decode.
                pos += len;
                return s;
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this wrap is not
                // expected to run.
                throw new PushRequestException(e.getMessage());
            }
        }
    }
}
