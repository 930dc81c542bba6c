package com.sina.sinablog.models.jsonui;

import com.google.gson.u.c;

/**
 * Pairs an id with its unread count, which is 0 until set.
 */
public class SubscribeUnRead {
    public String id;

    @c("unread")
    public int unReadNum;
}
