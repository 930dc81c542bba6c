/*
 * Holds only static final primitive constants, which Java inlines into the classes that read them,
 * so a changed value takes effect only where those classes are recompiled.
 */
package com.sina.sinablog.config;

/**
 * Paging and cache limits of the lists.
 */
public class AppConfig {

    /** Number of the first page of a paged list. */
    public static final int FIRST_PAGE = 1;
    /** Start marks of the following and circle lists: 0 asks for the newest. */
    public static final long ATTENTION_START_MARK = 0;
    public static final long CIRCLE_START_MARK = 0;
    /** Hours a cached channel feed stays fresh. */
    public static final long FEED_CACHE_HOURS = 1;
    /** Days a refreshed feed is dated ahead, so that it sorts above the cached one. */
    public static final int FEED_DAY_SPAN = 1;
    public static final int CHANNEL_TIMESTAMP_DAYS = 1;
    /** Days after which the stored list marks are dropped. */
    public static final long MARK_EXPIRE_DAYS = 3;
    /**
     * A separate constant from MARK_EXPIRE_DAYS with the same value, so changing one leaves the
     * other as it is.
     */
    public static final long USER_ARTICLE_MARK_EXPIRE_DAYS = 3;
}
