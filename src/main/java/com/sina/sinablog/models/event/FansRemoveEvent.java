/*
 * Carries the int number of removed fans, set by the constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 移除粉丝成功后用于更新数据展示的事件
 */
public class FansRemoveEvent {

    public FansRemoveEvent(int fans_remove_num) {
        this.fans_remove_num = fans_remove_num;
    }

    public int fans_remove_num;
}
