/*
 * Holds the identity for a business connect request and serializes it as a type-21 RawPacket,
 * using the current encryptState and the next sendState value. It carries the same kinds of fields
 * as AuthMessage, but in a different wire order and with a long uid.
 */
package com.sina.push.spns.message;

import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.PacketBuilder;
import com.sina.push.spns.socket.SocketConnection;

/**
 * Socket协议业务连接请求
 *
 */
public class ConnectMessage {

	private String gdid; // 设备DNA指纹
	private String aid; // 设备android id
	private String clientUa; // 客户端User Agent
	/**
	 * A long here, written whole by putLong, unlike the int uid that AuthMessage packs into 4
	 * bytes.
	 */
	private long uid; // 用户号
	private String gsid; // 用户身份gsid
	private int appId; // 应用在微博的appid
	private String tokenId; // 设备DNA指纹号，非gdid，用于算tokenid用的
	private int master; // 是否是主应用（和设备的一对一关系，0否;1是）否

	/*
	 * change this message to socket packet2
	 */
	public RawPacket toPacket() {
		// aid + gdid + clientUa + appId + gsid + uid + tokenId + master
		PacketBuilder builder = new PacketBuilder((byte) SocketConnection.encryptState, (byte) 21,
				(byte) SocketConnection.sendState++);
		// Order is aid, gdid, clientUa, appId in 2 bytes, gsid, uid, tokenId, then master in 1
		// byte.
		return builder.putString(this.aid).putString(this.gdid).putString(this.clientUa)
				.putFixed(this.appId, 2)
				.putString(this.gsid).putLong(this.uid).putString(this.tokenId)
				.putFixed(this.master, 1)
				.build();
	}

	public ConnectMessage(String aid, String gdid, String clientUa, int appid, String gsid, long uid, String tokenid,
			int master) {
		this.aid = aid;
		this.gdid = gdid;
		this.clientUa = clientUa;
		this.appId = appid;
		this.gsid = gsid;
		this.uid = uid;
		this.tokenId = tokenid;
		this.master = master;
	}

	@Override
	public String toString() {
		return "ConnectMessage [aid=" + aid + ", gdid=" + gdid + ", client_ua=" + clientUa + ", appid=" + appId
				+ ", gsid=" + gsid + ", uid=" + uid + ", tokenid=" + tokenId
				+ ", master=" + master + "]";
	}

}
