/*
 * Acknowledges receipt of a pushed message as a type-18 RawPacket that holds the message id and
 * the device id, using the current encryptState and the next sendState value.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

/**
 * 发送给SPNS服务器，反馈消息已收到的消息类型
 *
 */
public class PushFeedBackMessage {

	private String msgId;// 消息编码
	private String aid;// 设备唯一标识

	/*
	 * change this message to socket packet2
	 */
	public RawPacket toPacket() {
		// msgId + aid;
		PacketBuilder builder = new PacketBuilder((byte) SocketConnection.encryptState, (byte) 18,
				(byte) SocketConnection.sendState++);
		// msgId precedes aid, matching the constructor's argument order.
		return builder.putString(this.msgId)
				.putString(this.aid)
				.build();
	}
	
	public PushFeedBackMessage(String msgId, String aid) {
		super();
		this.msgId = msgId;
		this.aid = aid;
	}

	@Override
	public String toString() {
		return "PushFeedBackMessage [msgid=" + msgId + ", aid=" + aid + "]";
	}

}
