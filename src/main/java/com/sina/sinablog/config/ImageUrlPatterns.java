/*
 * Regular-expression strings for numbered image hosts; SinaThumbnailLoader compiles the first one
 * and replaces its first capture group with a size tag.
 */
package com.sina.sinablog.config;

/**
 * 有关图片url样式常量
 */
public class ImageUrlPatterns {
    public static final String SINA_IMAGE_PATTERN = "http://s[\\d]+.sinaimg.cn/(\\S+?)/(\\S++)";
    public static final String MP_IMAGE_PATTERN = "http://mp[\\d]+.sinaimg.cn/(\\S++)";
    public static final String M_IMAGE_PATTERN = "http://m[\\d]+.sinaimg.cn/(\\S++)";
}
