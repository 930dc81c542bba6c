/*
 * Parses a response envelope by hand into code, msg, duration, time_stamp and the raw data object,
 * and also pulls serial_attribute out of that data object. Success is a code of exactly "0", and a
 * missing code becomes an empty string, which fails.
 */
package com.sina.sinablog.models.jsondata;

import org.json.JSONException;
import org.json.JSONObject;

public class DataArticleSerialInfo extends BaseJsonData<DataArticleSerialInfo> implements Parseable {
    public String code;
    public String msg;
    public long duration;
    public long time_stamp;
    public JSONObject data;
    public int serial_attribute;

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
                // getJSONObject throws if "data" is missing or not an object. The values read
                // above then stay set, and serial_attribute is left as it was, which is 0 on a new
                // instance.
                data = obj.getJSONObject("data");
                if (data != null) {
                    serial_attribute = data.optInt("serial_attribute");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public DataArticleSerialInfo obtainUIModel() {
        return this;
    }
}
