/*
 * Wraps a response whose data payload is a QualityDetailIntroduction; obtainUIModel returns the
 * object itself, so no separate UI model is built.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.quality.QualityDetailIntroduction;

public class DataQualityIntroduction extends BaseJsonData<DataQualityIntroduction> {

    public QualityDetailIntroduction data;

    @Override
    public DataQualityIntroduction obtainUIModel(){
        return this;
    }
}
