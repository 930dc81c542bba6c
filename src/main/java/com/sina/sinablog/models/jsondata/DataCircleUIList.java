/*
 * Builds the flat item list that a circle screen shows. With firstLoad false, rebuildDataSource
 * clears the list and lays out typed header and hint items around mMyCircleDataArray and
 * findCircleDataArray, which callers fill beforehand. With firstLoad true it only appends the
 * given array. getDataSourceArrayList hands out a copy, while obtainUIModel returns the live list.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.CircleItem;

import java.util.ArrayList;

public class DataCircleUIList extends BaseJsonData<ArrayList<CircleItem>> {

    public Boolean canLoadMoreCircle = false;
    public ArrayList<CircleItem> mMyCircleDataArray = new ArrayList<>();
    public ArrayList<CircleItem> findCircleDataArray = new ArrayList<>();
    private ArrayList<CircleItem> mDataSourceArrayList = new ArrayList<>();

    public void clearDataSourceArrayList() {
        mDataSourceArrayList.clear();
    }

    @SuppressWarnings("unchecked")
    public ArrayList<CircleItem> getDataSourceArrayList() {
        // The clone is shallow: the list is new, but the CircleItem objects are shared with the
        // original.
        return (ArrayList<CircleItem>) mDataSourceArrayList.clone();
    }

    public void rebuildDataSource(Boolean firstLoad,
                                  ArrayList<CircleItem> circleArray){
        // For example, two of my circles and three found circles give 8 entries: the top item, a
        // header, 2 circles, a header and 3 circles. With neither, the list is the top item, the
        // header and the type 5 hint.
        if (!firstLoad) {
            mDataSourceArrayList.clear();
            CircleItem topHeader = new CircleItem();
            topHeader.setMItemType(2);
            mDataSourceArrayList.add(topHeader);
            CircleItem myCircleHeader = new CircleItem();
            myCircleHeader.setMItemType(3);
            myCircleHeader.setCircle_name("我的圈子");
            mDataSourceArrayList.add(myCircleHeader);
            if (mMyCircleDataArray.size() > 0) {
                mDataSourceArrayList.addAll(mMyCircleDataArray);
            } else {
                CircleItem myCircleHint = new CircleItem();
                myCircleHint.setMItemType(5);
                mDataSourceArrayList.add(myCircleHint);
            }
            if (!findCircleDataArray.isEmpty()) {
                CircleItem homeCircleHeader = new CircleItem();
                homeCircleHeader.setMItemType(3);
                homeCircleHeader.setCircle_name("发现圈子");
                mDataSourceArrayList.add(homeCircleHeader);
                mDataSourceArrayList.addAll(findCircleDataArray);
            }
        } else {
            if (circleArray != null && circleArray.size() > 0) {
                mDataSourceArrayList.addAll(circleArray);
            }
        }
    }

    @Override
    public ArrayList<CircleItem> obtainUIModel() {
        return mDataSourceArrayList;
    }
}
