/*
 * Has no fields of its own; obtainUIModel simply returns this same instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;

public class DataAttentionTheme extends BaseJsonData<DataAttentionTheme> {

    @Override
    public DataAttentionTheme obtainUIModel() {
        return this;
    }

}
