/*
 * Loads the recommend-square list for serials from the cms endpoint. requestRecommendSquare builds
 * the common parameters, optionally adds a size, always adds a fixed type value, then sets the
 * URL, the time and the parameters on the callback and queues it. The reply is typed as
 * DataSerialHotList.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialHotList;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class RecommendSquareRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "cms/get_recommend_square_list.php";
    }

    public void requestRecommendSquare(RecommendSquareCallback callback, int size) {
        HashMap<String, String> params = createCommonParams();
        // size is only sent when it is positive. A size of 0 or below leaves the parameter out
        // entirely instead of sending "0".
        if (size > 0) {
            params.put("size", String.valueOf(size));
        }
        // type is the fixed string "3" on every call; callers have no way to change it.
        params.put("type", "3");
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);
        enqueueRefresh(callback);
    }

    public static abstract class RecommendSquareCallback extends RequestCallback<DataSerialHotList> {
        public RecommendSquareCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialHotList> getClassForJsonData() {
            return DataSerialHotList.class;
        }
    }
}
