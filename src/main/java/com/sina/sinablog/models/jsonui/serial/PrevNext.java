package com.sina.sinablog.models.jsonui.serial;

/**
 * 连载里的上一篇或下一篇: the same triple as SerialDetail.RecentArticleBean.
 */
public class PrevNext extends SerialDetail.RecentArticleBean {
}
