/*
 * Parses a response that groups recommended users into named categories, producing an
 * insertion-ordered map from category name to its users. The "category" array decides which names
 * are read and in what order; when it is missing or empty, the keys of "data" are used instead.
 * The map is built only when code is "0" (compared case-insensitively). Otherwise code, msg and
 * duration are still stored, but the map keeps its previous value, which is null on a fresh
 * instance.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.GuideAttention;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataGuideAttention extends BaseJsonData<DataGuideAttention> implements Parseable {

    /**
     * Keys follow the order in which categories were processed, and each value list has at least
     * one user.
     */
    private LinkedHashMap<String, ArrayList<GuideAttention>> guideAttentionHashMap;

    public LinkedHashMap<String, ArrayList<GuideAttention>> getDataMap() {
        return guideAttentionHashMap;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            String code = obj.optString("code");
            String msg = obj.optString("msg");
            long duration = obj.optLong("duration");
            setCode(code);
            setMsg(msg);
            setDuration(duration);
            if ("0".equalsIgnoreCase(code)) {
                JSONArray classArray = obj.optJSONArray("category");
                JSONObject dataObj = obj.optJSONObject("data");
                LinkedHashMap<String, ArrayList<GuideAttention>> dataList = new LinkedHashMap<>();
                // An absent or empty data object yields an empty map, not null.
                if (dataObj != null && dataObj.length() > 0) {
                    if (classArray == null || classArray.length() <= 0) {
                        if (classArray == null) {
                            classArray = new JSONArray();
                        }
                        Iterator<String> keys = dataObj.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            // The data keys themselves become the category list, so every data key
                            // gets read.
                            classArray.put(next);
                        }
                    }
                    int length = classArray.length();
                    for (int i = 0; i < length; i++) {
                        String classification = classArray.optString(i);
                        // A name listed in category but missing from data, or not mapped to an
                        // array, gives null and adds nothing.
                        JSONArray categoryArray = dataObj.optJSONArray(classification);
                        ArrayList<GuideAttention> dataLists = new ArrayList<>();
                        if (categoryArray != null) {
                            int itemCount = categoryArray.length();
                            for (int j = 0; j < itemCount; j++) {
                                try {
                                    // getJSONObject throws for an element that is not an object.
                                    // Only that element is skipped, and the rest of the category
                                    // is still read.
                                    JSONObject itemObj = categoryArray.getJSONObject(j);
                                    String blog_uid = itemObj.optString("blog_uid");
                                    String user_nick = itemObj.optString("user_nick");
                                    String user_pic = itemObj.optString("user_pic");
                                    // Missing ints fall back to 0 and missing strings to an empty
                                    // string.
                                    int is_attention = itemObj.optInt("is_attention");
                                    int vip_type = itemObj.optInt("vip_type");
                                    String resume = itemObj.optString("resume");
                                    GuideAttention itemdata = new GuideAttention();
                                    itemdata.setBlog_uid(blog_uid);
                                    itemdata.setUser_nick(user_nick);
                                    itemdata.setUser_pic(user_pic);
                                    itemdata.setIs_attention(is_attention);
                                    itemdata.setVip_type(vip_type);
                                    itemdata.setResume(resume);
                                    dataLists.add(itemdata);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // For example, category ["a","b"] with data {"a":[u1,u2],"b":[]} gives
                            // {a=[u1,u2]}, and b is dropped because it has no users. A name
                            // repeated in category is rebuilt and put again, but it keeps its
                            // first position in the map.
                            if (dataLists.size() > 0) {
                                dataList.put(classification, dataLists);
                            }
                        }
                    }
                    setDataMap(dataList);
                } else {
                    setDataMap(dataList);
                }
            }
        }
    }

    public void setDataMap(LinkedHashMap<String, ArrayList<GuideAttention>> guideAttentionHashMap) {
        this.guideAttentionHashMap = guideAttentionHashMap;
    }

    @Override
    public DataGuideAttention obtainUIModel() {
        return this;
    }
}
