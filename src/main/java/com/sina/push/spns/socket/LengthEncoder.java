/*
 * Encodes integers big-endian for the wire: a variable length whose first byte's top two bits give
 * the byte count, fixed-width values and 8-byte longs.
 */
package com.sina.push.spns.socket;

public class LengthEncoder {
  public static byte[] encodeVarLength(int length) {
    int numBytes;
    // Example: 100 exceeds 0x3f, so two bytes are used: 100 | 0x4000 = 0x4064, giving 0x40 0x64.
    if (length > 0x3fffff) {
      numBytes = 4;
      length |= 0xc0000000;
    } else if (length > 0x3fff) {
      numBytes = 3;
      length |= 0x800000;
    } else if (length > 0x3f) {
      numBytes = 2;
      length |= 0x4000;
    } else {
      numBytes = 1;
    }
    byte buffer[] = new byte[numBytes];
    for (int i = numBytes - 1; i >= 0; i--) {
      buffer[i] = (byte) ((length >> ((numBytes - 1 - i) * 8)) & 0xff);
    }
    return buffer;
  }

  public static byte[] encodeFixed(int value, int numBytes) {
    byte buffer[] = new byte[numBytes];
    // Only the low numBytes bytes are kept, so encodeFixed(0x1234, 1) gives 0x34.
    for (int i = numBytes - 1; i >= 0; i--) {
      buffer[i] = (byte) ((value >> ((numBytes - 1 - i) * 8)) & 0xff);
    }
    return buffer;
  }

  public static byte[] encodeLong(long value) {
    byte[] buffer = new byte[8];
    for (int i = 0; i < 8; i++) {
      buffer[i] = (byte) (value >>> (56 - i * 8));
    }
    return buffer;
  }
}
