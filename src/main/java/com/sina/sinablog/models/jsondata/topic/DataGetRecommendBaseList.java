/*
 * Abstract base for recommend results. Its DataList is a distinct type from the same-shaped
 * interface in DataGetFindBaseList.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;

import java.util.List;

public abstract class DataGetRecommendBaseList<T> extends BaseJsonData<T> {

    public interface DataList {
        List getData();

        long getEndMark();

        long getStartMark();
    }

    public abstract DataList getDataList();
}
