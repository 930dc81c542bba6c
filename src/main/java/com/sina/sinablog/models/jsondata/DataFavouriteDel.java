/*
 * Holds an ArticleID data field with package-private access; obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.ArticleID;

public class DataFavouriteDel extends BaseJsonData<DataFavouriteDel> {

    ArticleID data;

    @Override
    public DataFavouriteDel obtainUIModel() {

        return this;
    }
}
