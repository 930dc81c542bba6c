/*
 * Response model for the recommended feed list. On load-more, obtainUIModel stamps each feed with
 * a descending timestamp and then hands the list to FeedUtils for normalizing. A refresh response
 * is returned as is.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.data.feed.FeedUtils;
import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.models.jsonui.Feed;
import com.sina.sinablog.models.jsonui.FeedList;
import com.sina.sinablog.network.RequestAction;

import java.util.Iterator;

/**
 * 推荐Feed
 *
 */
public class DataRecommendList extends BaseJsonData<DataRecommendList> {

    @Override
    public DataRecommendList obtainUIModel() {
        if (getAction() == RequestAction.REQUEST_REFRESH && isSucc()) {
        } else if (getAction() == RequestAction.REQUEST_LOADMORE) {
            if (data != null) {
                // Stamping runs first, so normalizing works on feeds that already carry their new
                // timestamps.
                updateTimestamp();
                FeedUtils.normalizeFeedList(data.feed_list);
            }
        }
        return this;
    }

    /**
     * 设置所有feed的timestamp
     * 下拉刷新时以当前时间加AppConfig.FEED_DAY_SPAN天为起点，其余情况以当前时间为起点，逐条递减
     */
    public void updateTimestamp() {
        if (data != null && data.feed_list != null) {
            int DAY_IN_MILLS = 86400000;
            long span = DAY_IN_MILLS * AppConfig.FEED_DAY_SPAN;
            boolean isRefresh = getAction() == RequestAction.REQUEST_REFRESH;
            long curTime = System.currentTimeMillis();
            // On refresh the start is pushed ahead by the span; when called from obtainUIModel the
            // action is load-more, so the start is the current time.
            long feedTimestamp = isRefresh ? curTime + span : curTime;
            Iterator<Feed> iterator = data.feed_list.iterator();
            while (iterator.hasNext()) {
                iterator.next().feed_timestamp = feedTimestamp;
                // Each later feed gets one millisecond less: three feeds are stamped now, now-1
                // and now-2, so sorting by time newest first keeps their list order.
                --feedTimestamp;
            }
        }
    }

    public FeedList data;
}
