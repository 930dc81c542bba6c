/*
 * Callbacks that RecycleScrollView sends for drag direction, toolbar hiding and settled scrolling.
 */
package com.sina.sinablog.customview;

/**
 * 滑动方向监听
 *
 */
public interface ScrollDirectionListener {
    void onScrollUp();
    void onScrollDown();
    void onScrollCompleted();
    void onScrollHideToolBar();
}
