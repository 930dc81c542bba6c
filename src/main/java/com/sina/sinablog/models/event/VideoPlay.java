/*
 * Event object carrying a single integer playback progress value.
 */
package com.sina.sinablog.models.event;

public class VideoPlay {

    public VideoPlay(int progress) {
        this.progress = progress;
    }

    public int progress;

}
