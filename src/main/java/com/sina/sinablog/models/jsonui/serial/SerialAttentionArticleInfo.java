package com.sina.sinablog.models.jsonui.serial;

/**
 * 关注的连载的最新一篇: the same triple as SerialDetail.RecentArticleBean.
 */
public class SerialAttentionArticleInfo extends SerialDetail.RecentArticleBean {
}
