/*
 * Parses the common response envelope by hand into code, msg, duration and time_stamp, plus data
 * left as a raw JSONObject for the caller to read. Success is a code of exactly "0".
 */
package com.sina.sinablog.models.jsondata;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCommonJson extends BaseJsonData<DataCommonJson> implements Parseable {
    public String code;
    public String msg;
    public long duration;
    public long time_stamp;
    public JSONObject data;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public boolean isSucc() {
        return "0".equals(code);
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                code = obj.optString("code");
                msg = obj.optString("msg");
                duration = obj.optLong("duration");
                time_stamp = obj.optLong("time_stamp");
                // getJSONObject throws when "data" is missing or not an object. The catch keeps
                // the four values read above and leaves data as it was.
                data = obj.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public DataCommonJson obtainUIModel() {
        return this;
    }
}
