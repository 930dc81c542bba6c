/*
 * Reads a video upload token response by hand into a MiaoPaiTokenData, copying its ID, message,
 * tokens, expiry and status fields from the top level of the JSON.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.ui.media.video.uploadvideo.MiaoPaiTokenData;

import org.json.JSONObject;

public class DataMiaoPaiToken extends BaseJsonData<MiaoPaiTokenData> implements Parseable {

    public MiaoPaiTokenData mData;

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            mData = new MiaoPaiTokenData();
            mData.MPID = obj.optString("MPID");
            mData.msg = obj.optString("msg");
            mData.MPToken = obj.optString("MPToken");
            mData.token = obj.optString("token");
            mData.MPExpire = obj.optLong("MPExpire");
            mData.status = obj.optInt("status");
        }
    }

    @Override
    public MiaoPaiTokenData obtainUIModel() {
        // Returns null until parse has been called with a non-null object.
        return mData;
    }
}
