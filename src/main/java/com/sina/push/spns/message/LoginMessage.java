/*
 * Builds a login request as a type-14 RawPacket from the device fingerprint, app id, device id and
 * master flag, using the current encryptState and the next sendState value.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

/**
 * Socket协议登录消息（业务无关）
 *
 */
public class LoginMessage {

	private String gdid; // 设备DNA指纹
	private int appId; // 应用在微博的appid
	private String aid; // 设备android id
	private int master;

	public RawPacket toPacket() {
		// gdid + appid + aid+master;
		PacketBuilder builder = new PacketBuilder((byte) SocketConnection.encryptState, (byte) 14,
				(byte) SocketConnection.sendState++);
		// Written as gdid, appId in 2 bytes, aid, then master in 1 byte; the constructor takes its
		// arguments in this order, not in the order it assigns them.
		return builder.putString(this.gdid)
				.putFixed(this.appId, 2)
				.putString(this.aid)
				.putFixed(this.master, 1)
				.build();
	}

	public LoginMessage(String gdid, int appid, String aid, int master) {
		super();
		this.aid = aid;
		this.gdid = gdid;
		this.appId = appid;
		this.master = master;
	}

	@Override
	public String toString() {
		return "LoginMessage [gdid=" + gdid + ", appid=" + appId + ", aid="
				+ aid + ", master=" + master + "]";
	}
}
