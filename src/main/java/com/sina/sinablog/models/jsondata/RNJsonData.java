/*
 * Response model for the React Native bridge: parse copies code, duration, time_stamp and msg out
 * of the JSON and keeps the whole object as text for getResponse.
 */
package com.sina.sinablog.models.jsondata;

import org.json.JSONObject;

/**
 * js bridge 用json转换类
 *
 */
public class RNJsonData extends BaseJsonData<RNJsonData> implements Parseable {

    @Override
    public RNJsonData obtainUIModel() {
        return this;
    }

    @Override
    public void parse(JSONObject jsonObj) {
        if (null != jsonObj) {
            try {
                setCode(jsonObj.optString("code"));

                setDuration(jsonObj.optLong("duration"));
                time_stamp = jsonObj.optLong("time_stamp");

                setMsg(jsonObj.optString("msg"));

                // This raw text is what fetchData resolves back to JavaScript.
                response = jsonObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getResponse(){
        return response;
    }

    private String response = null;
}
