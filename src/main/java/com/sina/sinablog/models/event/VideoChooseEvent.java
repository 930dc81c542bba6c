package com.sina.sinablog.models.event;

/**
 * 选择媒体后返回提供消息
 */

public class VideoChooseEvent {
}
