package com.sina.sinablog.models.event;

/**
 * 投稿主题列表刷新
 */
public class SubmitThemeListRefresh {
}
