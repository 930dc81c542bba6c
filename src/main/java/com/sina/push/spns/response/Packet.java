package com.sina.push.spns.response;

/**
 * A packet the push server sent, as BinMessageParser read it from the socket; the subclass tells
 * its type.
 */
public abstract class Packet {
}
