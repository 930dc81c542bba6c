/*
 * Holds the details of one failed request so a failure handler can read them later. Each field is
 * set through its own setter and read back unchanged, and unset fields keep Java's defaults: 0 for
 * code and null for the rest.
 */
package com.sina.sinablog.network;

/**
 * A failed request as OkHttpUtils reports it to RequestCallback.onRequestFail: code is the HTTP
 * status or -21000 (no network), -21001 (failed or unparsable), -21002 (cancelled); tag holds the
 * exception message, message the request URL, detail a server code such as S90001 (timeout).
 */
public class ResponseResult<T> {

    /**
     * getCode, getErrorCode and getHttpCode all return this one field. An HTTP status such as 404
     * and an internal code such as -21000 therefore share it, and callers tell them apart only by
     * value.
     */
    private int code;
    private String tag;
    private String message;
    private String detail;
    private RequestAction action;
    private Object extra;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public int getHttpCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public RequestAction getAction() {
        return action;
    }

    public void setAction(RequestAction action) {
        this.action = action;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
