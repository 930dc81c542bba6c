/*
 * Declares the three network states as enum constants, in order UNKNOW, WIFI, MOBILE.
 */
package com.sina.push.spns.net;

/** The kind of network the device is on; UNKNOW when there is none. */
public enum NetworkType {
    UNKNOW, WIFI, MOBILE
}
