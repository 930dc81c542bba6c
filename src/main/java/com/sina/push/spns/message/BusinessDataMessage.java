/*
 * Wraps an opaque byte block and serializes it unchanged as a type-27 RawPacket, tagged with the
 * current encryptState and the next sendState value.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

import java.util.Arrays;

/**
 * 业务数据透传消息
 *
 */
public class BusinessDataMessage {

	private byte[] block;

	/*
	 * change this message to socket packet2
	 */
	public RawPacket toPacket() {
		PacketBuilder builder = new PacketBuilder((byte) SocketConnection.encryptState, (byte) 27,
				(byte) SocketConnection.sendState++);
		builder.putBytes(this.block);
		return builder.build();
	}

	public BusinessDataMessage(byte[] data) {
		super();
		// Keeps the caller's array, so later changes to it appear in the packet.
		this.block = data;
	}

	@Override
	public String toString() {
		return "BusinessData [ block=" + Arrays.toString(block) + " ]";
	}
}
