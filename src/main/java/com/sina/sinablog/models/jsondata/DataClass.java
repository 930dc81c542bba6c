/*
 * Wraps a response carrying an ArticleClass as data; the instance serves as its own UI model.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.ArticleClass;

public class DataClass extends BaseJsonData<DataClass> {

    public ArticleClass data;

    @Override
    public DataClass obtainUIModel() {

        return this;
    }
}
