/*
 * Base for the channel models here, holding the channel id, name and owner uid that every subclass
 * shares through final getters and setters that subclasses cannot override. channel_id starts as
 * an empty string, so it is not null when the JSON omits the key.
 */
package com.sina.sinablog.models.jsonui.topic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description: (简单的专栏实体类)
 */
public class ThemeInfoSample implements Serializable {
    /**
     * channel_id : string
     * channel_name : string
     * channel_uid : string
     */
    private String channel_id = "";
    private String channel_name;
    /**
     * Gson reads the owner uid from either "channel_uid" or "create_uid"; when writing JSON it
     * uses "channel_uid".
     */
    @SerializedName(value = "channel_uid", alternate = "create_uid")
    private String channel_uid;

    public final String getChannel_id() {
        return channel_id;
    }

    public final String getChannel_name() {
        return channel_name;
    }

    public final String getChannel_uid() {
        return channel_uid;
    }

    public final void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public final void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public final void setChannel_uid(String channel_uid) {
        this.channel_uid = channel_uid;
    }
}
