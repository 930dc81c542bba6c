package com.sina.sinablog.models.jsonui;

/**
 * 推荐标签的结果 (DataArticleRecommendTags.data). No code reads its fields.
 */
public class ArticleRecommendTags {
}
