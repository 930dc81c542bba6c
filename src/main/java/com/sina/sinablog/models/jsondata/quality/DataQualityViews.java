/*
 * Wraps a response whose data payload is a QualityDetailViews; obtainUIModel returns the object
 * itself rather than building a separate model.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.quality.QualityDetailViews;

public class DataQualityViews extends BaseJsonData<DataQualityViews> {

    public QualityDetailViews data;

    @Override
    public DataQualityViews obtainUIModel() {
        return this;
    }
}
