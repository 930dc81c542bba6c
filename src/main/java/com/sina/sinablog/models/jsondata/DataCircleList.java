/*
 * Wraps a response whose data holds circle_list, a list of CircleItem, and returns itself as the
 * UI model.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.CircleItem;

import java.util.ArrayList;

public class DataCircleList extends BaseJsonData<DataCircleList> {

    public CircleWrapper data;

    public static class CircleWrapper {
        public ArrayList<CircleItem> circle_list;
    }

    @Override
    public DataCircleList obtainUIModel() {
        return this;
    }

}
