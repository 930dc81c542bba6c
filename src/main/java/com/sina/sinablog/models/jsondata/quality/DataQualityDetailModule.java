/*
 * Wraps a response whose data payload is a QualityDetailModule; obtainUIModel returns the object
 * itself, so no separate UI model is built.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.quality.QualityDetailModule;

public class DataQualityDetailModule extends BaseJsonData<DataQualityDetailModule> {
    public QualityDetailModule data;

    @Override
    public DataQualityDetailModule obtainUIModel() {
        return this;
    }
}
