package com.sina.sinablog.ui.home.channel.drag.touch;

/**
 * RecyclerView的ViewHolder继承实现该接口
 * 传达拖动开始/结束事件至ViewHolder
 */
public interface DragStateListener {

    /**
     * 拖动开始
     */
    void onDragSelected();

    /**
     * 拖动结束
     */
    void onDragCleared();
}
