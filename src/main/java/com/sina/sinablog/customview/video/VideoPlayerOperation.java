/*
 * Declares the controls a video player offers; starting playback from a URL may throw I/O,
 * security, argument or state exceptions.
 */
package com.sina.sinablog.customview.video;

import java.io.IOException;

public interface VideoPlayerOperation {
    void pausedPlay();

    void resumePlay();

    void stopPlay();

    boolean isPlaying();

    int getCurrentPosition();

    void seekPosition(int position);

    void playVideo(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
}
