/*
 * Wraps a response whose data payload is a QualitySubscribeMine; obtainUIModel returns the object
 * itself, so no separate UI model is built.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.quality.QualitySubscribeMine;

public class DataQualitySubscribeMine extends BaseJsonData<DataQualitySubscribeMine> {
    public QualitySubscribeMine data;

    @Override
    public DataQualitySubscribeMine obtainUIModel() {
        return this;
    }
}
