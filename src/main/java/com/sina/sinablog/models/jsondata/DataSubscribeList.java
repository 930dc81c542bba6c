/*
 * Turns a JSON response into an insertion-ordered map from category name to its list of Subscribe
 * entries. parse copies code, msg and duration onto the base object, and builds the map only when
 * code is "0". The category array decides which keys of the data object are read and in what
 * order, falling back to the data object's own keys. obtainUIModel returns this instance, so
 * callers read the result through getSubscribeHashMap.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSubscribeList extends BaseJsonData<DataSubscribeList> implements Parseable {

    public LinkedHashMap<String, ArrayList<Subscribe>> getSubscribeHashMap() {
        return subscribeHashMap;
    }

    public void setSubscribeHashMap(
            LinkedHashMap<String, ArrayList<Subscribe>> subscribeHashMap) {
        this.subscribeHashMap = subscribeHashMap;
    }

    /**
     * Null until parse meets a "0" code; each such parse then sets a fresh map, possibly empty,
     * with keys in the category order used.
     */
    private LinkedHashMap<String, ArrayList<Subscribe>> subscribeHashMap;

    @Override
    public DataSubscribeList obtainUIModel() {
        return this;
    }

    @Override
    public void parse(JSONObject object) {

        if (object != null) {
            String code = object.optString("code");
            String msg = object.optString("msg");
            long duration = object.optLong("duration");

            this.setCode(code);
            this.setMsg(msg);
            this.setDuration(duration);

            // With any other code the map keeps its previous value, so a fresh instance still
            // returns null.
            if ("0".equalsIgnoreCase(code)) {
                JSONArray categoryArray = object.optJSONArray("category");

                JSONObject dataObject = object.optJSONObject("data");

                LinkedHashMap<String, ArrayList<Subscribe>> subscribeHashMap = new LinkedHashMap<>();

                // A missing or empty data object gives an empty map rather than null, through the
                // else branch.
                if (dataObject != null && dataObject.length() > 0) {

                    //如果category不存在或者是空的数组，则取dataObject里面的keys作为category
                    if (categoryArray == null || categoryArray.length() <= 0) {
                        // An existing empty array is reused and filled; only a missing one needs a
                        // new array for the loop below to read.
                        if (categoryArray == null) {
                            categoryArray = new JSONArray();
                        }
                        // Categories then follow the order in which keys() yields them.
                        Iterator<String> keys = dataObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            categoryArray.put(key);
                        }
                    }

                    // Example: category ["a","b"] with data {"a":[u1,u2],"b":[]} gives the map
                    // {"a":[two Subscribes]}; "b" is dropped because its list ends up empty.
                    for (int i = 0, length = categoryArray.length(); i < length; ++i) {
                        String category = categoryArray.optString(i);
                        // A category absent from data, or not mapped to an array, gives null here
                        // and adds no key.
                        JSONArray jsonArray = dataObject.optJSONArray(category);

                        ArrayList<Subscribe> subscribeArrayList = new ArrayList<>();

                        if (jsonArray != null) {
                            for (int j = 0, length1 = jsonArray.length(); j < length1; ++j) {
                                try {
                                    // Throws when element j is not an object; the catch below
                                    // skips only that element and keeps the rest.
                                    JSONObject contentObject = jsonArray.getJSONObject(j);

                                    String blog_uid = contentObject.optString("blog_uid");
                                    String user_nick = contentObject.optString("user_nick");
                                    String user_pic = contentObject.optString("user_pic");

                                    int is_attention = contentObject.optInt("is_attention");
                                    int vip_type = contentObject.optInt("vip_type");

                                    String resume = contentObject.optString("resume");

                                    Subscribe subscribe = new Subscribe();
                                    subscribe.setBlog_uid(blog_uid);
                                    subscribe.setUser_nick(user_nick);
                                    subscribe.setUser_pic(user_pic);
                                    subscribe.setIs_attention(is_attention);
                                    subscribe.setVip_type(vip_type);
                                    subscribe.setResume(resume);

                                    subscribeArrayList.add(subscribe);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Only non-empty lists are stored, so a category whose array was empty
                            // or whose elements all failed gets no key.
                            if (subscribeArrayList.size() > 0) {
                                subscribeHashMap.put(category, subscribeArrayList);
                            }
                        }
                    }

                    this.setSubscribeHashMap(subscribeHashMap);
                } else {
                    this.setSubscribeHashMap(subscribeHashMap);
                }
            }
        }
    }
}
