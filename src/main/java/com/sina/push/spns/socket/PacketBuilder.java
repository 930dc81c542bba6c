/*
 * Assembles one outgoing frame. The constructor writes the type, flag and property bytes, and the
 * put methods append fields in call order. build prefixes everything with its variable-length size
 * and wraps it in a RawPacket. Strings and byte arrays are written as a variable length followed
 * by the data, the layout SocketConnection uses to split the RSA key. Fields carry no tags, so
 * they must be added in the order the receiver expects.
 */
package com.sina.push.spns.socket;

import com.sina.push.spns.utils.PushLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PacketBuilder {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int length = 0;

    private void writeByte(byte b) {
        buffer.write(b);
        this.length++;
    }

    private void writeBytes(byte[] buffs) {
        int len = buffs.length;
        try {
            buffer.write(buffs);
            this.length += len;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 传入协议中的消息类型type,消息拓展field,消息特征依赖field
     */
    public PacketBuilder(byte type, byte flag, byte property) {
        writeFirstByte(type);
        writeSecondByte(flag);
        writeThirdByte(property);
    }

    private PacketBuilder writeFirstByte(byte type) {
        writeByte(type);
        return this;
    }

    private PacketBuilder writeSecondByte(byte flag) {
        writeByte(flag);
        return this;
    }

    private PacketBuilder writeThirdByte(byte property) {
        writeByte(property);
        return this;
    }

    public PacketBuilder putFixed(int value, int numBytes) {
        writeBytes(LengthEncoder.encodeFixed(value, numBytes));
        return this;
    }

    public RawPacket build() {
        byte[] message = buffer.toByteArray();
        int length = message.length;
        // The size covers the three header bytes plus every field, but not the size field itself.
        // Example: a 10-byte message gets the 1-byte prefix 0x0A, 11 bytes in total.
        byte[] size = LengthEncoder.encodeVarLength(length);
        byte[] data = new byte[length + size.length];

        int l = size.length;
        System.arraycopy(size, 0, data, 0, l);
        System.arraycopy(message, 0, data, l, length);
        try {
            buffer.close();
        } catch (IOException e) {
            PushLog.w(e.getMessage());
        }
        return new RawPacket(size.length, data);
    }

    public PacketBuilder putLong(long value) {
        writeBytes(LengthEncoder.encodeLong(value));
        return this;
    }

    public PacketBuilder putString(String str) {
        // Null and empty both become a single 0 byte, which reads back as length 0.
        if (str == null || str.length() == 0) {
            writeByte((byte) 0);
        } else {
            // getBytes uses the platform default charset.
            byte[] data = str.getBytes();
            writeBytes(LengthEncoder.encodeVarLength(data.length));
            writeBytes(data);
        }
        return this;
    }

    public PacketBuilder putBytes(byte[] buffer) {
        // Null writes nothing at all, not even a zero length, unlike putString.
        if (buffer != null) {
            writeBytes(LengthEncoder.encodeVarLength(buffer.length));
            writeBytes(buffer);
        }
        return this;
    }
}
