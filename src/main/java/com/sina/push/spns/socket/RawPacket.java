/*
 * Wraps one whole frame's bytes and finds its parts by offset: sizeLength length bytes, then flag,
 * type and seq bytes, then the body. Every offset derives from sizeLength, and the body size
 * follows from buffer.length in both constructors.
 */
package com.sina.push.spns.socket;

public final class RawPacket {
	/**
	 * Each header field after the length is one byte; these sizes feed headerSize and bodyLength.
	 */
	private final int typeFlag = 0x01;
	private final int versionFlag = 0x01;
	private final int reservedFlag = 0x01;
	private int sizeLength = 1;
	private int bodyLength = 0;
	private int dataLength = typeFlag + versionFlag + reservedFlag;
	private byte[] buffer;

	/**
	 * Big-endian over the sizeLength bytes, with the first byte's top two bits dropped: with
	 * sizeLength 2, bytes 0x41 0x02 give 0x0102, which is 258.
	 */
	public int readLength() {
		int lengthNuber = 0;
		int curByte = 0;
		for (int i = 0, j = sizeLength - 1; i < sizeLength; i++, j--) {
			curByte = (i == 0) ? buffer[i] & 0x3f : buffer[i] & 0xff;
			lengthNuber |= (curByte << j * 8);
		}
		return lengthNuber;
	}

	/**
	 * The type byte sits after the length and flag bytes; as a Java byte, values above 127 come
	 * back negative.
	 */
	public int readType() {
		return buffer[sizeLength + 1];
	}

	/**
	 * The length bytes plus flag, type and seq at one byte each, so the body begins at sizeLength
	 * + 3.
	 */
	public int headerSize() {
		return 1 + sizeLength + typeFlag + versionFlag;
	}

	/**
	 * With either constructor's bodyLength, startIndex equals sizeLength + 3. So for sizeLength 1
	 * or more this copies the same bytes as getBody, and it returns null only when sizeLength is
	 * 0.
	 */
	public byte[] getTrailer() {
		int bufLength = buffer.length;
		int startIndex = bufLength - bodyLength;
		if (startIndex < 4) {
			return null;
		}
		byte[] trailer = new byte[bodyLength];
		System.arraycopy(buffer, startIndex, trailer, 0, trailer.length);
		return trailer;
	}

	public byte[] getBody() {
		int headerOffset = headerSize();
		byte[] body = new byte[bodyLength];
		System.arraycopy(buffer, headerOffset, body, 0, body.length);
		return body;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * Derives both lengths from the buffer: a 10-byte buffer with sizeLength 1 has dataLength 9
	 * and bodyLength 6.
	 */
	RawPacket(int sizeLength, byte[] buffer) {
		this.sizeLength = sizeLength;
		this.dataLength = buffer.length - sizeLength;
		this.bodyLength = this.dataLength - typeFlag - versionFlag
				- reservedFlag;
		this.buffer = buffer;
	}

	/**
	 * dataLength is stored as passed, while bodyLength is still computed from the buffer as in the
	 * other constructor.
	 */
	public RawPacket(byte[] buffer, int sizeLength, int dataLength) {
		this.buffer = buffer;
		this.sizeLength = sizeLength;
		this.dataLength = dataLength;
		this.bodyLength = buffer.length - sizeLength - typeFlag - versionFlag
				- reservedFlag;
	}
}
