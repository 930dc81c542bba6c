/*
 * Builds a heartbeat as a type-16 RawPacket that holds the device id and the app id, using the
 * current encryptState and the next sendState value.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

/**
 * 心跳消息体
 *
 */
public class HeartBeatMessage {

	private String aid; // 设备唯一标识
	private int appId; // 应用的appid

	/*
	 * change this message to socket packet2
	 */
	public RawPacket toPacket() {
		PacketBuilder builder = new PacketBuilder((byte) SocketConnection.encryptState, (byte) 16,
				(byte) SocketConnection.sendState++);
		// aid comes first, then appId in 2 bytes, the same order the constructor takes.
		return builder.putString(this.aid)
				.putFixed(this.appId, 2)
				.build();
	}
	
	public HeartBeatMessage(String aid, int appid) {
		super();
		this.aid = aid;
		this.appId = appid;
	}

	@Override
	public String toString() {
		return "HeartBeatMessage [aid=" + aid + ", appid=" + appId + "]";
	}

}
