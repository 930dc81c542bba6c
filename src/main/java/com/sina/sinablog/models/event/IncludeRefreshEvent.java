package com.sina.sinablog.models.event;

/**
 * 重新刷新Incude层
 */
public class IncludeRefreshEvent {
}
