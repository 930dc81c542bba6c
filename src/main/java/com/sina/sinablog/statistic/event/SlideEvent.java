/*
 * Slide event with the same helpers as ClickEvent, but with method "slide" and a custom attribute
 * "a" preset to "slide" on every instance.
 */
package com.sina.sinablog.statistic.event;

import com.sina.simasdk.event.SIMABaseEvent;

/**
 * 页面滑动事件
 */

public class SlideEvent extends SIMABaseEvent<SlideEvent> {
    public SlideEvent(String eventName) throws NullPointerException {
        super(eventName, "user");
        setEventMethod("slide");
        setEventChannel("a");
        setCustomAttribute("a", "slide");
    }

    /**
     * 设置 llc 属性
     */
    public SlideEvent withLlc(int like) {
        return setCustomAttribute("llc", like);
    }

    /**
     * 点击类型
     */
    public SlideEvent withTp(String clickType) {
        return setCustomAttribute("tp", clickType);
    }

    /**
     * 点击位置
     */
    public SlideEvent withLocation(String location) {
        return setCustomAttribute("loc", location);
    }

    /**
     * 点击坐标位置
     */
    public SlideEvent withCoordinates(int logicX, int logicY) {
        // As in ClickEvent, Y is stored under "lcl" and X under "lln".
        setCustomAttribute("lcl", logicY);
        return setCustomAttribute("lln", logicX);
    }

    /**
     * 设置事件来源，并写入 p 属性
     */
    public SlideEvent withSource(String p) {
        // Unlike ClickEvent.withSource, this also copies the source into the "p" attribute, so it
        // appears among the custom attributes.
        setEventSrc(p);
        return setCustomAttribute("p", p);
    }

    @Override
    protected SlideEvent getModel() {
        return this;
    }
}
