/*
 * Sends the protocol version as a 4-byte value in a RawPacket.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

/**
 * 发送协议版本号
 *
 */
public class VersionMessage {

	private int protocolVersion = 0;// 协议版本号

	/*
	 * change this message to socket packet2
	 */
	public RawPacket toPacket() {
		// Uses 0 for both the encryption byte and the type instead of
		// SocketConnection.encryptState, yet still consumes a sendState value. protocolVersion
		// stays 0 because nothing in this class changes it.
		PacketBuilder builder = new PacketBuilder((byte) 0, (byte) 0, (byte) SocketConnection.sendState++);
		return builder.putFixed(this.protocolVersion, 4).build();
	}
	
	@Override
	public String toString() {
		return "VersionMessage [protocolversion=" + protocolVersion + "]";
	}


}
