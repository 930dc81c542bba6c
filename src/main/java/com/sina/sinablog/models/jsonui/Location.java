/*
 * Wraps a Baidu map PoiInfo with a selection flag, so a list of places can mark the chosen entry;
 * the flag starts false and changes only through setSelected.
 */
package com.sina.sinablog.models.jsonui;

import com.baidu.mapapi.search.core.PoiInfo;

public class Location {
    private PoiInfo mPoiInfo;
    private boolean isSelected = false;

    public Location(){
    }

    public Location(PoiInfo info){
        mPoiInfo = info;
    }

    public PoiInfo getPoiInfo() {
        return mPoiInfo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setPoiInfo(PoiInfo mPoiInfo) {
        this.mPoiInfo = mPoiInfo;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
