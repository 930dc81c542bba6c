/*
 * Holds a feed channel list. For load-more responses, obtainUIModel stamps each channel with a
 * timestamp before returning the instance.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.models.jsonui.FeedChannel;
import com.sina.sinablog.models.jsonui.FeedChannelList;
import com.sina.sinablog.network.RequestAction;

public class DataChannelList extends BaseJsonData<DataChannelList> {
    public FeedChannelList data;

    @Override
    public DataChannelList obtainUIModel() {
        if (getAction() == RequestAction.REQUEST_LOADMORE) {
            if (data != null) {
                updateTimestamp();
            }
        }
        return this;
    }

    public void updateTimestamp() {
        if (data != null && data.getFeed_list() != null) {
            int days = AppConfig.CHANNEL_TIMESTAMP_DAYS;
            int timeInterval = 1000 * 60 * 60 * 24 * days;
            // A refresh moves the base time CHANNEL_TIMESTAMP_DAYS days ahead. obtainUIModel calls
            // this only for load-more, so that path uses the current time.
            boolean isFromDb = getAction() == RequestAction.REQUEST_REFRESH;
            long time;
            time = System.currentTimeMillis();
            if (isFromDb) {
                time += timeInterval;
            }
            for (FeedChannel feed : data.getFeed_list()) {
                feed.feed_timestamp = time;
                // Each next channel gets 1 ms less than the one before, so three channels stamped
                // from T get T, T-1 and T-2.
                time--;
            }
        }
    }
}
