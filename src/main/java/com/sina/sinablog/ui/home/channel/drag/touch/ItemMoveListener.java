package com.sina.sinablog.ui.home.channel.drag.touch;

/**
 * 拖动事件监听接口
 */
public interface ItemMoveListener {
    /**
     * 拖动监听
     * @param fromPosition 原始位置
     * @param toPosition 目标位置
     */
    void onItemMoved(int fromPosition, int toPosition);
}
