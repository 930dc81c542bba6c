/*
 * Pairs one Article with the list of VideoItem objects that belong to it, so both travel together;
 * the constructor and setters keep the references they are given, and the getters return those
 * same references.
 */
package com.sina.sinablog.models.jsonui;

import com.sina.sinablog.ui.media.video.VideoItem;

import java.util.List;

/**
 * 文章与其中视频列表的组合
 */
public class LoadStack {
    public Article mArticle;
    public List<VideoItem> mVideoList;

    public LoadStack(Article article, List<VideoItem> videoItems){
        mArticle = article;
        mVideoList = videoItems;
    }

    public Article getArticle() {
        return mArticle;
    }

    public List<VideoItem> getVideoList() {
        return mVideoList;
    }

    public void setArticle(Article article) {
        this.mArticle = article;
    }

    public void setVideoList(List<VideoItem> videoList) {
        this.mVideoList = videoList;
    }
}
