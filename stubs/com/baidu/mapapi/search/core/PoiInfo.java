// Stand-in for the Baidu map search SDK (com.baidu.mapapi, not served by any registry): a place found
// by a search, with its name, address and position.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
