/*
 * Pairs a time string with a choice flag that stays false unless the second constructor or a
 * direct assignment sets it.
 */
package com.sina.sinablog.models.jsonui.media;

public class MediaTime {
    public boolean isChoose = false;
    public String time;

    public MediaTime(String time) {
        this.time = time;
    }

    public MediaTime(String time, boolean isChoose) {
        this.time = time;
        this.isChoose = isChoose;
    }
}
