/*
 * Pairs an id with its unread count, which is read from the JSON key unread.
 */
package com.sina.sinablog.models.jsonui;

import com.google.gson.annotations.SerializedName;

public class SubscribeUnRead {
    public String id;

    @SerializedName("unread")
    public int unReadNum;
}
