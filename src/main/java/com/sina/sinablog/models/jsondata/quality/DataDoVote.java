/*
 * A response type with no fields of its own; obtainUIModel returns the object itself.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.sina.sinablog.models.jsondata.BaseJsonData;

public class DataDoVote extends BaseJsonData<DataDoVote> {
    @Override
    public DataDoVote obtainUIModel() {
        return this;
    }
}
