/*
 * Decodes a message's data only to read the routing fields, while PushDataPacket keeps the
 * still-encoded original. JSON and decoding errors both become PushRequestException.
 */
package com.sina.push.spns.parser;

import com.sina.push.spns.exception.PushRequestException;
import com.sina.push.spns.response.PushDataPacket;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A message's data is the app's JSON, URL-encoded. Its top-level "appid" says which app it is for,
 * and "extra"."handle_by_app" 1 that the app shows it itself. The data is handed on as it came.
 */
public class PushDataParser {

    public static PushDataPacket parse(String msgId, String msgData) throws PushRequestException {
        try {
            JSONObject json = new JSONObject(URLDecoder.decode(msgData, "UTF-8"));
            JSONObject extra = json.optJSONObject("extra");
            // extra may come as an object or as a string holding JSON; the has() check keeps a
            // missing extra from throwing.
            if (extra == null && json.has("extra")) {
                extra = new JSONObject(json.getString("extra"));
            }
            boolean byApp = extra != null && extra.optInt("handle_by_app") == 1;
            // appid is required: without it getInt throws and the whole message is rejected.
            return new PushDataPacket(json.getInt("appid"), msgId, msgData, byApp);
        } catch (JSONException e) {
            throw new PushRequestException(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new PushRequestException(e.getMessage());
        }
    }
}
