/*
 * Wraps the byte block of an RC4 key request and serializes it as a type-4 RawPacket, using the
 * current encryptState and the next sendState value.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

import java.util.Arrays;

/**
 * 请求RC4密钥消息体
 * 
 */
public class C2SRC4KeyMessage {

	private byte[] block;

	public C2SRC4KeyMessage(byte[] block) {
		super();
		this.block = block;
	}

	/*
	 * change this message to socket packet2
	 */
	public RawPacket toPacket() {
		// sendState++ runs when the builder is created, and the cast keeps only its low 8 bits, so
		// 255 becomes -1 and 256 becomes 0.
		PacketBuilder builder = new PacketBuilder((byte) SocketConnection.encryptState, (byte) 4,
				(byte) SocketConnection.sendState++);
		builder.putBytes(this.block);
		return builder.build();
	}

	@Override
	public String toString() {
		return "C2SRC4KeyMessage [block=" + Arrays.toString(block) + "]";
	}

}
