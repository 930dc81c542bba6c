/*
 * Reads an unread-reply count from result.status and result.data, storing the status code, message
 * and reply count on this object.
 */
package com.sina.sinablog.models.jsondata;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMsgCommentUnread extends BaseJsonData<DataMsgCommentUnread> implements Parseable{
    public int code;
    public String msg;
    public int reply;

    @Override
    public String getCode() {
        return String.valueOf(code);
    }

    @Override
    public void parse(JSONObject obj) {
        if(obj != null) {
            try {
                JSONObject resultObj = obj.getJSONObject("result");
                JSONObject statusObj = resultObj.getJSONObject("status");
                // Every read uses a strict getter, in this order; the first missing key throws,
                // the catch stops parsing, and later fields keep their defaults, e.g. a missing
                // "msg" leaves msg null and reply 0.
                code = statusObj.getInt("code");
                msg = statusObj.getString("msg");
                JSONObject dataObj = resultObj.getJSONObject("data");
                reply = dataObj.getInt("reply");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public DataMsgCommentUnread obtainUIModel() {
        return this;
    }
}
