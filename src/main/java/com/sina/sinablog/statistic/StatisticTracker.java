/*
 * The contract each statistics backend implements. StatisticManager calls every implementation in
 * turn on its worker thread and decides whether statistics run at all, so implementations make no
 * such check themselves.
 */
package com.sina.sinablog.statistic;

import com.sina.sinablog.models.jsonui.topic.ChannelTag;

/**
 * 严格按照{@link StatisticManager}的流程进行，
 * {@link StatisticManager} 会判断是否可以进行统计；
 * 自身不应进行判断是否可进行统计
 */
public interface StatisticTracker {
    void trackTagEvent(ChannelTag tag, String info, boolean click, String articleId);

    void trackEvent(String page, String action, String label, String[][] atttribs);

    void trackApiDuration(String path, long appDur, String code, long apiDur);

    void trackDrawDuration(String page,long during);

    void logMessage(String message);
}
