/*
 * Common envelope of the JSON replies: each subclass adds its own data and says through
 * obtainUIModel which object reaches the UI. isSucc compares the code with the success constant.
 * The transient fields carry the raw text, the request action and the append flag beside the
 * parsed fields.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.network.RequestAction;

/**
 * Base of the response models: the envelope {code, msg, duration, ...}. The API answers "A00006"
 * when a call succeeded; other codes still reach onRequestSucc, so callers check isSucc().
 */
public abstract class BaseJsonData<T> {

    private static final String SUCC_CODE = "A00006";

    private String code;
    private String msg;
    private long duration;
    /**
     * The server's time of the answer, handed on to the reader pages.
     */
    public long time_stamp;
    /**
     * Marked transient, so a serializer that honours the modifier neither fills nor writes them.
     */
    private transient String originData;
    private transient RequestAction action;

    /**
     * The model handed to onRequestSucc; null makes the request fail.
     */
    public abstract T obtainUIModel();

    /**
     * The constant is the receiver, so a reply without a code gives false rather than throwing.
     */
    public boolean isSucc() {
        return SUCC_CODE.equals(getCode());
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getOriginData() {
        return originData;
    }

    public void setOriginData(String originData) {
        this.originData = originData;
    }

    public RequestAction getAction() {
        return action;
    }

    public void setAction(RequestAction action) {
        this.action = action;
    }

    /**
     * Set by the list screens: a page that is added to the rows shown rather than replacing them.
     */
    private transient boolean isAddData;

    public boolean isAddData() {
        return isAddData;
    }

    public void setIsAddData(boolean isAddData) {
        this.isAddData = isAddData;
    }
}
