/*
 * Has no fields; obtainUIModel returns this same instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;

public class DataThemeEdit extends BaseJsonData<DataThemeEdit> {

    public DataThemeEdit obtainUIModel() {
        return this;
    }

}
