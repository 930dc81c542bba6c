/*
 * Reports a click on a pushed message as a type-22 RawPacket that carries the message id, the
 * device id and a time value.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

/**
 * 点击反馈消息
 *
 */
public class ClickFeedBackMessage {

	private String msgId;// 点击消息编码
	private String aid;// 设备唯一标识
	private int time;    // 时间戳

	/*
	 * change this message to socket packet2
	 */
	public RawPacket toPacket() {
		// msgId + aid + time;
		PacketBuilder builder = new PacketBuilder((byte) SocketConnection.encryptState, (byte) 22,
				(byte) SocketConnection.sendState++);
		// Written as msgId, aid, then time in 4 bytes; the constructor takes them in the same
		// order.
		return builder.putString(this.msgId)
				.putString(this.aid)
				.putFixed(this.time, 4)
				.build();
	}
	
	public ClickFeedBackMessage(String msgId, String aid, int time) {
		super();
		this.msgId = msgId;
		this.aid = aid;
		this.time = time;
	}

	/**
	 * msgId is the only field readable from outside.
	 */
	public String getMsgId() {
		return msgId;
	}

	@Override
	public String toString() {
		return "ClickFeedBackMessage [msgid=" + msgId + ", aid=" + aid
				+ ",time=" + time + "]";
	}

}
