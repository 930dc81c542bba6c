/*
 * Maps between org.json objects and the blog's data models in two directions. populateFields fills
 * an object's declared fields by name, asking readFieldValue for a typed value per field. The
 * three *ToJson methods rebuild a response-shaped tree by hand: code, msg, duration and time_stamp
 * at the top, the payload under "data". They use putOpt, which skips null values, so missing model
 * values leave keys out instead of writing JSON null. A JSONException is printed and the partly
 * filled root is still returned.
 */
package com.sina.sinablog.util;

import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsondata.DataAttentionFansList;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeInfoInArticle;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 字段与数据 model 之间的映射。
 * populateFields 通过 readFieldValue 按字段名从 json 中取值并写入对象字段。
 */
public class JsonMapper {

    /**
     * Only fields declared on the runtime class itself are visited, not inherited ones. A field is
     * left as it was when its key is absent, its type is not handled, or setting it raises
     * IllegalAccessException. A JSONException from a type mismatch ends the loop and keeps the
     * fields already written.
     */
    public static void populateFields(Object obj, JSONObject json) throws JSONException {
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            Object value = readFieldValue(field, json);
            if (null != value) {
                try {
                    field.setAccessible(true);
                    field.set(obj, value);
                } catch (IllegalAccessException e) {
                }
            }
        }
    }


    /**
     * Nested objects appear only when their source is non-null: serial_info, and within it prev
     * and next, plus the theme_info array. Some keys differ from getter names, e.g.
     * getIs_module_write is written as "is_module".
     */
    public static JSONObject articleToJson(DataArticle article) {
        Article obj = article.data;
        JSONObject root = new JSONObject();
        try {
            root.putOpt("code", article.getCode());
            root.putOpt("msg", article.getMsg());
            root.putOpt("duration", article.getDuration());
            root.putOpt("time_stamp", article.time_stamp);

            JSONObject data = new JSONObject();
            data.putOpt("article_id", obj.getArticle_id());
            data.putOpt("article_title", obj.getArticle_title());
            data.putOpt("article_body", obj.getArticle_body());
            data.putOpt("class_name", obj.getClass_name());
            data.putOpt("class_id", obj.getClass_id());
            data.putOpt("article_pubdate", obj.getArticle_pubdate());
            data.putOpt("article_uppdate", obj.getArticle_uppdate());
            data.putOpt("blog_uid", obj.getBlog_uid());
            data.putOpt("user_nick", obj.getUser_nick());
            data.putOpt("allow_comment", obj.getAllow_comment());

            data.putOpt("article_tag", obj.getArticle_tag());
            data.putOpt("article_read_num", obj.getArticle_read_num());
            data.putOpt("comment_count", obj.getComment_count());
            data.putOpt("is_repost", obj.getIs_repost());
            data.putOpt("allow_repost", obj.getAllow_repost());
            data.putOpt("is_secret", obj.getIs_secret());

            data.putOpt("is_video", obj.getIs_video());
            data.putOpt("article_status", obj.getArticle_status());
            if (null != obj.getSerial_info()) {
                JSONObject serial_info = new JSONObject();
                serial_info.putOpt("serial_attribute", obj.getSerial_info().getSerial_attribute());
                serial_info.putOpt("class_id", obj.getSerial_info().getClass_id());
                serial_info.putOpt("serial_title", obj.getSerial_info().getSerial_title());
                serial_info.putOpt("article_count", obj.getSerial_info().getArticle_count());
                if (null != obj.getSerial_info().prev) {
                    JSONObject prev = new JSONObject();
                    prev.putOpt("article_id", obj.getSerial_info().prev.getArticle_id());
                    prev.putOpt("article_title", obj.getSerial_info().prev.getArticle_title());
                    prev.putOpt("article_pubdate", obj.getSerial_info().prev.getArticle_pubdate());
                    serial_info.putOpt("prev", prev);
                }
                if (null != obj.getSerial_info().next) {
                    JSONObject next = new JSONObject();
                    next.putOpt("article_id", obj.getSerial_info().next.getArticle_id());
                    next.putOpt("article_title", obj.getSerial_info().next.getArticle_title());
                    next.putOpt("article_pubdate", obj.getSerial_info().next.getArticle_pubdate());
                    serial_info.putOpt("next", next);
                }
                data.putOpt("serial_info", serial_info);
            }
            data.putOpt("is_attention", obj.getIs_attention());
            data.putOpt("is_attention_by", obj.getIs_attention_by());
            data.putOpt("is_module", obj.getIs_module_write());
            data.putOpt("is_favourite", obj.getIs_favourite());

            data.putOpt("vip_type", obj.getVip_type());
            data.putOpt("user_bgpic", obj.getUser_bgpic());
            data.putOpt("user_pic", obj.getUser_pic());
            data.putOpt("like_num", obj.getLike_num());
            data.putOpt("is_like", obj.getIs_like());
            data.putOpt("article_picurl", obj.getArticle_picurl());

            // Each ThemeInfoInArticle becomes one object in the array, in list order, with
            // getThemeClass stored under the key "class".
            if (null != obj.getTheme_info()) {
                JSONArray theme_info = new JSONArray();
                for (ThemeInfoInArticle info : obj.getTheme_info()) {
                    JSONObject theme = new JSONObject();
                    theme.putOpt("id", info.getId());
                    theme.putOpt("channel_id", info.getChannel_id());
                    theme.putOpt("channel_name", info.getChannel_name());
                    theme.putOpt("channel_uid", info.getChannel_uid());
                    theme.putOpt("channel_pid", info.getChannel_pid());
                    theme.putOpt("status", info.getStatus());
                    theme.putOpt("class", info.getThemeClass());
                    theme.putOpt("bt_status", info.getBt_status());
                    theme_info.put(theme);
                }
                data.putOpt("theme_info", theme_info);
            }

            data.putOpt("allow_deliver_times", obj.getAllow_deliver_times());
            data.putOpt("had_deliver_times", obj.getHad_deliver_times());
            // data is attached last, so if a put fails midway the returned root holds the header
            // keys but no "data".
            root.putOpt("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * "data" is always present, as an empty object when obj.data is null. Several keys are
     * renamed: attention count as "count", attention_time as "like_time", and each entry's
     * attention count as "fans_count".
     */
    public static JSONObject attentionFansToJson(DataAttentionFansList obj) {
        JSONObject root = new JSONObject();
        try {
            root.putOpt("code", obj.getCode());
            root.putOpt("msg", obj.getMsg());
            root.putOpt("duration", obj.getDuration());
            root.putOpt("time_stamp", obj.time_stamp);

            JSONObject data = new JSONObject();
            if (null != obj.data) {
                data.putOpt("count", obj.data.getAttention_count());
                data.putOpt("startMark", obj.data.getStartMark());
                data.putOpt("endMark", obj.data.getEndMark());

                if (null != obj.data.getAttention_list()) {
                    JSONArray attention_list = new JSONArray();
                    for (AttentionFans fans : obj.data.getAttention_list()) {
                        JSONObject theme = new JSONObject();
                        theme.putOpt("user_pic", fans.getUser_pic());
                        theme.putOpt("is_attention", fans.getIs_attention());
                        theme.putOpt("is_attention_by", fans.getIs_attention_by());
                        theme.putOpt("like_time", fans.getAttention_time());
                        theme.putOpt("blog_uid", fans.getBlog_uid());
                        theme.putOpt("fans_count", fans.getAttention_count());
                        theme.putOpt("user_nick", fans.getUser_nick());
                        attention_list.put(theme);
                    }
                    data.putOpt("attention_list", attention_list);
                }
            }
            root.putOpt("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * "data.userinfo" is always written, empty when there is no user info.
     */
    public static JSONObject userInfoToJson(DataUserInfo obj) {
        JSONObject root = new JSONObject();
        try {
            root.putOpt("code", obj.getCode());
            root.putOpt("msg", obj.getMsg());
            root.putOpt("duration", obj.getDuration());
            root.putOpt("time_stamp", obj.time_stamp);

            JSONObject data = new JSONObject();
            JSONObject userinfo = new JSONObject();
            if (null != obj.data && null != obj.data.userinfo) {
                UserInfo info = obj.data.userinfo;
                userinfo.putOpt("theme_count", info.getTheme_count());
                userinfo.putOpt("attention_theme_count", info.getAttention_theme_count());
                userinfo.putOpt("blog_hits_num", info.getBlog_hits_num());
                userinfo.putOpt("article_count", info.getArticle_count());
                userinfo.putOpt("attention_count", info.getAttention_count());
                userinfo.putOpt("attention_by_count", info.getAttention_by_count());
                userinfo.putOpt("ilike_num", info.getIlike_num());
                userinfo.putOpt("beliked_num", info.getBeliked_num());
                userinfo.putOpt("userpoint_num", info.getUserpoint_num());
                userinfo.putOpt("fav_count", info.getFav_count());
                userinfo.putOpt("user_nick", info.getUser_nick());
                userinfo.putOpt("user_pic_small", info.getUser_pic_small());
                userinfo.putOpt("user_pic_big", info.getUser_pic_big());
                userinfo.putOpt("serial_count", info.getSerial_count());
                userinfo.putOpt("vip_type", info.getVip_type());
                userinfo.putOpt("resume", info.getResume());
                userinfo.putOpt("blog_resume", info.getBlog_resume());
                userinfo.putOpt("is_attention", info.getIs_attention());
                userinfo.putOpt("is_attention_by", info.getIs_attention_by());
                userinfo.putOpt("articlereft_num", info.getArticlereft_num());
                userinfo.putOpt("articlesecret_num", info.getArticlesecret_num());
                userinfo.putOpt("articlepublic_num", info.getArticlepublic_num());
                userinfo.putOpt("max_theme_num", info.getMax_theme_num());
                // The follow flag is copied to the root as "is_attentioned", besides
                // "is_attention" inside userinfo.
                root.putOpt("is_attentioned", info.getIs_attention());
            }
            data.putOpt("userinfo", userinfo);
            root.putOpt("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Returns null when the key is absent or the field type is none of String, the boxed or
     * primitive numbers, char or boolean. Nested objects and lists are therefore never filled by
     * populateFields.
     */
    public static Object readFieldValue(Field field, JSONObject json) throws JSONException {
        String name = field.getName();
        Class clazz = field.getType();
        Object object = null;

        if (!json.has(name)) return null;

        field.setAccessible(true);
        if (clazz == String.class) {
            object = json.getString(name);
        } else if (clazz == int.class || clazz == Integer.class) {
            object = json.getInt(name);
        } else if (clazz == long.class || clazz == Long.class) {
            object = json.getLong(name);
        } else if (clazz == float.class || clazz == Float.class) {
            // JSON has no float accessor, so the double is narrowed; 0.1 becomes 0.1f with float
            // precision.
            object = (float) json.getDouble(name);
        } else if (clazz == double.class || clazz == Double.class) {
            object = json.getDouble(name);
        } else if (clazz == char.class || clazz == Character.class) {
            // Only the first character is kept, so "abc" gives 'a'. An empty string throws
            // StringIndexOutOfBoundsException rather than JSONException.
            object = json.getString(name).charAt(0);
        } else if (clazz == boolean.class || clazz == Boolean.class) {
            object = json.getBoolean(name);
        }
        return object;
    }


}
