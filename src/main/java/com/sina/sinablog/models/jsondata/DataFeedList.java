/*
 * In obtainUIModel, saves the received feeds through FeedTable. On a successful refresh with
 * FeedListRequest.enabled set, it first clears the stored feeds.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.database.FeedTable;
import com.sina.sinablog.models.jsonui.FeedSampleList;
import com.sina.sinablog.network.FeedListRequest;
import com.sina.sinablog.network.RequestAction;

public class DataFeedList extends BaseJsonData<DataFeedList> {
    public FeedSampleList data;

    @Override
    public DataFeedList obtainUIModel() {
        if (getAction() == RequestAction.REQUEST_REFRESH) {
            if (isSucc() && FeedListRequest.enabled) {
                // Clearing runs before saving so the new page replaces the old rows. Other actions
                // only add rows, and the save below runs whenever data is present, even without
                // success.
                FeedTable.clearFeeds();
            }
        }
        if (data != null) {
            FeedTable.saveFeeds(data.getFeed_list());
        }
        return this;
    }
}
