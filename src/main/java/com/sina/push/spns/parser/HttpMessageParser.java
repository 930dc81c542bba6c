/*
 * Maps the pull answer's JSON onto an HttpPushMsgPacket field by field, then adds one
 * PushMsgPacket per msgs entry. Any JSON error anywhere rejects the whole answer as a
 * PushRequestException, so no partial packet is returned.
 */
package com.sina.push.spns.parser;

import com.sina.push.spns.exception.PushRequestException;
import com.sina.push.spns.response.HttpPushMsgPacket;
import com.sina.push.spns.response.PushMsgPacket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer of the HTTP pull, a JSON object:
 * {"result", "code", "msg", "dext", "reconnect_wait" (seconds), "connect_type" (0 pull only,
 * 1 socket, 2 socket and pull), "aid", "msgs": [{"msgid", "msgdata", "feedback"}]}.
 */
public class HttpMessageParser {

    public static HttpPushMsgPacket parse(String text) throws PushRequestException {
        if (text == null) {
            throw new PushRequestException("empty answer");
        }
        try {
            JSONObject json = new JSONObject(text);
            HttpPushMsgPacket packet = new HttpPushMsgPacket();
            // An absent result reads as -1; code, reconnect_wait and connect_type default to 0,
            // and the text fields default to null.
            packet.setResult(json.optInt("result", -1));
            packet.setCode(json.optInt("code"));
            packet.setMsg(json.optString("msg", null));
            packet.setDext(json.optString("dext", null));
            packet.setReconnectWait(json.optInt("reconnect_wait"));
            packet.setConnectType(json.optInt("connect_type"));
            packet.setAid(json.optString("aid", null));
            JSONArray msgs = json.optJSONArray("msgs");
            // A missing or non-array msgs gives zero messages rather than an error.
            for (int i = 0; msgs != null && i < msgs.length(); i++) {
                JSONObject m = msgs.getJSONObject(i);
                PushMsgPacket msg = new PushMsgPacket();
                // msgid and msgdata are required, and one missing throws and drops every message
                // of the answer; feedback defaults to 0.
                msg.setMsgID(m.getString("msgid"));
                msg.setMsgData(m.getString("msgdata"));
                msg.feedBack = m.optInt("feedback");
                packet.addPushMsg(msg);
            }
            // The count comes from the built list, not from any count in the JSON.
            packet.setMessageCount(packet.getPushMsgList().size());
            return packet;
        } catch (JSONException e) {
            throw new PushRequestException(e.getMessage());
        }
    }
}
