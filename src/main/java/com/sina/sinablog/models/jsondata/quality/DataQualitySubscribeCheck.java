/*
 * Keeps the data payload as an untyped Gson JsonObject, so callers read its members by key;
 * obtainUIModel returns this.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.google.gson.JsonObject;
import com.sina.sinablog.models.jsondata.BaseJsonData;

public class DataQualitySubscribeCheck extends BaseJsonData<DataQualitySubscribeCheck> {
    public JsonObject data;

    @Override
    public DataQualitySubscribeCheck obtainUIModel() {
        return this;
    }
}
