/*
 * Wraps a response whose data payload is a QualityDetailVote; obtainUIModel returns the object
 * itself rather than building a separate model.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.quality.QualityDetailVote;

public class DataQualityVote extends BaseJsonData<DataQualityVote> {

    public QualityDetailVote data;

    @Override
    public DataQualityVote obtainUIModel() {
        return this;
    }
}
