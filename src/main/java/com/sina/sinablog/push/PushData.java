/*
 * Models a push payload as an "extra" part, which carries the routing type and ids, and an "mps"
 * part, which carries the notification text. fromJson reads both parts from a JSON string and
 * fills their public fields by name through JsonMapper.
 */
package com.sina.sinablog.push;

import com.sina.sinablog.util.JsonMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知数据类
 */
public class PushData {

    public Extra extra;
    public Mps mps;

    /**
     * Both "extra" and "mps" must be present; otherwise the returned PushData has both fields
     * null. Malformed JSON is printed and gives the same empty result, never an exception.
     * getString followed by a fresh JSONObject accepts each part either as a nested object or as a
     * JSON-encoded string.
     */
    public static PushData fromJson(String json) {
        PushData pushData = new PushData();
        try {
            JSONObject baseObject = new JSONObject(json);
            if (baseObject.has("extra") && baseObject.has("mps")) {
                Extra extra = new Extra();
                String uJson = baseObject.getString("extra");
                JSONObject uObject = new JSONObject(uJson);
                JsonMapper.populateFields(extra, uObject);
                Mps mps = new Mps();
                String roleJson = baseObject.getString("mps");
                JSONObject roleObject = new JSONObject(roleJson);
                JsonMapper.populateFields(mps, roleObject);
                pushData.extra = extra;
                pushData.mps = mps;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pushData;
    }

    /**
     * type selects the target screen and statistic in PushAlertManager. blog_uid, login_uid and
     * article_id feed the target intent and the uid comparisons there.
     */
    public static class Extra {
        public String blog_uid;
        public String login_uid;
        public int type;
        public int handle_by_app;
        public String article_id;
    }

    /**
     * title and content become the notification's title, ticker and text.
     */
    public static class Mps {
        public String content;
        public String title;
        public String display;
    }
}
