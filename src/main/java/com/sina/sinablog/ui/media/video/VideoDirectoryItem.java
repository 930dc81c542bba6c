package com.sina.sinablog.ui.media.video;

/**
 * A folder of the video picker: its name, how many videos it holds, its path and the video whose
 * frame is its cover. The first entry, with an empty name and path, stands for all videos.
 */
public class VideoDirectoryItem {
    public String name;
    public int count;
    public String path;
    public String coverVideoPath;

    public VideoDirectoryItem(String name, int count, String path, String coverVideoPath) {
        this.name = name;
        this.count = count;
        this.path = path;
        this.coverVideoPath = coverVideoPath;
    }
}
