package com.yixia.upload.model;

/**
 * Answer of the video service's register call: its JSON status and message, and for status 200
 * the account id, access token and expiry and the upload token.
 */
public class UploadAccess {
    public int status;
    public String msg;
    public String MPID;
    public String MPToken;
    public String MPExpire;
    public String token;
}
