/*
 * Plain holder for a token response: a status code and message, which UploadVideoManager requires
 * to be 200 and "OK", a token, the MPID and MPToken values, and MPExpire. toString prints all six
 * fields.
 */
package com.sina.sinablog.ui.media.video.uploadvideo;

public class MiaoPaiTokenData {

    public int status;

    public String token;

    public String MPID;

    public String MPToken;

    public String msg;

    public long MPExpire;

    @Override
    public String toString() {
        return "MiaoPaiTokenData{" +
                "MPExpire=" + MPExpire +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                ", MPID='" + MPID + '\'' +
                ", MPToken='" + MPToken + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
