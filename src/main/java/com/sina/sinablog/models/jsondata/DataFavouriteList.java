/*
 * Wraps a response whose data is a FavouriteList; obtainUIModel hands back the same object.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.FavouriteList;

public class DataFavouriteList extends BaseJsonData<DataFavouriteList> {

    public FavouriteList data;

    @Override
    public DataFavouriteList obtainUIModel() {

        return this;
    }
}
