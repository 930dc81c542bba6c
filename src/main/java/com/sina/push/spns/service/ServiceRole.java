/*
 * Two roles; their declaration order fixes the ordinals that ServiceInfoCreator decodes.
 */
package com.sina.push.spns.service;

/** Of the push services of several apps on a device, the master holds the socket. */
public enum ServiceRole {
    Master, Slave
}
