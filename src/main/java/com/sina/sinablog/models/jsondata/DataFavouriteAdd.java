/*
 * Holds a response with an ArticleID as data and hands itself back as the UI model.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.ArticleID;

public class DataFavouriteAdd extends BaseJsonData<DataFavouriteAdd> {

    public ArticleID data;

    @Override
    public DataFavouriteAdd obtainUIModel() {

        return this;
    }
}
