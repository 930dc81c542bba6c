/*
 * One ranking entry; active_time and rank_number are strings, so sorting by them needs parsing
 * first.
 */
package com.sina.sinablog.models.jsonui;

public class UseTimeItem {
    public String uid;
    public String user_nick;
    public String user_pic;
    public String active_time;
    public String rank_number;

    public String getActive_time() {
        return active_time;
    }

    public String getRank_number() {
        return rank_number;
    }
}
