/*
 * Holds device and user identity for authentication and turns it into a RawPacket of type 12. Each
 * toPacket call uses the current SocketConnection.encryptState and consumes the next shared
 * SocketConnection.sendState value, so building a packet that is never sent still advances that
 * counter.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

/**
 * 认证信息消息体
 *
 */
public class AuthMessage {
	private String gdid; // 设备DNA指纹
	private String aid; // 设备android id
	private String clientUa; // 客户端User Agent
	private String tokenId; // 设备DNA指纹号，非gdid，用于算tokenid用的
	private int appId; // 应用在微博的appid
	private String gsid; // 用户身份gsid，没有则为空
	private int uid; // 用户号，没有则为0
	private int master; // 是否是主应用（和设备的一对一关系，0否;1是）否

	/*
	 * change this message to socket packet2
	 */
	public RawPacket toPacket() {
		// aid + gdid + clientUa + tokenId + appId + gsid + uid + master;
		PacketBuilder builder = new PacketBuilder((byte) SocketConnection.encryptState, (byte) 12, (byte) SocketConnection.sendState++);
		// Wire order is aid, gdid, clientUa, tokenId, then appId in 2 bytes, gsid, uid in 4 bytes
		// and master in 1 byte; the constructor's parameters follow the same sequence.
		return builder.putString(this.aid)
				.putString(this.gdid)
				.putString(this.clientUa)
				.putString(this.tokenId)
				.putFixed(this.appId, 2)
				.putString(this.gsid)
				.putFixed(this.uid, 4)
				.putFixed(this.master, 1)
				.build();
	}

	public AuthMessage(String aid, String gdid, String clientUa, String tokenid, int appid, String gsid, int uid, int master) {
		super();
		this.aid = aid;
		this.gdid = gdid;
		this.clientUa = clientUa;
		this.tokenId = tokenid;
		this.appId = appid;
		this.gsid = gsid;
		this.uid = uid;
		this.master = master;
	}

	@Override
	public String toString() {
		return "AuthMessage [gdid=" + gdid + ", " + "aid=" + aid + "," + " client_ua=" + clientUa + ", tokenid=" + tokenId
				+ ", appid=" + appId + ", gsid=" + gsid + ", uid=" + uid + ", master=" + master + "]";
	}

}
