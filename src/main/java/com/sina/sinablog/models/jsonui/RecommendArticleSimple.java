package com.sina.sinablog.models.jsonui;

import com.sina.sinablog.models.jsonui.serial.SerialDetail;

/**
 * 推荐博主的最近一篇博文: the same article_id/article_title/article_pubdate triple as
 * SerialDetail.RecentArticleBean.
 */
public class RecommendArticleSimple extends SerialDetail.RecentArticleBean {
}
