/*
 * Click event for the SIMA SDK. The constructor fixes category "user", method "click" and channel
 * "a". Each with* helper sets one custom attribute or the source and returns this same event, so
 * calls can be chained.
 */
package com.sina.sinablog.statistic.event;

import com.sina.simasdk.event.SIMABaseEvent;

/**
 * 点击事件
 */
public class ClickEvent extends SIMABaseEvent<ClickEvent> {

    public ClickEvent(String eventName) throws NullPointerException {
        super(eventName, "user");
        setEventMethod("click");
        setEventChannel("a");
    }

    /**
     * 设置 llc 属性
     */
    public ClickEvent withLlc(int like) {
        return setCustomAttribute("llc", like);
    }

    /**
     * 点击类型
     */
    public ClickEvent withTp(String clickType) {
        return setCustomAttribute("tp", clickType);
    }

    /**
     * 点击位置
     */
    public ClickEvent withLocation(String location) {
        return setCustomAttribute("loc", location);
    }

    /**
     * 点击坐标位置
     */
    public ClickEvent withCoordinates(int logicX, int logicY) {
        // The Y value goes under "lcl" and the X value under "lln".
        setCustomAttribute("lcl", logicY);
        return setCustomAttribute("lln", logicX);
    }

    /**
     * 事件来源
     */
    public ClickEvent withSource(String eventSrc) {
        return setEventSrc(eventSrc);
    }

    @Override
    protected ClickEvent getModel() {
        return this;
    }
}
