/*
 * Abstract base whose subclasses expose their result through the DataList view: a raw item list
 * plus a start mark and an end mark.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;

import java.util.List;

public abstract class DataGetFindBaseList<T> extends BaseJsonData<T> {

    public interface DataList {
        List getData();

        long getEndMark();

        long getStartMark();
    }

    public abstract DataList getDataList();
}
