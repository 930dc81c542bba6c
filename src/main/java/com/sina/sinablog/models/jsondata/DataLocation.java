/*
 * Holds a list of Baidu map PoiInfo results together with a success flag set by the caller. isSucc
 * is overridden to return that flag, which stays false until setSucc(true) is called.
 */
package com.sina.sinablog.models.jsondata;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class DataLocation extends  BaseJsonData<DataLocation>{
    private List<PoiInfo> listData;
    private boolean isSucc = false;

    public DataLocation() {
    }

    public DataLocation(List<PoiInfo> listData) {
        this.listData = listData;
    }

    public List<PoiInfo> getListData() {
        return listData;
    }

    public void setListData(List<PoiInfo> listData) {
        this.listData = listData;
    }

    @Override
    public boolean isSucc() {
        return isSucc;
    }

    public void setSucc(boolean succ) {
        isSucc = succ;
    }

    @Override
    public DataLocation obtainUIModel() {
        return this;
    }
}
