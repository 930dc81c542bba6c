/*
 * Read-only holder for a topic message: its type code, the nested ThemeMsgInfo payload and its
 * time, kept as parsed, with no setters.
 */
package com.sina.sinablog.models.jsonui.topic;

/**
 * 话题的其他消息: type 见 ThemeMessageFragment 的 TYPE_*
 */
public class ThemeOtherMsgInfo {

    private String type;
    private ThemeMsgInfo msg_data;
    private String time;

    public String getType() {
        return type;
    }

    public ThemeMsgInfo getMsg_data() {
        return msg_data;
    }

    public String getTime() {
        return time;
    }
}
