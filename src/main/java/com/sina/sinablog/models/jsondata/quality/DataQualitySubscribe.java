/*
 * A response type without a data payload of its own; obtainUIModel returns the object itself.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.sina.sinablog.models.jsondata.BaseJsonData;

public class DataQualitySubscribe extends BaseJsonData<DataQualitySubscribe> {
    @Override
    public DataQualitySubscribe obtainUIModel() {
        return this;
    }
}
