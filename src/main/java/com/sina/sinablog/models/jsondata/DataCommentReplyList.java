/*
 * Parses a comment listing response by hand into a status code and message, a shown-count, the
 * main comment list, a hot list, and a map of reply threads keyed by the threaddict names. Every
 * comment object goes through parseJson2Comment, which copies each string field into a fresh
 * CommentReply. Results are appended to lists created with the instance, so a second parse call on
 * the same object adds to them instead of replacing them.
 */
package com.sina.sinablog.models.jsondata;

import android.text.TextUtils;

import com.sina.sinablog.models.jsonui.CommentReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCommentReplyList extends BaseJsonData<DataCommentReplyList> implements Parseable {
    /**
     * Keeps the raw "result" object alongside the values parsed out of it.
     */
    public JSONObject result;
    public JSONObject news;
    public int code;
    public String msg;
    /**
     * Holds the "show" value of result.count, and stays 0 when count is absent.
     */
    public int show;
    /**
     * Holds the top-level comments in response order.
     */
    public List<CommentReply> cmntlist = new ArrayList<>();
    public List<CommentReply> hot_list = new ArrayList<>();
    /**
     * Holds reply threads keyed by their threaddict name, each with its own count and parsed
     * replies.
     */
    public HashMap<String, ReplyList> replyListMap = new HashMap<>();


    @Override
    public boolean isSucc() {
        // This is the same test as code == 0. Because optInt gives 0 for a missing "code", a
        // status without one also reads as success.
        return "0".equals(String.valueOf(code));
    }

    @Override
    public String getCode() {
        return String.valueOf(code);
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                result = obj.optJSONObject("result");
                JSONObject statusj = result.optJSONObject("status");
                JSONObject countj = result.optJSONObject("count");
                code = statusj.optInt("code");
                msg = statusj.optString("status");
                if (countj != null) {
                    show = countj.optInt("show");
                }
                // Each cmntlist element is parsed in array order and appended to cmntlist;
                // hot_list below is filled the same way.
                JSONArray cmntlist_array = result.optJSONArray("cmntlist");
                if (cmntlist_array != null) {
                    for (int i = 0; i < cmntlist_array.length(); i++) {
                        JSONObject cmntlist_object = cmntlist_array.optJSONObject(i);
                        CommentReply comment = parseJson2Comment(cmntlist_object, new CommentReply());
                        cmntlist.add(comment);
                    }
                }
                // news is kept as a raw object and is not parsed further.
                news = result.optJSONObject("news");

                JSONArray hotlist_array = result.optJSONArray("hot_list");
                if (hotlist_array != null) {
                    for (int i = 0; i < hotlist_array.length(); i++) {
                        JSONObject hotlist_object = hotlist_array.optJSONObject(i);
                        CommentReply hotcomment = parseJson2Comment(hotlist_object, new CommentReply());
                        hot_list.add(hotcomment);
                    }
                }
                //threaddict
                JSONObject thread_dict = result.optJSONObject("threaddict");
                if (thread_dict != null) {
                    // names() returns null for an empty object, hence the null check that follows.
                    JSONArray threadDictArray = thread_dict.names();
                    if (threadDictArray != null) {
                        for (int i = 0; i < threadDictArray.length(); i++) {
                            // JSONArray.get is the only call here that throws JSONException. If it
                            // does, the whole parse ends, and whatever was already added stays.
                            String key = threadDictArray.get(i).toString();
                            // Empty names are skipped and never enter replyListMap.
                            if (!TextUtils.isEmpty(key)) {
                                JSONObject replyListobj = thread_dict.optJSONObject(key);
                                ReplyList list = new ReplyList();
                                // count is read from the thread object itself and is not derived
                                // from the list, so it can differ from getList().size().
                                list.count = replyListobj.optInt("count");
                                JSONArray listArray = replyListobj.optJSONArray("list");
                                if (listArray != null) {
                                    for (int j = 0; j < listArray.length(); j++) {
                                        JSONObject listjson = listArray.optJSONObject(j);
                                        CommentReply recommet = parseJson2Comment(listjson, new CommentReply());
                                        list.list.add(recommet);
                                    }
                                }
                                // A thread whose "list" is missing is still stored, with its count
                                // and an empty list.
                                replyListMap.put(key, list);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * This is a non-static inner class, so each instance belongs to a DataCommentReplyList. Its
     * private fields have no setters and are filled only by parse.
     */
    public class ReplyList {
        private int count;
        private List<CommentReply> list = new ArrayList<>();

        public int getCount() {
            return count;
        }

        public List<CommentReply> getList() {
            return list;
        }
    }

    /**
     * A missing key leaves its field null and the other fields are still read. The object returned
     * is the same instance that was passed in.
     */
    public CommentReply parseJson2Comment(JSONObject obj, CommentReply comment) {
        // optString turns non-string values into text, so a numeric agree of 5 is stored as "5".
        comment.comment_imgs = obj.optString("comment_imgs", null);
        comment.parent_mid = obj.optString("parent_mid", null);
        comment.news_mid_source = obj.optString("news_mid_source", null);
        comment.rank = obj.optString("rank", null);
        comment.mid = obj.optString("mid", null);
        comment.vote = obj.optString("vote", null);
        comment.uid = obj.optString("uid", null);
        comment.area = obj.optString("area", null);
        comment.channel_source = obj.optString("channel_source", null);
        comment.content = obj.optString("content", null);
        comment.nick = obj.optString("nick", null);
        comment.ip = obj.optString("ip", null);
        comment.parent_nick = obj.optString("parent_nick", null);
        comment.config = obj.optString("config", null);
        comment.channel = obj.optString("channel", null);
        comment.comment_mid = obj.optString("comment_mid", null);
        comment.status = obj.optString("status", null);
        comment.newsid_source = obj.optString("newsid_source", null);
        comment.parent = obj.optString("parent", null);
        comment.parent_profile_img = obj.optString("parent_profile_img", null);
        comment.news_mid = obj.optString("news_mid", null);
        comment.newsid = obj.optString("newsid", null);
        comment.parent_uid = obj.optString("parent_uid", null);
        comment.thread_mid = obj.optString("thread_mid", null);
        comment.thread = obj.optString("thread", null);
        comment.level = obj.optString("level", null);
        comment.against = obj.optString("against", null);
        comment.usertype = obj.optString("usertype", null);
        comment.profile_img = obj.optString("profile_img", null);
        comment.time = obj.optString("time", null);
        comment.length = obj.optString("length", null);
        comment.agree = obj.optString("agree", null);
        return comment;
    }

    @Override
    public DataCommentReplyList obtainUIModel() {
        return this;
    }

}
