/*
 * Wraps a response whose data is an AttentionFansList, returning this same instance as its UI
 * model.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.AttentionFansList;

public class DataAttentionFansList extends BaseJsonData<DataAttentionFansList> {

    public AttentionFansList data;

    @Override
    public DataAttentionFansList obtainUIModel() {

        return this;
    }
}
